/*
 * Sends one command over a smartcardio channel and splits the answer into its data and a
 * status-word text, which callers compare as strings.
 */
package com.dalvoria.middleware.core.common;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class SendCommand {

	/**
	 * Sends one command and returns the data of the response, without the status word. The status word is
	 * written into sb as four hex digits, e.g. "9000"; sb is cleared first, so one buffer can serve several
	 * commands.
	 */
	public byte[] sendCommand(CardChannel channel, CommandAPDU command, StringBuffer sb) throws CardException {
		ResponseAPDU response = channel.transmit(command);
		sb.setLength(0);
		// %04X pads the status to four upper-case digits: status 0x6A82 gives "6A82".
		sb.append(String.format("%04X", response.getSW()));
		return response.getData();
	}
}

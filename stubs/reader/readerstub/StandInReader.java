/*
 * Each write is buffered until dwLength data bytes follow the header, and the message is then
 * answered at once, so a reply can be read only after its whole command has been written.
 */
package readerstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HexFormat;

import cardstub.StandInCard;

import com.drarivia.reader.devicecontrol.CardCmd;
import com.drarivia.reader.protocol.ProtocolExtended;

/**
 * Stand-in reader (stubs/reader): a CCID card reader holding the stand-in card of stubs/card, on the pair of byte
 * streams a USB or Bluetooth connection to it gives (getInputStream, getOutputStream), exchanging in memory. It
 * answers each PC_to_RDR_XfrBlock with an RDR_to_PC_DataBlock (10-byte headers; CCID extended APDU level). Command
 * blocks chained by wLevelParameter (01 first, 03 further, 02 last) are joined and each whole APDU goes to the card;
 * every block but the last is answered by an empty block with bChainParameter 10. A response longer than one
 * message's 261 data bytes comes back in chained blocks (bChainParameter 01, 03, 02), each further one asked for by
 * an empty XfrBlock with wLevelParameter 10. A message it cannot take gets a failed command status with bError the
 * offset of the wrong field. Its main sends APDUs (hex) through ProtocolExtended and CardCmd to a reader holding a
 * card powered up from the profile, and prints each response.
 */
public class StandInReader {

	/** Data bytes in one message: dwMaxCCIDMessageLength 271 less the header. */
	static final int MAX_DATA = 261;

	private final StandInCard card;
	/** Bytes from the host that do not make a whole message yet. */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/** Messages for the host not read yet: those in toHost from next on, then replies. */
	private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
	private byte[] toHost = new byte[0];
	private int next;
	/** The command APDU being joined, while chaining. */
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private boolean chaining;
	/** The card's response while parts of it are still to go, and how much went. */
	private byte[] response;
	private int sent;

	private final InputStream input = new InputStream() {
		public int read() {
			if (next == toHost.length) {
				toHost = replies.toByteArray();
				replies.reset();
				next = 0;
				// This reads -1 when nothing is waiting, where a real device stream would block
				// until the reader answers.
				if (toHost.length == 0)
					return -1;
			}
			return toHost[next++] & 0xFF;
		}
	};

	private final OutputStream output = new OutputStream() {
		public void write(int b) {
			received.write(b);
			byte[] message = received.toByteArray();
			if (message.length >= 10 && message.length - 10 >= length(message)) {
				received.reset();
				replies.writeBytes(answer(message));
			}
		}
	};

	public StandInReader(StandInCard card) {
		this.card = card;
	}

	/** The reader's messages to the host. */
	public InputStream getInputStream() {
		return input;
	}

	/** The host's messages to the reader. */
	public OutputStream getOutputStream() {
		return output;
	}

	private byte[] answer(byte[] message) {
		int level = message[8] & 0xFF | (message[9] & 0xFF) << 8;
		if (message[0] != 0x6F)
			return block(message, 0x40, 0, 0, new byte[0]);
		if (level == 0x10)
			return response == null ? block(message, 0x40, 8, 0, new byte[0]) : nextPart(message);
		if (level == 0x00 || level == 0x01)
			command.reset();
		else if (level != 0x02 && level != 0x03 || !chaining)
			return block(message, 0x40, 8, 0, new byte[0]);
		command.write(message, 10, message.length - 10);
		chaining = level == 0x01 || level == 0x03;
		if (chaining)
			return block(message, 0, 0, 0x10, new byte[0]);
		response = card.transmit(command.toByteArray());
		sent = 0;
		return nextPart(message);
	}

	private byte[] nextPart(byte[] message) {
		int n = Math.min(MAX_DATA, response.length - sent);
		int chain = sent == 0 ? (n < response.length ? 0x01 : 0x00) : (sent + n < response.length ? 0x03 : 0x02);
		byte[] part = Arrays.copyOfRange(response, sent, sent + n);
		sent += n;
		if (sent == response.length)
			response = null;
		return block(message, 0, 0, chain, part);
	}

	/** An RDR_to_PC_DataBlock answering the message: its slot and sequence number, the status and the data. */
	private static byte[] block(byte[] message, int status, int error, int chain, byte[] data) {
		byte[] block = new byte[10 + data.length];
		block[0] = (byte) 0x80;
		for (int i = 0; i < 4; i++)
			block[1 + i] = (byte) (data.length >> 8 * i);
		// The slot is echoed unchecked, so every slot reaches the one card, where a one-slot CCID
		// reader fails the others with bError 5.
		block[5] = message[5];
		block[6] = message[6];
		block[7] = (byte) status;
		block[8] = (byte) error;
		block[9] = (byte) chain;
		System.arraycopy(data, 0, block, 10, data.length);
		return block;
	}

	/** dwLength of a message. */
	private static long length(byte[] message) {
		return message[1] & 0xFF | (message[2] & 0xFF) << 8 | (message[3] & 0xFF) << 16 | (message[4] & 0xFFL) << 24;
	}

	public static void main(String[] args) throws IOException {
		HexFormat hex = HexFormat.of().withUpperCase();
		StandInReader reader = new StandInReader(StandInCard.fromProfile());
		ProtocolExtended protocol = new ProtocolExtended(new CardCmd(reader.getInputStream(), reader.getOutputStream()));
		byte[] response = new byte[65538];
		int[] length = new int[1];
		for (String arg : args) {
			byte[] apdu = hex.parseHex(arg);
			int ret = protocol.protoTransmit(apdu, apdu.length, response, length);
			System.out.println(ret == 0 ? hex.formatHex(response, 0, length[0]) : "protoTransmit returned " + ret);
		}
	}
}

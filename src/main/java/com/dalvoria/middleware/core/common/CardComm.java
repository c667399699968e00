/*
 * Looks up a reader by name among the default TerminalFactory's terminals, matching
 * case-insensitively and stopping at the first match. It then either reports whether a card is
 * present or connects to that card. startComm stores the connected Card and its basic channel in
 * the public fields. stopComm disconnects that stored Card, so it needs an earlier successful
 * startComm on the same instance.
 */
package com.dalvoria.middleware.core.common;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public class CardComm {
	public Card card = null;
    public CardChannel channel = null;

	public boolean isCardpresent(String deviceName) throws MiddleWareException {

		boolean rtnval = false;
		TerminalFactory factory = TerminalFactory.getDefault();

		List<CardTerminal> terminals;
		try {
			terminals = factory.terminals().list();
		} catch (CardException e) {
			throw new MiddleWareException(ExceptionMessages.NO_CARD_TERMINAL_EXCEPTION);
		}
		int term_cnt = terminals.size();
		System.out.println("Terminal Count " + term_cnt);
		for (int i = 0; i < term_cnt; i++) {
			CardTerminal terminal = terminals.get(i);
			if (terminal.getName().equalsIgnoreCase(deviceName)) {
				try {
					// A CardException while probing is swallowed and leaves false; a name that
					// matches no terminal also yields false.
					rtnval = terminal.isCardPresent();
				} catch (CardException e) {
				}
				break;
			}
		}
		return rtnval;
	}

	public CardChannel startComm(String deviceName) throws MiddleWareException {

		int retValue = 0;
		TerminalFactory factory = TerminalFactory.getDefault();

		List<CardTerminal> terminals;
		try {
			terminals = factory.terminals().list();
		} catch (CardException e1) {
			throw new MiddleWareException(ExceptionMessages.NO_CARD_TERMINAL_EXCEPTION);
		}
		int term_cnt = terminals.size();
		System.out.println("Terminal Count " + term_cnt);
		for (int i = 0; i < term_cnt; i++) {

			CardTerminal terminal = terminals.get(i);
			System.out.println("name " + terminal.getName() + "/" + deviceName);

			if (terminal.getName().equalsIgnoreCase(deviceName)) {
				System.out.println("name " + terminal.getName() + "/" + deviceName);
				try {
					// Only protocol T=1 is requested, so a card that cannot connect with it fails
					// with CardException and gets the generic message.
					card = terminal.connect("T=1");
					retValue = 1;
				} catch (CardNotPresentException e) {
					throw new MiddleWareException(ExceptionMessages.NO_CARD_EXCEPTION);
				} catch (CardException e) {
					throw new MiddleWareException("Error communicating with card.");
				}
				break;
			}

		}
		// retValue is still 0 only when no terminal name matched, because a failed connect has
		// already thrown.
		if (retValue != 1) {
			throw new MiddleWareException("unable to connect to terminal.");
		}

		channel = card.getBasicChannel();

		return channel;
	}

	public void stopComm() {
		
		try {
			// false disconnects without resetting the card, and any failure to disconnect is
			// ignored.
			card.disconnect(false);
		} catch (CardException e) {
		}

	}
}

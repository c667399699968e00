package com.dalvoria.middleware.wrapper.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CardComm;

import javax.smartcardio.CardChannel;

import org.junit.After;
import org.junit.Before;

/**
 * The connection the middleware tests run on: before each test, a channel to the card in the first reader (the
 * stand-in card of stubs/card, powered up afresh), reached as TestingCardReader does; closed after it.
 */
abstract class CardConnection {

	final MiddleWareServerCardreader mws = new MiddleWareServerCardreaderImpl();
	final CardComm comm = new CardComm();
	CardChannel channel;

	@Before
	public void connect() throws MiddleWareException {
		channel = comm.startComm(mws.getTerminalsList().get(0));
	}

	@After
	public void disconnect() {
		comm.stopComm();
	}
}

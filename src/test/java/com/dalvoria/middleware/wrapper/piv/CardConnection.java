/*
 * Gives every middleware test a fresh card channel and the shared key material. The @Before and
 * @After methods bracket each test, so tests share no session state on the channel. The same ISD
 * identifier and admin key appear in the default profile and in the direct commands of subclasses.
 */
package com.dalvoria.middleware.wrapper.piv;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CardComm;

import java.util.HexFormat;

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
	/**
	 * Security domain identifier, set as the card manager AID in every key set and selected
	 * directly by some tests.
	 */
	static final String ISD = "A000000151000000";
	static final String ADMIN_KEY = "101112131415161718191A1B1C1D1E1F";
	/**
	 * Uppercase, so formatted results compare directly with the uppercase expected strings.
	 */
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	/**
	 * Builds a key set from four hex keys; tests swap in one wrong key at a time while keeping the
	 * ISD fixed.
	 */
	static CredentialKeys keys(String admin, String enc, String mac, String dek) {
		CredentialKeys keys = new CredentialKeys();
		keys.setAdminKey(admin);
		keys.setEncKey(enc);
		keys.setMacKey(mac);
		keys.setDekKey(dek);
		keys.setCardManagerAid(ISD);
		return keys;
	}

	/** The keys of the default profile: the admin key and the security domain's. */
	static CredentialKeys cardKeys() {
		return keys(ADMIN_KEY, "707172737475767778797A7B7C7D7E7F",
				"606162636465666768696A6B6C6D6E6F", "808182838485868788898A8B8C8D8E8F");
	}

	@Before
	public void connect() throws MiddleWareException {
		// Opens the first listed reader; get(0) throws if no reader is listed.
		channel = comm.startComm(mws.getTerminalsList().get(0));
	}

	@After
	public void disconnect() {
		comm.stopComm();
	}
}

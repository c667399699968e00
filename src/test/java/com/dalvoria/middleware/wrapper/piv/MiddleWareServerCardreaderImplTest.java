/*
 * Exercises PIN verification, change, reset and unblock, and the PIN policy read, through mws over
 * the channel from CardConnection; each test assumes the default PINs. Several tests rest on the
 * retry counter. A wrong PIN returns false while tries remain, a blocked PIN throws, and a reset
 * with the PUK brings it back.
 */
package com.dalvoria.middleware.wrapper.piv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.PinPolicyBean;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.util.List;

import org.junit.Test;

/** The PIN jobs on the stand-in card of stubs/card with its default profile, reached as TestingCardReader does. */
public class MiddleWareServerCardreaderImplTest extends CardConnection {

	@Test
	public void listsTheReaderAndFindsTheCard() throws Exception {
		List<String> terminals = mws.getTerminalsList();
		assertEquals(1, terminals.size());
		assertTrue(comm.isCardpresent(terminals.get(0)));
		assertEquals("3B80800101", mws.readATR(channel));
	}

	@Test
	public void verifiesBothPins() throws Exception {
		assertTrue(mws.verifyLocalPin(channel, "123456"));
		assertTrue(mws.verifyGlobalPin(channel, "12345678"));
		assertEquals(Integer.valueOf(6), mws.readPinLength(channel, "123456"));
	}

	@Test
	public void changesPinsAndPuk() throws Exception {
		assertTrue(mws.changeLocalPin(channel, "123456", "24681357"));
		assertTrue(mws.verifyLocalPin(channel, "24681357"));
		// The global PIN goes from eight digits to six, so both lengths are accepted.
		assertTrue(mws.changeGlobalPin(channel, "12345678", "135792"));
		assertTrue(mws.verifyGlobalPin(channel, "135792"));
		assertTrue(mws.changePUK(channel, "12345678", "87654321"));
		// The old PUK now fails with false rather than an exception, and the new one resets the
		// local PIN.
		assertFalse(mws.changePUK(channel, "12345678", "11111111"));
		assertTrue(mws.resetLocalPin(channel, "87654321", "999999"));
	}

	@Test
	public void resetsAndUnblocks() throws Exception {
		// 12345678 is the default PUK as well as the default global PIN.
		assertTrue(mws.resetLocalPin(channel, "12345678", "246810"));
		assertTrue(mws.verifyLocalPin(channel, "246810"));
		CredentialKeys keys = cardKeys();
		// Global PIN and PUK resets authenticate with the card keys and take the new value as an
		// int.
		assertTrue(mws.resetGlobalPin(channel, keys, "5", 13579246));
		assertTrue(mws.verifyGlobalPin(channel, "13579246"));
		assertTrue(mws.resetPUK(channel, keys, "10", 11223344));
		// The new PUK then unblocks the local PIN back to its default.
		assertTrue(mws.resetLocalPin(channel, "11223344", "123456"));
	}

	@Test
	public void readsThePinPolicy() throws Exception {
		PinPolicyBean policy = mws.readPinPolicy(channel);
		assertEquals("6010", policy.getPinPolicy());
		assertTrue(policy.isLocalPin() && policy.isGlobalPin());
		assertFalse(policy.isOcc() || policy.isGlobalPinPrimary());
	}

	@Test
	public void wrongPinCountsDownThenBlocks() throws Exception {
		assertFalse(mws.verifyLocalPin(channel, "000000"));
		assertFalse(mws.verifyLocalPin(channel, "000000"));
		// The right PIN restores the count, because three more wrong tries are needed before the
		// block.
		assertTrue(mws.verifyLocalPin(channel, "123456"));
		for (int i = 0; i < 3; i++)
			assertFalse(mws.verifyLocalPin(channel, "000000"));
		MiddleWareException blocked = assertThrows(MiddleWareException.class, () -> mws.verifyLocalPin(channel, "123456"));
		// The blocked verify throws, and the message ends with the card status 6983.
		assertTrue(blocked.getMessage().endsWith("6983"));
		assertTrue(mws.resetLocalPin(channel, "12345678", "123456"));
		assertTrue(mws.verifyLocalPin(channel, "123456"));
	}

	@Test
	public void pinThatPinValidatorRefusesIsNotSent() throws Exception {
		assertThrows(MiddleWareException.class, () -> mws.verifyLocalPin(channel, ""));
		assertThrows(MiddleWareException.class, () -> mws.verifyLocalPin(channel, "123456789"));
		assertThrows(MiddleWareException.class, () -> mws.changeLocalPin(channel, "000000", "123456789"));
		// Had one of them reached the card, the second wrong PIN below would block the PIN of three tries.
		assertFalse(mws.verifyLocalPin(channel, "000000"));
		assertFalse(mws.verifyLocalPin(channel, "000000"));
		assertTrue(mws.verifyLocalPin(channel, "123456"));
	}

	@Test
	public void wrongAdminKeyIsRefused() throws Exception {
		// The keys carry only an admin key the card does not accept; both resets throw and the
		// global PIN is still the default afterward.
		CredentialKeys keys = keys("00CF3BA3E3CC6CC2887CA4115725F521", null, null, null);
		assertThrows(MiddleWareException.class, () -> mws.resetGlobalPin(channel, keys, "3", 11111111));
		assertThrows(MiddleWareException.class, () -> mws.resetPUK(channel, keys, "3", 11111111));
		assertTrue(mws.verifyGlobalPin(channel, "12345678"));
	}
}

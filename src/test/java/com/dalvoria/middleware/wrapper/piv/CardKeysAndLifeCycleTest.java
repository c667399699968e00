/*
 * Covers card key checks, admin key diversification, initialization of PINs and keys,
 * personalization and the lock cycle, on the default profile. It also covers a raw secure channel
 * command with a bad MAC and the master key ceremony. The ceremony helpers build their inputs with
 * the Java Cipher API, independently of the middleware, so the middleware's recovery of MASTER is
 * checked against separately computed cryptograms and check values.
 */
package com.dalvoria.middleware.wrapper.piv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.DiversifiedCredentialKeys;
import com.dalvoria.middleware.beans.piv.FacialImageBean;
import com.dalvoria.middleware.beans.piv.InitializationBean;
import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyBean;
import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyResultBean;
import com.dalvoria.middleware.beans.piv.PersonalizationBean;
import com.dalvoria.middleware.beans.piv.PrintedInfoBean;
import com.dalvoria.middleware.beans.piv.UserCSR;
import com.dalvoria.middleware.beans.piv.UserCSRResponse;
import com.dalvoria.middleware.beans.piv.UserFingerPintBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.piv.PivAdminDiversify;
import com.dalvoria.middleware.core.piv.SecureChannel03;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.smartcardio.CommandAPDU;

import org.junit.Test;

/**
 * Card keys, secure channel, life cycle, initialization, personalization and the master key ceremony, on the
 * stand-in card of stubs/card with its default profile.
 */
public class CardKeysAndLifeCycleTest extends CardConnection {

	/**
	 * Algorithm 03 pairs with a 24-byte admin key, 48 hex digits, as in the ceremony's 3DES case.
	 */
	private static InitializationBean initialization() {
		InitializationBean init = new InitializationBean();
		init.setPivPin("24681357");
		init.setPivPinTries(5);
		init.setGlobalPin("13572468");
		init.setGlobalPinTries(4);
		init.setPuk("87654321");
		init.setPukTries(6);
		init.setAdminAlgorithm("03");
		init.setAdminKey("0123456789ABCDEFFEDCBA98765432100011223344556677");
		return init;
	}

	@Test
	public void verifiesTheCardKeysAndTheSecureChannel() throws Exception {
		// The default keys must pass, and a secure channel to the ISD must then open.
		assertTrue(mws.CardKeysVerification(channel, cardKeys()));
		assertTrue(mws.verifySecureChannel(channel, ISD));
	}

	@Test
	public void adminKeyDiversifiesTheCardsCuid() throws Exception {
		// The CUID A1B2C3D400C0FFEE enciphered with 3DES under the admin key.
		assertEquals("B96584A8308F5BA4", HEX.formatHex(new PivAdminDiversify().adminDiversify(channel, HEX.parseHex(ADMIN_KEY))));
	}

	@Test
	public void wrongAdminOrSecureChannelKeyIsRefused() throws Exception {
		CredentialKeys right = cardKeys();
		String wrong = "000102030405060708090A0B0C0D0E0F";
		// Each call changes exactly one key; every one of them must fail.
		assertFalse(mws.CardKeysVerification(channel, keys(wrong, right.getEncKey(), right.getMacKey(), right.getDekKey())));
		assertFalse(mws.CardKeysVerification(channel, keys(right.getAdminKey(), wrong, right.getMacKey(), right.getDekKey())));
		assertFalse(mws.CardKeysVerification(channel, keys(right.getAdminKey(), right.getEncKey(), wrong, right.getDekKey())));
		// Checked just after the wrong MAC key was given, and it must fail too.
		assertFalse(mws.verifySecureChannel(channel, ISD));
		assertFalse(mws.CardKeysVerification(channel, keys(right.getAdminKey(), right.getEncKey(), right.getMacKey(), wrong)));
		// Nothing changed on the card: the right keys still hold.
		assertTrue(mws.CardKeysVerification(channel, right));
	}

	@Test
	public void initializationSetsPinsPukAndAdminKey() throws Exception {
		InitializationBean init = initialization();
		assertEquals(List.of("PIV PIN: OK", "Global PIN: OK", "PUK: OK", "Admin key: OK"),
				mws.cardInitialization(channel, cardKeys(), init));
		assertTrue(mws.verifyLocalPin(channel, "24681357"));
		assertTrue(mws.verifyGlobalPin(channel, "13572468"));
		// The PUK from initialization resets the PIV PIN to a new value.
		assertTrue(mws.resetLocalPin(channel, "87654321", "111111"));
		CredentialKeys initialized = cardKeys();
		initialized.setAdminKey(init.getAdminKey());
		// After initialization only the new admin key is accepted, and the default one is refused.
		assertTrue(mws.CardKeysVerification(channel, initialized));
		assertFalse(mws.CardKeysVerification(channel, cardKeys()));
	}

	@Test
	public void personalizationEndsInTheUsePhaseOnce() throws Exception {
		PersonalizationBean perso = new PersonalizationBean();
		perso.setPrintedInfo(new PrintedInfoBean());
		perso.getPrintedInfo().setName("DOE, JANE Q");
		// Only the steps with data appear, followed by the move to the use phase.
		assertEquals(List.of("Printed information: OK", "Use phase: OK"), mws.cardPersonalization(channel, cardKeys(), perso));
		assertEquals("DOE, JANE Q", mws.readPrintedInfo(channel, "123456", null).getName());
		// A second personalization is refused with 6985 as the card is already in use; the refusal
		// comes back as the single result entry rather than as an exception.
		List<?> again = mws.cardPersonalization(channel, cardKeys(), new PersonalizationBean());
		assertEquals(1, again.size());
		assertTrue(again.get(0).toString().endsWith("(6985)"));
	}

	@Test
	public void persoWithInitializationReportsEachStep() throws Exception {
		UserCSR userCSR = new UserCSR();
		userCSR.setContainer(UcmsMiddlewareConstants.pivAuthentication9A);
		userCSR.setAdminKey(initialization().getAdminKey());
		PersonalizationBean perso = new PersonalizationBean();
		perso.setPin(initialization().getPivPin());
		perso.setPrintedInfo(new PrintedInfoBean());
		perso.setFacialImage(new FacialImageBean());
		perso.getFacialImage().setImage(new byte[20]);
		perso.setFingerPrints(new UserFingerPintBean());
		perso.getFingerPrints().getTemplates().add(FacialAndFingerprintTest.isoRecord(2, new int[] { 1, 300, 400, 200 }));
		// Initialization, personalization and the CSR run in one call, and every step is reported
		// in order.
		UserCSRResponse response = mws.cardPersoWithInitialization(channel, cardKeys(), initialization(), perso, userCSR);
		assertEquals(List.of("PIV PIN: OK", "Global PIN: OK", "PUK: OK", "Admin key: OK", "Printed information: OK",
				"Facial image: OK", "Fingerprints: OK", "Use phase: OK", "User CSR: OK"), response.getResults());
		// The CSR is generated for the 9A container under the new admin key.
		assertNotNull(response.getUserCSR().getCsr());
	}

	@Test
	public void lockedCardRefusesCommandsUntilUnlocked() throws Exception {
		// Locking is refused with 6985 before the card reaches the use phase.
		MiddleWareException notInUse = assertThrows(MiddleWareException.class, () -> mws.cardLock(channel, cardKeys()));
		assertTrue(notInUse.getMessage().endsWith("6985"));
		mws.cardPersonalization(channel, cardKeys(), new PersonalizationBean());
		assertFalse(mws.isCardLocked(channel));
		assertTrue(mws.cardLock(channel, cardKeys()));
		assertTrue(mws.isCardLocked(channel));
		MiddleWareException refused = assertThrows(MiddleWareException.class, () -> mws.verifyLocalPin(channel, "123456"));
		// While locked, even PIN verification is refused with 6283.
		assertTrue(refused.getMessage().endsWith("6283"));
		assertTrue(mws.cardUnlock(channel, cardKeys()));
		assertFalse(mws.isCardLocked(channel));
		assertTrue(mws.verifyLocalPin(channel, "123456"));
	}

	@Test
	public void commandWithAWrongMacIsRefused() throws Exception {
		// Selects the ISD directly so the session below opens on it.
		channel.transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x00, HEX.parseHex(ISD)));
		new SecureChannel03(cardKeys(), new DiversifiedCredentialKeys()).openSecureChannel03(channel, false);
		// A secure-messaging use phase command whose last 8 bytes stand where the MAC goes but do
		// not match it.
		byte[] usePhase = HEX.parseHex("04D83FFF0E5C023FFF53000001020304050607");
		// The card answers 6982 and does not enter the use phase.
		assertEquals(0x6982, channel.transmit(new CommandAPDU(usePhase)).getSW());
		// Proof that the refused command changed nothing: personalization can still reach the use
		// phase.
		assertEquals(List.of("Use phase: OK"), mws.cardPersonalization(channel, cardKeys(), new PersonalizationBean()));
	}

	/** Three components, their transport key (XOR) and a master key's cryptogram under it, with check values. */
	private static MasterKeyCeremonyBean ceremony(String algo, String masterKey) throws Exception {
		// The transport key is the XOR of the three components: first byte 00^0F^F0 = FF, second
		// 11^1E^E1 = EE.
		byte[][] components = { HEX.parseHex("00112233445566778899AABBCCDDEEFF"),
				HEX.parseHex("0F1E2D3C4B5A69788796A5B4C3D2E1F0"), HEX.parseHex("F0E1D2C3B4A5968778695A4B3C2D1E0F") };
		byte[] transport = new byte[16];
		for (byte[] component : components)
			for (int i = 0; i < 16; i++)
				transport[i] ^= component[i];
		byte[] master = HEX.parseHex(masterKey);
		Cipher cipher = algo.equals("03") ? Cipher.getInstance("DESede/ECB/NoPadding") : Cipher.getInstance("AES/ECB/NoPadding");
		// For 3DES the 16-byte transport key is padded to 24, and the copy below fills bytes 16 to
		// 23 with its first 8, giving K1 K2 K1. For AES the copy length is 0.
		byte[] key = algo.equals("03") ? Arrays.copyOf(transport, 24) : transport;
		System.arraycopy(transport, 0, key, 16, key.length - 16);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algo.equals("03") ? "DESede" : "AES"));
		MasterKeyCeremonyBean bean = new MasterKeyCeremonyBean();
		bean.setCompKey1(components[0]);
		bean.setCompKey2(components[1]);
		bean.setCompKey3(components[2]);
		bean.setKcv1(kcv(components[0]));
		bean.setKcv2(kcv(components[1]));
		bean.setKcv3(kcv(components[2]));
		bean.setZcmkcv(kcv(transport));
		bean.setAlgo(algo);
		// The master key is enciphered under the transport key in ECB with no padding, so it must
		// be a whole number of blocks.
		bean.setCryptogram(cipher.doFinal(master));
		bean.setkcv(kcv(master));
		return bean;
	}

	/** The first 3 bytes of sixteen zero bytes enciphered under the key with AES. */
	private static byte[] kcv(byte[] key) throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Arrays.copyOf(aes.doFinal(new byte[16]), 3);
	}

	private static final String MASTER = "404142434445464748494A4B4C4D4E4F";

	@Test
	public void ceremonyGivesTheMasterKeyOfAesAndTripleDesCryptograms() throws Exception {
		// The middleware must recover the same master key from both the AES and the 3DES
		// cryptogram.
		assertEquals(MASTER, mws.masterKeyCeremony(channel, ceremony("08", MASTER)).getMasterKey());
		assertEquals(MASTER, mws.masterKeyCeremony(channel, ceremony("03", MASTER)).getMasterKey());
	}

	@Test
	public void ceremonyFlagsEachCheckThatFails() throws Exception {
		MasterKeyCeremonyBean components = ceremony("08", MASTER);
		// Only components 1 and 3 get zeroed check values, so exactly those two flags must be set.
		components.setKcv1(new byte[3]);
		components.setKcv3(new byte[3]);
		MasterKeyCeremonyResultBean result = mws.masterKeyCeremony(channel, components);
		assertTrue(result.isKcv1Error() && !result.isKcv2Error() && result.isKcv3Error() && !result.isZckmError());

		MasterKeyCeremonyBean transport = ceremony("08", MASTER);
		// A bad transport key check value is flagged on its own, without touching the component or
		// master flags.
		transport.setZcmkcv(new byte[3]);
		result = mws.masterKeyCeremony(channel, transport);
		assertTrue(result.isZckmError() && !result.isKcv1Error() && !result.isMasterKcvError());

		for (String algo : new String[] { "08", "03" }) {
			MasterKeyCeremonyBean master = ceremony(algo, MASTER);
			// A bad master key check value withholds the master key for both algorithms without
			// flagging the algorithm.
			master.setkcv(new byte[3]);
			result = mws.masterKeyCeremony(channel, master);
			assertTrue(result.isMasterKcvError() && !result.isAlgoError());
			assertNull(result.getMasterKey());
		}

		MasterKeyCeremonyBean algo = ceremony("08", MASTER);
		// An unknown algorithm code is flagged as such, not as a check value failure, and no
		// master key is returned.
		algo.setAlgo("01");
		result = mws.masterKeyCeremony(channel, algo);
		assertTrue(result.isAlgoError() && !result.isMasterKcvError());
		assertNull(result.getMasterKey());
	}
}

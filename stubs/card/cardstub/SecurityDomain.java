package cardstub;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): the GlobalPlatform issuer security domain, selected at power-up. Its identifiers,
 * CPLC, secure channel protocol, static keys (AES-128), sequence counter and the card's life cycle state are in
 * the profile (isd.*); it answers by INS: GET DATA of the IIN (42), CIN (45), card recognition data (66) and CPLC
 * (9F7F), and the secure channel commands below. The secure channel is the middleware's SecureChannel03, with AES in place of the triple DES of SCP02:
 * <ul>
 * <li>INITIALIZE UPDATE (80 50 version 00 08 host challenge): the counter goes up by one; the session keys are the
 * derivation data (01 82 for S-ENC, 01 01 for S-MAC, the counter, twelve zeros) enciphered under ENC and MAC; the
 * answer is the key diversification data (00 00 and the CIN), the key version, 03, the counter, a random card
 * challenge and the card cryptogram, the MAC under S-ENC of host challenge, counter and card challenge.</li>
 * <li>EXTERNAL AUTHENTICATE (84 82 01 00 10): the host cryptogram (MAC of counter, card challenge and host
 * challenge) and the command's MAC; then each command with the secure messaging bit in CLA carries its MAC.</li>
 * <li>A MAC is the first 8 bytes of the last block of AES CBC (zero IV) under the key over the data padded with
 * 80 00.. to a multiple of 16 (left as it is when it is one); a command's MAC covers the last MAC (8 zero bytes
 * before EXTERNAL AUTHENTICATE), 8 zero bytes, the header, Lc and the data before the MAC. A wrong cryptogram or
 * MAC answers 6982 and closes the session, as does SELECT.</li>
 * <li>Under the secure channel: SET STATUS (F0, P1 80) locks the card in use (7F) and unlocks it (0F); the
 * setup commands (04 D8 3F FF, data 5C 02 tag 53 value) take the card from personalization (07) to its use phase
 * (tag 3FFF, no value) and set the PIV admin key (tag 3F9B: algorithm, the key enciphered under DEK with AES
 * CBC, zero IV, padded as above, and its check value, the first 3 bytes of sixteen zero bytes enciphered under
 * the key with AES).</li>
 * </ul>
 * While the card is locked the other applications answer 6283 (StandInCard).
 */
class SecurityDomain extends Application {

	private static final int PERSONALIZED = 0x07, USE_PHASE = 0x0F, LOCKED = 0x7F;

	/** GET DATA objects by tag, each as GET DATA returns it. */
	private final Map<Integer, byte[]> data = new HashMap<>();
	private final PivApplication piv;
	private final byte[] cin;
	private final int keyVersion;
	private final byte[] encKey, macKey, dekKey;
	private final SecureRandom random = new SecureRandom();
	private int counter;
	private int lifeCycle;
	/** The session: its keys and challenges after INITIALIZE UPDATE, its last MAC once authenticated. */
	private byte[] sessionEnc, sessionMac, challenges, lastMac;

	SecurityDomain(Properties profile, PivApplication piv) {
		super(profile.getProperty("isd.aid"));
		this.piv = piv;
		cin = HEX.parseHex(profile.getProperty("isd.cin"));
		keyVersion = Integer.parseInt(profile.getProperty("isd.key.version"), 16);
		encKey = HEX.parseHex(profile.getProperty("isd.key.enc"));
		macKey = HEX.parseHex(profile.getProperty("isd.key.mac"));
		dekKey = HEX.parseHex(profile.getProperty("isd.key.dek"));
		counter = Integer.parseInt(profile.getProperty("isd.counter"), 16);
		lifeCycle = Integer.parseInt(profile.getProperty("isd.life.cycle"), 16);
		data.put(0x42, tlv(0x42, HEX.parseHex(profile.getProperty("isd.iin"))));
		data.put(0x45, tlv(0x45, cin));
		data.put(0x9F7F, tlv(0x9F7F, HEX.parseHex(profile.getProperty("isd.cplc"))));
		// GlobalPlatform 2.2.1 card management, and the secure channel protocol with its i parameter
		byte[] gp = HEX.parseHex("2A864886FC6B");
		data.put(0x66, tlv(0x66, tlv(0x73, tlv(0x06, gp, new byte[] { 1 }), tlv(0x60, tlv(0x06, gp, HEX.parseHex("02020201"))),
				tlv(0x64, tlv(0x06, gp, new byte[] { 4 }, HEX.parseHex(profile.getProperty("isd.scp")))))));
	}

	boolean locked() {
		return lifeCycle == LOCKED;
	}

	/** The FCI: the AID and the security domain management data with the largest command data (FF). */
	byte[] select(byte[] aid) {
		sessionEnc = null;
		lastMac = null;
		return tlv(0x6F, tlv(0x84, aid), tlv(0xA5, tlv(0x9F65, new byte[] { (byte) 0xFF })));
	}

	byte[] process(CommandAPDU command) {
		switch (command.getINS()) {
		case 0xCA:
			return getData(command);
		case 0x50:
			return initializeUpdate(command);
		case 0x82:
			return externalAuthenticate(command);
		case 0xF0:
			return setStatus(command);
		case 0xD8:
			return setUp(command);
		default:
			return sw(0x6D00);
		}
	}

	/** The tag in P1 P2; 6A88 for data the card does not hold. */
	private byte[] getData(CommandAPDU command) {
		byte[] object = data.get(command.getP1() << 8 | command.getP2());
		return object == null ? sw(0x6A88) : answer(object, 0x9000);
	}

	private byte[] initializeUpdate(CommandAPDU command) {
		if (command.getP1() != 0 && command.getP1() != keyVersion)
			return sw(0x6A88);
		if (command.getNc() != 8)
			return sw(0x6700);
		counter = (counter + 1) & 0xFFFF;
		byte[] sequence = { (byte) (counter >> 8), (byte) counter };
		byte[] cardChallenge = new byte[6];
		random.nextBytes(cardChallenge);
		sessionEnc = derive(encKey, 0x82, sequence);
		sessionMac = derive(macKey, 0x01, sequence);
		lastMac = null;
		challenges = join(command.getData(), sequence, cardChallenge);
		byte[] keyData = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) keyVersion, 0x03 };
		System.arraycopy(cin, 0, keyData, 10 - cin.length, cin.length);
		return answer(join(keyData, sequence, cardChallenge, mac(sessionEnc, challenges)), 0x9000);
	}

	private byte[] externalAuthenticate(CommandAPDU command) {
		if (sessionEnc == null || lastMac != null)
			return sw(0x6985);
		if (command.getP1() != 0x01)
			return sw(0x6A86);
		if (command.getNc() != 16)
			return sw(0x6700);
		byte[] hostCryptogram = mac(sessionEnc, join(Arrays.copyOfRange(challenges, 8, 16), Arrays.copyOf(challenges, 8)));
		byte[] mac = macChecked(command, new byte[8]);
		if (mac == null || !MessageDigest.isEqual(hostCryptogram, Arrays.copyOf(command.getData(), 8))) {
			sessionEnc = null;
			return sw(0x6982);
		}
		lastMac = mac;
		return sw(0x9000);
	}

	private byte[] setStatus(CommandAPDU command) {
		if (!secured(command))
			return sw(0x6982);
		if (command.getP1() != 0x80)
			return sw(0x6A86);
		int state = command.getP2();
		// Only lock (7F) and use phase (0F) are taken here; GlobalPlatform SET STATUS also lets P2
		// FF terminate the card, which this stub answers with 6A80.
		if (state != LOCKED && state != USE_PHASE)
			return sw(0x6A80);
		if (lifeCycle != (state == LOCKED ? USE_PHASE : LOCKED))
			return sw(0x6985);
		lifeCycle = state;
		return sw(0x9000);
	}

	private byte[] setUp(CommandAPDU command) {
		if (!secured(command))
			return sw(0x6982);
		byte[] data = Arrays.copyOf(command.getData(), command.getNc() - 8);
		byte[] tag = find(data, 0x5C), value = find(data, 0x53);
		if (command.getP1() != 0x3F || command.getP2() != 0xFF || tag == null || value == null)
			return sw(0x6A80);
		if (HEX.formatHex(tag).equals("3FFF") && value.length == 0) {
			if (lifeCycle != PERSONALIZED)
				return sw(0x6985);
			lifeCycle = USE_PHASE;
			return sw(0x9000);
		}
		if (!HEX.formatHex(tag).equals("3F9B"))
			return sw(0x6A80);
		if (lifeCycle == LOCKED)
			return sw(0x6985);
		int algorithm = value.length > 0 ? value[0] : 0;
		int length = algorithm == 0x08 ? 16 : 24;
		if (algorithm != 0x08 && algorithm != 0x03 || value.length != 1 + (length + 15) / 16 * 16 + 3)
			return sw(0x6A80);
		byte[] key = Arrays.copyOf(cipher(dekKey, Arrays.copyOfRange(value, 1, value.length - 3), Cipher.DECRYPT_MODE), length);
		if (!Arrays.equals(Arrays.copyOf(cipher(key, new byte[16], Cipher.ENCRYPT_MODE), 3),
				Arrays.copyOfRange(value, value.length - 3, value.length)))
			return sw(0x6A80);
		piv.setAdminKey(algorithm, key);
		return sw(0x9000);
	}

	/** An authenticated session, the secure messaging bit in CLA and the right MAC; a wrong one closes the session. */
	private boolean secured(CommandAPDU command) {
		if (lastMac == null || (command.getCLA() & 0x04) == 0)
			return false;
		lastMac = macChecked(command, lastMac);
		if (lastMac == null)
			sessionEnc = null;
		return lastMac != null;
	}

	/** The MAC ending the command's data when it is the one computed with the last MAC; null otherwise. */
	private byte[] macChecked(CommandAPDU command, byte[] last) {
		int nc = command.getNc();
		if (nc < 8)
			return null;
		byte[] data = command.getData();
		byte[] lc = nc > 255 ? new byte[] { 0, (byte) (nc >> 8), (byte) nc } : new byte[] { (byte) nc };
		byte[] header = Arrays.copyOf(command.getBytes(), 4);
		byte[] mac = mac(sessionMac, join(last, new byte[8], header, lc, Arrays.copyOf(data, nc - 8)));
		return MessageDigest.isEqual(mac, Arrays.copyOfRange(data, nc - 8, nc)) ? mac : null;
	}

	private static byte[] derive(byte[] key, int constant, byte[] sequence) {
		byte[] derivation = new byte[16];
		derivation[0] = 0x01;
		derivation[1] = (byte) constant;
		System.arraycopy(sequence, 0, derivation, 2, 2);
		return cipher(key, derivation, Cipher.ENCRYPT_MODE);
	}

	private static byte[] mac(byte[] key, byte[] data) {
		byte[] enciphered = cipher(key, pad(data), Cipher.ENCRYPT_MODE);
		return Arrays.copyOfRange(enciphered, enciphered.length - 16, enciphered.length - 8);
	}

	private static byte[] pad(byte[] data) {
		if (data.length % 16 == 0)
			return data;
		byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
		padded[data.length] = (byte) 0x80;
		return padded;
	}

	/** AES CBC with a zero IV, no padding. */
	private static byte[] cipher(byte[] key, byte[] data, int mode) {
		return cipher("AES", key, new byte[16], data, mode);
	}

	private static byte[] join(byte[]... parts) {
		byte[] joined = new byte[0];
		for (byte[] part : parts) {
			int at = joined.length;
			joined = Arrays.copyOf(joined, at + part.length);
			System.arraycopy(part, 0, joined, at, part.length);
		}
		return joined;
	}
}

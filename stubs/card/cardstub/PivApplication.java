package cardstub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): the PIV Card Application (SP 800-73-4). Its state comes from the profile: the PIV
 * PIN (key reference 80), the Global PIN (00) and the PUK (81) with their try limits, the administration key 9B
 * with its algorithm, the PIN usage policy of the discovery object and the data objects (piv.object.TAG=value,
 * both hex, the value without its 53 wrapping). It answers by INS: VERIFY, CHANGE REFERENCE DATA, RESET RETRY
 * COUNTER (also the middleware's admin reset, P1 = 02), GET DATA, PUT DATA, GENERAL AUTHENTICATE with the
 * admin key, GENERATE ASYMMETRIC KEY PAIR (RSA, kept per key reference) and GENERAL AUTHENTICATE signing with those
 * keys. Access rules of SP 800-73-4: PUT DATA and key generation need the admin key authenticated, signing and GET
 * DATA of the fingerprints, facial image and printed information a verified PIV PIN or Global PIN (6982 otherwise).
 */
class PivApplication extends Application {

	/** The PINs and the PUK by key reference. */
	final Map<Integer, Pin> pins = new HashMap<>();
	private int adminAlgorithm;
	private byte[] adminKey;
	/** Data objects by tag (hex), each as GET DATA returns it. */
	private final Map<String, byte[]> objects = new HashMap<>();
	/** The objects GET DATA gives only after VERIFY: fingerprints, facial image, printed information. */
	private static final Set<String> PIN_PROTECTED = Set.of("5FC103", "5FC108", "5FC109");
	private final SecureRandom random = new SecureRandom();
	/** The challenge of the admin key's pending authentication. */
	private byte[] challenge;
	private boolean adminAuthenticated;
	/** On-card comparison references by finger reference, each a compact card template. */
	private final Map<Integer, byte[]> fingers = new HashMap<>();
	/** The key references of the asymmetric keys: PIV authentication, signature, key management, card authentication. */
	private static final Set<Integer> KEY_REFERENCES = Set.of(0x9A, 0x9C, 0x9D, 0x9E);
	/** The key pairs the card generated, by key reference; the private keys never leave the card. */
	private final Map<Integer, KeyPair> keys = new HashMap<>();

	PivApplication(Properties profile) {
		super(profile.getProperty("piv.aid"));
		pins.put(0x80, new Pin(profile, "piv.pin", true));
		pins.put(0x00, new Pin(profile, "global.pin", true));
		pins.put(0x81, new Pin(profile, "puk", false));
		adminAlgorithm = Integer.parseInt(profile.getProperty("piv.admin.algo"), 16);
		adminKey = HEX.parseHex(profile.getProperty("piv.admin.key"));
		byte[] policy = HEX.parseHex(profile.getProperty("piv.pin.policy"));
		objects.put("7E", tlv(0x7E, tlv(0x4F, aids.get(0)), tlv(0x5F2F, policy)));
		for (String key : profile.stringPropertyNames())
			if (key.startsWith("piv.object."))
				objects.put(key.substring(11).toUpperCase(), tlv(0x53, HEX.parseHex(profile.getProperty(key).trim())));
	}

	/** The application property template: the PIX, the tag allocation authority and the algorithms. */
	byte[] select(byte[] aid) {
		for (Pin pin : pins.values())
			pin.verified = false;
		adminAuthenticated = false;
		challenge = null;
		return tlv(0x61, tlv(0x4F, Arrays.copyOfRange(aid, 5, aid.length)), tlv(0x79, tlv(0x4F, Arrays.copyOf(aid, 5))),
				tlv(0xAC, tlv(0x80, new byte[] { (byte) adminAlgorithm }), tlv(0x06, new byte[1])));
	}

	byte[] process(CommandAPDU command) {
		switch (command.getINS()) {
		case 0x20:
			return verify(command);
		case 0x24:
			return command.getP1() == 0x01 ? storeFingerReference(command) : changeReferenceData(command);
		case 0x2C:
			return resetRetryCounter(command);
		case 0xCB:
			return getData(command);
		case 0xDB:
			return putData(command);
		case 0x87:
			return KEY_REFERENCES.contains(command.getP2()) ? sign(command) : generalAuthenticate(command);
		case 0x47:
			return generateKeyPair(command);
		default:
			return sw(0x6D00);
		}
	}

	/** The PINs only: the PUK is never verified on its own. Empty data asks for the status. */
	private byte[] verify(CommandAPDU command) {
		Pin pin = command.getP2() == 0x81 ? null : pins.get(command.getP2());
		if (command.getP1() != 0 || pin == null)
			return sw(0x6A88);
		return sw(pin.verify(command.getData()));
	}

	/** Current value then new value, eight bytes each. */
	private byte[] changeReferenceData(CommandAPDU command) {
		Pin pin = pins.get(command.getP2());
		byte[] data = command.getData();
		if (command.getP1() != 0 || pin == null)
			return sw(0x6A88);
		return replace(pin, pin, data);
	}

	/** Whether the PIV PIN or the Global PIN is verified. */
	private boolean pinVerified() {
		return pins.get(0x80).verified || pins.get(0x00).verified;
	}

	/** Current value, checked by {@code checker}, then the new value of {@code pin}, eight bytes each. */
	private byte[] replace(Pin checker, Pin pin, byte[] data) {
		if (data.length != 16 || !pin.accepts(Arrays.copyOfRange(data, 8, 16)))
			return sw(0x6A80);
		int status = checker.verify(Arrays.copyOf(data, 8));
		if (status == 0x9000)
			pin.set(Arrays.copyOfRange(data, 8, 16), pin.limit);
		return sw(status);
	}

	/**
	 * P1 = 01 (new reference data only) stores the reference of a finger for on-card comparison: P2 one of the
	 * middleware's finger references 90 to 99 and 9F, the data a compact card template (three bytes per minutia).
	 * Only after VERIFY of the PIV PIN (6982 otherwise).
	 */
	private byte[] storeFingerReference(CommandAPDU command) {
		int reference = command.getP2();
		byte[] data = command.getData();
		if (reference < 0x90 || reference > 0x99 && reference != 0x9F)
			return sw(0x6A88);
		if (!pins.get(0x80).verified)
			return sw(0x6982);
		if (data.length == 0 || data.length % 3 != 0)
			return sw(0x6A80);
		fingers.put(reference, data);
		return sw(0x9000);
	}

	/**
	 * P1 = 00, as PIV has it: the PUK then the new PIV PIN, which gets all its tries back. P1 = 02 is the
	 * middleware's admin reset of the PIV PIN, Global PIN or PUK (ISO/IEC 7816-4: new reference data only): the new
	 * value padded to eight bytes then the try limit (1 byte, 1 to 15), accepted only while the admin key is
	 * authenticated (6982 otherwise).
	 */
	private byte[] resetRetryCounter(CommandAPDU command) {
		Pin pin = pins.get(command.getP2());
		byte[] data = command.getData();
		if (command.getP1() == 0x02 && pin != null) {
			if (!adminAuthenticated)
				return sw(0x6982);
			if (data.length != 9 || !pin.accepts(Arrays.copyOf(data, 8)) || data[8] < 1 || data[8] > 15)
				return sw(0x6A80);
			pin.set(Arrays.copyOf(data, 8), data[8]);
			return sw(0x9000);
		}
		if (command.getP1() != 0 || command.getP2() != 0x80)
			return sw(0x6A88);
		return replace(pins.get(0x81), pin, data);
	}

	/** 5C with the tag of the object; 6A82 when the card holds no such object, 6982 without the PIN it needs. */
	private byte[] getData(CommandAPDU command) {
		byte[] tag = find(command.getData(), 0x5C);
		if (command.getP1() != 0x3F || command.getP2() != 0xFF || tag == null)
			return sw(0x6A80);
		// The PIN is checked only for fingerprints, facial image and printed information here,
		// while SP 800-73-4 also makes the Cardholder Iris Images (5FC121) readable only after
		// VERIFY; a profile that holds 5FC121 gets it back without a PIN.
		if (PIN_PROTECTED.contains(HEX.formatHex(tag)) && !pinVerified())
			return sw(0x6982);
		byte[] object = objects.get(HEX.formatHex(tag));
		return object == null ? sw(0x6A82) : answer(object, 0x9000);
	}

	/** 5C with the tag, then 53 with the new content, which replaces the object; only with the admin key. */
	private byte[] putData(CommandAPDU command) {
		byte[] data = command.getData();
		byte[] tag = find(data, 0x5C);
		byte[] value = find(data, 0x53);
		if (command.getP1() != 0x3F || command.getP2() != 0xFF || tag == null || value == null)
			return sw(0x6A80);
		if (!adminAuthenticated)
			return sw(0x6982);
		objects.put(HEX.formatHex(tag), tlv(0x53, value));
		return sw(0x9000);
	}

	/**
	 * The admin key (9B) only, with its own algorithm in P1. 7C { 81 00 } asks for a fresh random challenge of one
	 * block; 7C { 82 response } authenticates when the response is the challenge enciphered with the key (one
	 * block, ECB). A challenge serves one response.
	 */
	private byte[] generalAuthenticate(CommandAPDU command) {
		byte[] template = find(command.getData(), 0x7C);
		if (command.getP2() != 0x9B || command.getP1() != adminAlgorithm)
			return sw(0x6A86);
		if (template == null)
			return sw(0x6A80);
		byte[] response = find(template, 0x82);
		if (response == null && find(template, 0x81) != null) {
			// Only 08 is handled as AES here, with any other value using triple DES; SP 800-78-4
			// also assigns 0A and 0C to AES-192 and AES-256 admin keys, which this stub does not
			// tell apart from triple DES.
			challenge = new byte[adminAlgorithm == 0x08 ? 16 : 8];
			random.nextBytes(challenge);
			adminAuthenticated = false;
			return answer(tlv(0x7C, tlv(0x81, challenge)), 0x9000);
		}
		adminAuthenticated = response != null && challenge != null && MessageDigest.isEqual(
				cipher(adminAlgorithm == 0x08 ? "AES" : "DESede", adminKey, null, challenge, Cipher.ENCRYPT_MODE), response);
		challenge = null;
		return sw(adminAuthenticated ? 0x9000 : 0x6982);
	}

	/** A new admin key and its algorithm, from the security domain's setup command. */
	void setAdminKey(int algorithm, byte[] key) {
		adminAlgorithm = algorithm;
		adminKey = key;
		adminAuthenticated = false;
	}

	/**
	 * GENERATE ASYMMETRIC KEY PAIR: P2 the key reference, data AC { 80 algorithm }, 07 for RSA 2048 or 06 for RSA
	 * 1024. A new pair replaces the one the reference held; the answer is its public key, 7F49 { 81 modulus, 82
	 * public exponent }. Only while the admin key is authenticated.
	 */
	private byte[] generateKeyPair(CommandAPDU command) {
		byte[] template = find(command.getData(), 0xAC);
		byte[] algorithm = template == null ? null : find(template, 0x80);
		if (command.getP1() != 0 || !KEY_REFERENCES.contains(command.getP2()))
			return sw(0x6A86);
		// Only RSA 1024 (06) and RSA 2048 (07) are generated here; the ECC identifiers 11 (P-256)
		// and 14 (P-384) that SP 800-78-4 defines for PIV keys answer 6A80.
		if (algorithm == null || algorithm.length != 1 || algorithm[0] != 0x06 && algorithm[0] != 0x07)
			return sw(0x6A80);
		if (!adminAuthenticated)
			return sw(0x6982);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(algorithm[0] == 0x07 ? 2048 : 1024);
			KeyPair pair = generator.generateKeyPair();
			keys.put(command.getP2(), pair);
			RSAPublicKey key = (RSAPublicKey) pair.getPublic();
			return answer(tlv(0x7F49, tlv(0x81, unsigned(key.getModulus())), tlv(0x82, unsigned(key.getPublicExponent()))),
					0x9000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GENERAL AUTHENTICATE with a generated key: P1 its algorithm, P2 its reference, data 7C { 82 00, 81 block }, the
	 * block (padded by the caller) as long as the modulus. The answer 7C { 82 signature } is the block raised to the
	 * private exponent. Only after VERIFY of the PIV PIN or Global PIN; 6A86 when the reference holds no key of that
	 * algorithm.
	 */
	private byte[] sign(CommandAPDU command) {
		KeyPair pair = keys.get(command.getP2());
		int length = pair == null ? 0 : (((RSAPublicKey) pair.getPublic()).getModulus().bitLength() + 7) / 8;
		if (pair == null || command.getP1() != (length == 256 ? 0x07 : 0x06))
			return sw(0x6A86);
		if (!pinVerified())
			return sw(0x6982);
		byte[] template = find(command.getData(), 0x7C);
		byte[] block = template == null ? null : find(template, 0x81);
		if (block == null || block.length != length || find(template, 0x82) == null)
			return sw(0x6A80);
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			return answer(tlv(0x7C, tlv(0x82, cipher.doFinal(block))), 0x9000);
		} catch (GeneralSecurityException e) {
			return sw(0x6A80);
		}
	}

	/** A positive number as its bytes, without the sign byte. */
	private static byte[] unsigned(BigInteger number) {
		byte[] bytes = number.toByteArray();
		return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	/** A PIN or the PUK: its value as sent (padded with FF to eight bytes), try limit and tries left. */
	static class Pin {
		byte[] value;
		int limit;
		int left;
		boolean verified;
		/** PINs are 6 to 8 ASCII digits; the PUK may be any 8 bytes. */
		final boolean digits;

		Pin(Properties profile, String key, boolean digits) {
			this.digits = digits;
			byte[] padded = new byte[8];
			Arrays.fill(padded, (byte) 0xFF);
			byte[] given = profile.getProperty(key).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(given, 0, padded, 0, given.length);
			set(padded, Integer.parseInt(profile.getProperty(key + ".limit")));
		}

		void set(byte[] value, int limit) {
			this.value = value;
			this.limit = limit;
			left = limit;
		}

		/** 9000; 63Cx on a wrong value, x the tries left; 6983 once none is left. */
		int verify(byte[] data) {
			if (left == 0)
				return 0x6983;
			if (data.length == 0)
				return verified ? 0x9000 : 0x63C0 | left;
			verified = MessageDigest.isEqual(value, data);
			left = verified ? limit : left - 1;
			return verified ? 0x9000 : 0x63C0 | left;
		}

		boolean accepts(byte[] padded) {
			if (!digits)
				return true;
			int length = 0;
			while (length < 8 && padded[length] >= '0' && padded[length] <= '9')
				length++;
			for (int i = length; i < 8; i++)
				if (padded[i] != (byte) 0xFF)
					return false;
			return length >= 6;
		}
	}
}

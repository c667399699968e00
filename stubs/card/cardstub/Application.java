package cardstub;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): an application on the card. SELECT by one of its AIDs makes it the selected one,
 * and it answers every other command until another is selected; each subclass dispatches on INS. Answers are the
 * response data followed by the status word; Le is not enforced, the whole data comes back.
 */
abstract class Application {

	static final HexFormat HEX = HexFormat.of().withUpperCase();

	/** The AIDs that select this application: a comma-separated list in the profile. */
	final List<byte[]> aids = new ArrayList<>();

	Application(String aidList) {
		for (String aid : aidList.split(","))
			aids.add(HEX.parseHex(aid.trim()));
	}

	/** Selected by its AID aid: resets the security status and returns the FCI. */
	abstract byte[] select(byte[] aid);

	abstract byte[] process(CommandAPDU command);

	static byte[] answer(byte[] data, int sw) {
		byte[] response = Arrays.copyOf(data, data.length + 2);
		response[data.length] = (byte) (sw >> 8);
		response[data.length + 1] = (byte) sw;
		return response;
	}

	static byte[] sw(int sw) {
		return answer(new byte[0], sw);
	}

	/** A BER-TLV: tag (one to three bytes), length, then the values joined. */
	static byte[] tlv(int tag, byte[]... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int shift = 16; shift > 0; shift -= 8)
			if (tag >> shift != 0)
				out.write(tag >> shift);
		out.write(tag);
		int length = 0;
		for (byte[] value : values)
			length += value.length;
		if (length > 255) {
			out.write(0x82);
			out.write(length >> 8);
		} else if (length > 127)
			out.write(0x81);
		out.write(length);
		for (byte[] value : values)
			out.writeBytes(value);
		return out.toByteArray();
	}

	/** The value of the first TLV with the tag in a list of TLVs, or null when there is none or it is cut short. */
	static byte[] find(byte[] tlvs, int tag) {
		int i = 0;
		while (i < tlvs.length) {
			int t = tlvs[i++] & 0xFF;
			for (boolean more = (t & 0x1F) == 0x1F; more && i < tlvs.length; i++) {
				t = t << 8 | tlvs[i] & 0xFF;
				more = (tlvs[i] & 0x80) != 0;
			}
			if (i >= tlvs.length)
				return null;
			int length = tlvs[i++] & 0xFF;
			if (length > 0x80) {
				int n = length - 0x80;
				length = 0;
				for (; n > 0 && i < tlvs.length; n--)
					length = length << 8 | tlvs[i++] & 0xFF;
			}
			if (i + length > tlvs.length)
				return null;
			if (t == tag)
				return Arrays.copyOfRange(tlvs, i, i + length);
			i += length;
		}
		return null;
	}

	/**
	 * data enciphered or deciphered (mode) under the key with algorithm (AES or DESede), without padding: CBC from
	 * iv, or ECB when iv is null.
	 */
	static byte[] cipher(String algorithm, byte[] key, byte[] iv, byte[] data, int mode) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
			cipher.init(mode, new SecretKeySpec(key, algorithm), iv == null ? null : new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stateless byte and hex helpers; each method works only on its arguments, so one instance or many
 * behave the same.
 */
package com.dalvoria.middleware.core.common;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Byte and hex helpers shared by the middleware. Hex text is read in either case and written in upper case.
 */
public class CommonUtil {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	/** The given arrays joined in order. */
	public byte[] combine_data(byte[]... parts) {
		// No parts give an empty array; a null part throws NullPointerException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.writeBytes(part);
		return out.toByteArray();
	}

	/** data without its first offset bytes. */
	public byte[] strip_data(byte[] data, int offset) {
		// An offset equal to data.length gives an empty array; a larger offset throws.
		return Arrays.copyOfRange(data, offset, data.length);
	}

	/** length bytes of data, from offset on. */
	public byte[] extract_data(byte[] data, int offset, int length) {
		// If offset + length passes the end, copyOfRange pads the copy with zero bytes instead of
		// failing.
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * Encodes a length. With apdu, as the Lc of a command: one byte up to 255, else 00 and two bytes. Without it,
	 * as a BER-TLV length: one byte below 128, 81 and one byte below 256, else 82 and two bytes. extended asks
	 * for the three-byte form whatever the length.
	 */
	public byte[] calcBertValue(int length, boolean extended, boolean apdu) {
		// For example, 200 gives C8 for a command and 81 C8 as BER-TLV; 300 gives 00 01 2C and 82
		// 01 2C. Only the low 16 bits of a length are written.
		if (!extended && length < (apdu ? 256 : 128))
			return new byte[] { (byte) length };
		if (!extended && length < 256)
			return new byte[] { (byte) 0x81, (byte) length };
		return new byte[] { (byte) (apdu ? 0x00 : 0x82), (byte) (length >> 8), (byte) length };
	}

	/** Two upper-case hex digits per byte. */
	public String arrayToHex(byte[] data) {
		return HEX.formatHex(data);
	}

	/** The bytes of hex text of even length. */
	public byte[] hex1ToByteArray(String hex) {
		// An odd length or a non-hex digit throws IllegalArgumentException.
		return HEX.parseHex(hex);
	}

	/** The bytes of hex text of any length: an odd length is read with a leading 0, so "403" gives 04 03. */
	public byte[] hex1StringToByteArray(String hex) {
		return hex1ToByteArray(hex.length() % 2 == 0 ? hex : "0" + hex);
	}

	/** The index in hex just after the first occurrence of needle, ignoring case; 0 when there is none. */
	public int findEndLocation(String hex, String needle) {
		// The index counts characters, not bytes, and a match need not start on a byte: "9000" in
		// "190003" starts at 1, so the result is 5.
		int at = hex.toLowerCase().indexOf(needle.toLowerCase());
		return at < 0 ? 0 : at + needle.length();
	}

	/** The index in hex just after the last occurrence of needle, ignoring case; 0 when there is none. */
	public int findFromEnd(String hex, String needle) {
		int at = hex.toLowerCase().lastIndexOf(needle.toLowerCase());
		return at < 0 ? 0 : at + needle.length();
	}
}

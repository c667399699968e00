/*
 * Pins down CommonUtil's hex conversion, byte joining and cutting, BER length encoding and
 * case-insensitive marker search with small worked inputs.
 */
package com.dalvoria.middleware.core.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

	private final CommonUtil util = new CommonUtil();

	@Test
	public void convertsHexBothWays() {
		// Two uppercase digits per byte, leading zeros kept.
		assertEquals("00AB7F", util.arrayToHex(new byte[] { 0, (byte) 0xAB, 0x7F }));
		assertArrayEquals(new byte[] { 0, (byte) 0xAB, 0x7F }, util.hex1ToByteArray("00ab7F"));
		// An odd-length string is read as if a 0 were prepended: "403" becomes 04 03, and "3e8"
		// becomes 03 E8, that is 1000.
		assertArrayEquals(new byte[] { 0x04, 0x03 }, util.hex1StringToByteArray("403"));
		assertArrayEquals(new byte[] { 0x03, (byte) 0xE8 }, util.hex1StringToByteArray("3e8"));
	}

	@Test
	public void joinsAndCutsBytes() {
		byte[] data = util.combine_data(new byte[] { 1, 2 }, new byte[] { 3 }, new byte[] { 4, 5 });
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, data);
		// strip_data drops the first n bytes; extract_data takes length bytes from an offset, here
		// 3 bytes from index 1.
		assertArrayEquals(new byte[] { 3, 4, 5 }, util.strip_data(data, 2));
		assertArrayEquals(new byte[] { 2, 3, 4 }, util.extract_data(data, 1, 3));
	}

	@Test
	public void encodesLengths() {
		// With the third argument true, only the value bytes come out: one byte up to 255 (14
		// gives 0E, 200 gives C8), three bytes for 300.
		assertArrayEquals(new byte[] { 0x0E }, util.calcBertValue(14, false, true));
		assertArrayEquals(new byte[] { (byte) 0xC8 }, util.calcBertValue(200, false, true));
		assertArrayEquals(new byte[] { 0x00, 0x01, 0x2C }, util.calcBertValue(300, false, true));
		// Definite-length form: up to 127 a single byte, 128 to 255 behind 81, and larger values
		// behind 82 with two bytes.
		assertArrayEquals(new byte[] { 0x7F }, util.calcBertValue(127, false, false));
		assertArrayEquals(new byte[] { (byte) 0x81, (byte) 0xC8 }, util.calcBertValue(200, false, false));
		assertArrayEquals(new byte[] { (byte) 0x82, 0x01, 0x2C }, util.calcBertValue(300, false, false));
		// The second argument forces the 82 form even for a short length such as 14.
		assertArrayEquals(new byte[] { (byte) 0x82, 0x00, 0x0E }, util.calcBertValue(14, true, false));
	}

	@Test
	public void findsMarkersIgnoringCase() {
		String hex = "30A0060860864801650306010A06082A864886F70D01010B";
		// The marker starts at index 8, after the 8 characters 30A00608, and is 16 long, so the
		// returned end position is 24.
		assertEquals(24, util.findEndLocation(hex, "6086480165030601"));
		// The 18-character marker sits at 30 to 47 of the 48-character string, so its end equals
		// the length; lowercase input still matches.
		assertEquals(hex.length(), util.findFromEnd(hex, "2a864886f70d01010b"));
		// A marker that is not found gives 0 from both methods, not -1.
		assertEquals(0, util.findFromEnd(hex, "2a864886f70d01010d"));
		assertEquals(0, util.findEndLocation(hex, "5F2F"));
	}
}

/*
 * Parses a fixed T=1 ATR with Catr, then checks the success code 0, the protocol, the IFSC and the
 * exact PPS bytes it proposes.
 */
package com.drarivia.reader.devicecontrol;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

/** The ATR taken apart by Catr, and the PPS it proposes. */
public class CatrTest {

	/** T=1 with TA1 (Fi 372, Di 32), TA2 (specific mode) and TA3 (IFSC 254). */
	@Test
	public void takesIfscFromTa3AndKeepsTheSlowerRate() {
		byte[] atr = HexFormat.of().parseHex("3B9016918111FE00");
		Atr_t out = new Atr_t();
		assertEquals(0, Catr.analysis_atr(atr, atr.length, out));
		assertEquals(1, Catr.getProtocol(out));
		assertEquals(0xFE, Catr.getIfsc(out));
		assertEquals("1110004d00fe00", HexFormat.of().formatHex(Catr.getPpsParam(out)));
	}
}

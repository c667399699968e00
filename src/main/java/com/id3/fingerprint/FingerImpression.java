/*
 * Integer codes for how an impression was captured; the values are not contiguous, so use them as
 * fixed codes, not indices.
 */
package com.id3.fingerprint;

public class FingerImpression {
	public final static int LiveScanPlain = 0;
	public final static int LiveScanRolled = 1;
	public final static int NonliveScanPlain = 2;
	public final static int NonliveScanRolled = 3;
	public final static int LiveScanSwipe = 8;
	public final static int VerticalRoll = 9;
	public final static int LiveScanOpticalContactlessPlain = 24;
	public final static int Other = 28;
	public final static int Unknown = 29;
}

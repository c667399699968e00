/*
 * Integer codes for the result of segmenting a finger slap image.
 */
package com.id3.fingerprint;

public class FingerSlapStatus {
	public static final int NotSegmented = 0;

	public static final int Success = 1;

	public static final int FewerFingers = 2;

	public static final int WrongHand = 3;
}

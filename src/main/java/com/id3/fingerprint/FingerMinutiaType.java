/*
 * Integer codes for minutia type: unknown, ending, bifurcation.
 */
package com.id3.fingerprint;

public class FingerMinutiaType {
	public static final int Unknown = 0;
	public static final int RidgeEnding = 1;
	public static final int RidgeBifurcation = 2;
}

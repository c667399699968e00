/*
 * Two integer codes for a match decision: 0 non-match, 1 match.
 */
package com.id3.fingerprint;

public class FingerMatchDecision {
	public static final int NonMatch = 0;
	public static final int Match = 1;
}

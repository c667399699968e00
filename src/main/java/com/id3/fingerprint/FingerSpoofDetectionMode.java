package com.id3.fingerprint;

/**
 * Live-Finger detection mode type enumeration.
 */
public class FingerSpoofDetectionMode {
	/**
	 * Live-Finger detection disabled.
	 */
	public static final int Disabled = 0;

	/**
	 * Live-Finger detection enabled.
	 */
	public static final int Enabled = 1;
}

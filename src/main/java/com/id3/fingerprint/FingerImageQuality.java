package com.id3.fingerprint;

/**
 * Defines fingerprint quality values
 */
public class FingerImageQuality {
	/**
	 * Default constructor
	 */
	public FingerImageQuality() {
	}

	/**
	 * Excellent 100
	 */
	public static final int Excellent = 100;

	/**
	 * Very Good 80
	 */
	public static final int VeryGood = 80;

	/**
	 * Good 60
	 */
	public static final int Good = 60;

	/**
	 * Fair 40
	 */
	public static final int Fair = 40;

	/**
	 * Poor 20
	 */
	public static final int Low = 20;

	/**
	 * Not reported 254
	 */
	public static final int NotReported = 254;

	/**
	 * Failed to compute 255
	 */
	public static final int FailedToCompute = 255;
}

package com.id3.fingerprint;

/**
 * Defines the supported image formats
 */
public class FingerImageFormat {
	/**
	 * Default constructor
	 */
	public FingerImageFormat() {
	}

	/**
	 * Unknown
	 */
	public static final int Unknown = 0;

	/**
	 * Bitmap
	 */
	public static final int BMP = 1;

	/**
	 * Portable Network Graphics
	 */
	public static final int PNG = 2;

	/**
	 * TIFF
	 */
	public static final int TIFF = 3;

	/**
	 * JPEG
	 */
	public static final int JPEG = 4;

	/**
	 * JPEG 2000
	 */
	public static final int JPEG2000 = 5;

	/**
	 * Wavelet Scalar Quantization
	 */
	public static final int WSQ = 6;
}

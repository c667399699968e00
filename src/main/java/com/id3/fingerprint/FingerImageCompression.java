package com.id3.fingerprint;

/**
 * Defines the supported compression types
 */
public class FingerImageCompression {
	/**
	 * Default constructor
	 */
	public FingerImageCompression() {
	}

	/**
	 * Uncompressed 8-bit, grayscale
	 */
	public static final int Uncompressed = 0;

	/**
	 * Uncompressed 1-bit packed grayscale
	 */
	public static final int UncompressedPacked = 1;

	/**
	 * Compressed WSQ
	 */
	public static final int CompressedWSQ = 2;

	/**
	 * Compressed JPEG
	 */
	public static final int CompressedJPEG = 3;

	/**
	 * Compressed JPEG2000
	 */
	public static final int CompressedJPEG2000 = 4;

	/**
	 * Compressed PNG
	 */
	public static final int PNG = 5;
}

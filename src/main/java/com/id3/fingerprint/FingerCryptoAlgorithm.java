package com.id3.fingerprint;

/**
 * Defines the crypto algorithms used in cryptographic operations
 */
public class FingerCryptoAlgorithm {

	/**
	 *  The AES-GCM algorithm
	 */
	public static final int AES_GCM = 0;

	/**
	 * The RSAES-OAEP algorithm
	 */
	public static final int RSAES_OAEP_SHA = 1;

	/**
	 *  RSAES-PKCS1-v1_5 algorithm
	 */
	public static final int RSAES_PKCS1v15 = 2;

	/**
	 * The AES-CBC algoritm
	 */
	public static final int AES_CBC = 3;

	/**
	 * TripeDES-CBC algoritm
	 */
	public static final int TripeDES_CBC = 4;
}

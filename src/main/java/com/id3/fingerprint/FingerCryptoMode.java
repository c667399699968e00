package com.id3.fingerprint;

/**
 * Defines how a session key is acquired
 */
public class FingerCryptoMode {

	/**
	 * Use DH algorithm for shared secret key
	 */
	public static final int SharedSecret = 0;

	/**
	 * Use BCryptGenRandom for key
	 */
	public static final int PublicKey = 1;

	/**
	 * Use RSAEncrypt for a public key
	 */
	public static final int PublicKey_TPM = 2;
}

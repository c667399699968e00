/*
 * Wraps one decrypting cipher built by DesEncrypter.init, so the key expansion matches the
 * encrypting side.
 */
package com.dalvoria.middleware.core.common;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Reverses DesEncrypter: triple DES in ECB mode without padding, with a 24-byte or 16-byte key.
 */
public class DesDecrypter {

	private Cipher cipher;

	public DesDecrypter(byte[] key) throws MiddleWareException {
		cipher = DesEncrypter.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * In ECB each 8-byte block is decrypted alone; a length that is not a multiple of 8 fails
	 * here.
	 */
	public byte[] decrypt(byte[] data) throws MiddleWareException {
		try {
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("DES decryption failed: " + e.getMessage());
		}
	}
}

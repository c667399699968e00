/*
 * Builds one AES-CBC encrypting cipher at construction and reuses it for every call; errors become
 * MiddleWareException.
 */
package com.dalvoria.middleware.core.common;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode without padding: the data must be whole 16-byte blocks. Chained from a zero IV unless one is
 * given.
 */
public class AesEncrypter {

	private Cipher cipher;

	public AesEncrypter(byte[] key) throws MiddleWareException {
		// Sixteen zero bytes, one AES block, which is the same IV that AesDecrypter assumes.
		this(key, new byte[16]);
	}

	public AesEncrypter(byte[] key, byte[] iv) throws MiddleWareException {
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// The key must be 16, 24 or 32 bytes and the iv 16 bytes, or init refuses them.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("AES key refused: " + e.getMessage());
		}
	}

	/**
	 * doFinal resets the cipher to the IV given at init, so each call starts a fresh chain; 32
	 * bytes in give 32 bytes out, since nothing is padded.
	 */
	public byte[] encrypt(byte[] data) throws MiddleWareException {
		try {
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("AES encryption failed: " + e.getMessage());
		}
	}
}

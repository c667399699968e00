/*
 * Builds one AES-CBC decrypting cipher when constructed and reuses it for every decrypt call; a
 * failure at either step becomes a MiddleWareException.
 */
package com.dalvoria.middleware.core.common;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses AesEncrypter(key): AES in CBC mode from a zero IV, without padding.
 */
public class AesDecrypter {

	private Cipher cipher;

	public AesDecrypter(byte[] key) throws MiddleWareException {
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// Each doFinal returns the cipher to this zero IV, so every call decrypts on its own
			// instead of continuing the previous chain.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("AES key refused: " + e.getMessage());
		}
	}

	/**
	 * data must be whole 16-byte blocks, or doFinal fails and the failure is reported here.
	 */
	public byte[] decrypt(byte[] data) throws MiddleWareException {
		try {
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("AES decryption failed: " + e.getMessage());
		}
	}
}

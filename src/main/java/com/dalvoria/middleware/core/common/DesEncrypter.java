/*
 * Builds one triple-DES cipher at construction through init, which DesDecrypter shares, and reuses
 * it for every call; key and cipher errors become MiddleWareException.
 */
package com.dalvoria.middleware.core.common;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES in ECB mode without padding: the data must be whole 8-byte blocks. Takes a 24-byte key, or a
 * 16-byte key K1 K2 used as K1 K2 K1.
 */
public class DesEncrypter {

	private Cipher cipher;

	public DesEncrypter(byte[] key) throws MiddleWareException {
		cipher = DesEncrypter.init(Cipher.ENCRYPT_MODE, key);
	}

	public byte[] encrypt(byte[] data) throws MiddleWareException {
		try {
			// ECB keeps no state, so each call is independent of the ones before it.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("DES encryption failed: " + e.getMessage());
		}
	}

	static Cipher init(int mode, byte[] key) throws MiddleWareException {
		// A 16-byte key gets its first 8 bytes appended, so K1 K2 becomes K1 K2 K1, the 24 bytes
		// that DESede takes; keys of other lengths are passed on as they are.
		if (key.length == 16)
			key = new CommonUtil().combine_data(key, new CommonUtil().extract_data(key, 0, 8));
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("DES key refused: " + e.getMessage());
		}
	}
}

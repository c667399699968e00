package com.dalvoria.middleware.core.common;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncrypter {

	CommonUtil util = new CommonUtil();
	Cipher cipher;

	public RsaEncrypter() {
		try {			
			String transformation = "RSA";
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Returns null when a block is rejected for its size or padding.
	 */
	public byte[] encrypt(PublicKey key, byte[] encr) throws InvalidKeyException {
		byte[] res = null;
		// 128 selects the 116-byte chunking in blockCipher; decrypt passes 256.
		int key_len=128;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);

			res = blockCipher(encr, Cipher.ENCRYPT_MODE, key_len);
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		}
		return res;
	}

	public byte[] decrypt(PublicKey key, byte[] dcr) throws InvalidKeyException {
		byte[] res = null;
		int key_len=256;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);

			res = blockCipher(dcr, Cipher.DECRYPT_MODE, key_len);

		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		}
		return res;
	}

	/**
	 * Splits input into chunks and concatenates the per-chunk results. Encrypt reads chunks of at
	 * most 116 bytes, or 232 when key_len is 256, staying below the key size so padding fits.
	 * Decrypt reads chunks of exactly key_len bytes.
	 */
	private byte[] blockCipher(byte[] bytes, int mode,int key_len) throws IllegalBlockSizeException, BadPaddingException {		
		// scrambled will hold intermediate results
		byte[] scrambled = null;

		int block_size = 0;
		
		if (key_len==256) {
			if (bytes.length >= 232)
				block_size = 232;
			else
				block_size = bytes.length;
		}
		else {
			if (bytes.length >= 116)
				block_size = 116;
			else
				block_size = bytes.length;
		}

		// toReturn will hold the total result
		byte[] toReturn = new byte[0];

		int length = (mode == Cipher.ENCRYPT_MODE) ? block_size : key_len;

		byte[] buffer = new byte[length];

		for (int i = 0; i < bytes.length; i++) {

			// if we filled our buffer array we have our block ready for de- or
			// encryption
			if ((i > 0) && (i % length == 0)) {
				// execute the operation
				scrambled = cipher.doFinal(buffer);
				// add the result to our total result.
				toReturn = append(toReturn, scrambled);
				// here we calculate the length of the next buffer required
				int newlength = length;

				// if newlength would be longer than remaining bytes in the
				// bytes array we shorten it.
				if (i + length > bytes.length) {
					newlength = bytes.length - i;
				}
				// clean the buffer array
				buffer = new byte[newlength];
			}
			// copy byte into our buffer.
			buffer[i % length] = bytes[i];
		}

		// process the last block still held in the buffer
		scrambled = cipher.doFinal(buffer);

		// final step before we can return the modified data.
		toReturn = append(toReturn, scrambled);

		return toReturn;
	}

	/**
	 * Returns a new array with prefix followed by suffix.
	 */
	private byte[] append(byte[] prefix, byte[] suffix) {
		byte[] Result = new byte[prefix.length + suffix.length];
		int i = 0;
		for (i = 0; i < prefix.length; i++) {
			Result[i] = prefix[i];
		}
		for (i = 0; i < suffix.length; i++) {
			Result[prefix.length + i] = suffix[i];
		}
		return Result;
	}

}

/*
 * Wraps a native cryptography object from the id3Finger library behind a long handle that every
 * method passes to a matching static native function. A constructor creates the handle, keys are
 * installed by generating, setting or loading them, and dispose releases the handle. Each wrapper
 * turns a nonzero native status into a FingerException carrying that code. The code comes either
 * from the int the native call returns or, for calls that return an array, from a one-element int
 * out-parameter. The Java side checks no state or call order itself, so any precondition of the
 * native object surfaces only as a thrown status code.
 */
package com.id3.fingerprint;

/**
 * Provides simple, easy to use cryptographic functions 
 */
public class FingerCrypto {
	static {
		// Runs once when the class is initialized; if the id3Finger native library cannot be
		// found, an UnsatisfiedLinkError is thrown here before any constructor can run, and every
		// native method below depends on this load.
		System.loadLibrary("id3Finger");
	}

	/**
	 * Opaque native handle written by a constructor and passed as the first argument of every
	 * native call; dispose resets it to 0.
	 */
	private long _handle;
	private boolean _disposed = false;

	/**
	 * Creates a new instance of the cryptography object
	 * 
	 * @exception FingerException
	 */
	public FingerCrypto() throws FingerException {
		// A one-element array acts as an out-parameter, because the native initializer already
		// returns its status and needs somewhere the Java side can read the new handle from.
		long[] handle_ptr = new long[1];
		int result = nInitialize(handle_ptr);
		// On a nonzero status the constructor throws before storing the handle, so _handle keeps
		// its default 0.
		if (result != 0) {
			throw new FingerException(result);
		}
		_handle = handle_ptr[0];
	}

	/**
	 * Creates a new instance of the cryptography object with a given passphrase
	 * 
	 * @param passphrase
	 * @param passphraseLength
	 * @exception FingerException Throws an exception if an error occurs in the method.
	 */
	public FingerCrypto(byte[] passphrase, int passphraseLength) throws FingerException {
		long[] handle_ptr = new long[1];
		// Same out-parameter pattern as the no-argument constructor; passphrase and
		// passphraseLength go to the native layer unchanged, with no check here that the length
		// matches the array.
		int result = nInitializeEx(handle_ptr, passphrase, passphraseLength);
		if (result != 0) {
			throw new FingerException(result);
		}
		_handle = handle_ptr[0];
	}

	/**
	 * Disposes any resources held by the cryptography object
	 */
	public void dispose() {
		// Frees the native object first, then clears the field, so after this call every other
		// method, including a repeated dispose, passes handle 0 to its native function.
		nDispose(_handle);
		_handle = 0;
		_disposed = true;
	}

	/**
	 * Garbage collection handler. 
	 * Disposes any resources held by the cryptography object
	 */
	protected void finalize() throws Throwable {
		try {
			// Any Exception from dispose is swallowed so that super.finalize still runs in the
			// finally block.
			dispose();
		} catch (Exception e) {
		} finally {
			super.finalize();
		}
	}

	/**
	 * Generates a hash from the provided data
	 * 
	 * @param algorithm The algorithm to use to generate the hash
	 * @param dataToHash Data to hash
	 * 
	 * @return Returns the hash value
	 * 
	 * @exception FingerException
	 */
	public byte[] computeHash(int algorithm, byte[] dataToHash) throws FingerException {
		// The output buffer is always 16 bytes whatever the algorithm argument; the native call
		// writes the hash into this preallocated array instead of returning a new one.
		byte[] hashCode = new byte[16];
		int result = nComputeHash(_handle, algorithm, dataToHash, hashCode);
		if (result != 0) {
			throw new FingerException(result);
		}
		return hashCode;
	}

	public byte[] generateRandom(int size) throws FingerException {
		// The requested size sets the array length and the native call fills the array in place,
		// so the length is the number of bytes produced; a size of 0 passes an empty array, and a
		// negative size throws NegativeArraySizeException before any native call.
		byte[] random = new byte[size];
		int result = nGenerateRandom(_handle, random);
		if (result != 0) {
			throw new FingerException(result);
		}
		return random;
	}

	/**
	 * Generates a public and private key pair
	 * 
	 * @param bits The bit size of the key to generate
	 * 
	 * @exception FingerException Throws an exception if an error occurs in the method.
	 */
	public void generatePrivateKey(int bits) throws FingerException {
		// The bit size is not range-checked here; an unacceptable size is reported only by the
		// native status.
		int result = nGeneratePrivateKey(_handle, bits);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Sets the symmetric key to use for encryption and decryption
	 * 
	 * @param key
	 * 
	 * @exception FingerException
	 */
	public void setKey(byte[] key) throws FingerException {
		int result = nSetKey(_handle, key);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Sets the symmetric key to use for encryption and decryption
	 * 
	 * @param key
	 * @param iv
	 * 
	 * @exception FingerException
	 */
	public void setKeyWithIV(byte[] key, byte[] iv) throws FingerException {
		int result = nSetKeyWithIV(_handle, key, iv);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Loads the public portion of an RSA key pair
	 * 
	 * @param fileName
	 * 
	 * @exception FingerException
	 */
	public void loadPublicKey(String fileName) throws FingerException {
		// The file name is passed through as a Java String, so a missing or unreadable file can
		// only surface as a nonzero status.
		int result = nLoadPublicKey(_handle, fileName);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Loads the private portion of an RSA key pair
	 * 
	 * @param fileName
	 * @param password
	 * 
	 * @exception FingerException
	 */
	public void loadPrivateKey(String fileName, String password) throws FingerException {
		// File name and password both go to the native layer unchanged; no null or empty check is
		// made here.
		int result = nLoadPrivateKey(_handle, fileName, password);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Saves the public portion of an RSA key pair
	 * 
	 * @param fileName
	 * 
	 * @exception FingerException
	 */
	public void savePublicKey(String fileName) throws FingerException {
		int result = nSavePublicKey(_handle, fileName);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Saves the private portion of an RSA key pair
	 * 
	 * @param fileName
	 * @param password
	 * 
	 * @exception FingerException
	 */
	public void savePrivateKey(String fileName, String password) throws FingerException {
		int result = nSavePrivateKey(_handle, fileName, password);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Gets the public portion of an RSA key pair
	 * 
	 * @return Returns the public portion of an RSA key pair
	 * 
	 * @exception FingerException
	 */
	public byte[] getPublicKey() throws FingerException {
		// An array-returning native call cannot also return a status, so the status comes back in
		// element 0 of this array and is checked before the returned bytes reach the caller.
		int[] result = new int[1];
		byte[] output = nGetPublicKey(_handle, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Sets the public portion of an RSA key pair
	 * 
	 * @exception FingerException
	 * @param key
	 */
	public void setPublicKey(byte[] key) throws FingerException {
		int result = nSetPublicKey(_handle, key);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Gets the private portion of an RSA key pair (encrypted)
	 * 
	 * @return Returns the private portion of an RSA key pair
	 * 
	 * @exception FingerException
	 */
	public byte[] getPrivateKey() throws FingerException {
		int[] result = new int[1];
		// Same status out-parameter pattern as getPublicKey; on success the bytes the native call
		// produced go straight to the caller.
		byte[] output = nGetPrivateKey(_handle, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;

	}

	/**
	 * Sets the private portion of an RSA key pair (encrypted)
	 * 
	 * @exception FingerException
	 * @param key
	 */
	public void setPrivateKey(byte[] key) throws FingerException {
		int result = nSetPrivateKey(_handle, key);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Gets the default encryption mode
	 * 
	 * @return Returns the default encryption mode
	 * 
	 * @exception FingerException
	 */
	public int getEncryptionMode() throws FingerException {
		// Here the roles swap: the native call returns the status and writes the mode into element
		// 0 of the array.
		int[] result = new int[1];
		int err = nGetEncryptionMode(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * Sets the default encryption mode
	 * 
	 * @param mode
	 * 
	 * @exception FingerException
	 */
	public void setEncryptionMode(int mode) throws FingerException {
		// The mode int is passed through without validation.
		int err = nSetEncryptionMode(_handle, mode);
		if (err != 0) {
			throw new FingerException(err);
		}
	}

	/**
	 * Encrypts data using the default algorithm
	 * 
	 * @param plainText
	 * 
	 * @return Returns the encrypted data
	 * 
	 * @exception FingerException
	 */
	public byte[] encrypt(byte[] plainText) throws FingerException {
		int[] result = new int[1];
		// No algorithm argument is given, so the choice is left to the native object's current
		// state; on a nonzero status the returned array is discarded and an exception thrown.
		byte[] output = nEncrypt(_handle, plainText, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Encrypts data using the specified algorithm
	 * 
	 * @param algorithm
	 * @param plainText
	 * 
	 * @return Returns the encrypted data
	 * 
	 * @exception FingerException
	 */
	public byte[] encrypt(int algorithm, byte[] plainText) throws FingerException {
		int[] result = new int[1];
		// The algorithm int is passed through unchecked; an unsupported value surfaces only as a
		// nonzero status in result[0].
		byte[] output = nEncryptEx(_handle, algorithm, plainText, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Decrypts data using the default algorithm
	 * 
	 * @param cipherText
	 * 
	 * @return The decrypted data
	 * 
	 * @exception FingerException
	 */
	public byte[] decrypt(byte[] cipherText) throws FingerException {
		int[] result = new int[1];
		// Mirrors encrypt(byte[]): the status arrives through the out-parameter, and on failure
		// any returned array is dropped in favour of the exception.
		byte[] output = nDecrypt(_handle, cipherText, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Decrypts data using the specified algorithm
	 * 
	 * @param algorithm
	 * @param cipherText
	 * 
	 * @return The decrypted data
	 * 
	 * @exception FingerException
	 */
	public byte[] decrypt(int algorithm, byte[] cipherText) throws FingerException {
		int[] result = new int[1];
		// Same pattern as encrypt(int, byte[]), with the algorithm passed through unchecked.
		byte[] output = nDecryptEx(_handle, algorithm, cipherText, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Signs the provided hash
	 * 
	 * @param hash
	 * 
	 * @return The hash signed using the private key
	 * 
	 * @exception FingerException
	 */
	public byte[] sign(byte[] hash) throws FingerException {
		int[] result = new int[1];
		// The hash is signed as given; nothing here hashes the data first, and computeHash is the
		// method in this class that produces a hash.
		byte[] output = nSign(_handle, hash, result);
		if (result[0] != 0) {
			throw new FingerException(result[0]);
		}
		return output;
	}

	/**
	 * Verifies the signature of the hash that was signed
	 * 
	 * @param hash
	 * 
	 * @return Returns true if the hash is valid
	 * 
	 * @throws FingerException
	 */
	public boolean verify(byte[] hash) throws FingerException {
		boolean isVerified;
		int result = nVerify(_handle, hash);
		// A failed integrity check is an expected outcome rather than an error: status -3000
		// (FingerError.DataIntegrityCheckFailed) yields false, status 0 yields true, and any other
		// nonzero status, such as -10 for an invalid handle, throws.
		if (result == FingerError.DataIntegrityCheckFailed) {
			isVerified = false;
		} else if (result != 0) {
			throw new FingerException(result);
		} else {
			isVerified = true;
		}
		return isVerified;
	}

	/**
	 * Native entry points: each takes the raw handle, and those returning int give a status where
	 * 0 means success; those returning byte[] report their status through the int[] argument
	 * instead.
	 */
	private static final native int nInitialize(long[] handlePtr);

	private static final native int nInitializeEx(long[] handlePtr, byte[] passphrase, int passphraseLength);

	private static final native int nDispose(long handle);

	private static final native int nComputeHash(long handle, int crypto_algorithm, byte[] dataToHash, byte[] hashCode);

	private static final native int nGenerateRandom(long handle, byte[] random);

	private static final native int nGeneratePrivateKey(long handle, int bits);

	private static final native int nSetKey(long handle, byte[] key);

	private static final native int nSetKeyWithIV(long handle, byte[] key, byte[] iv);

	private static final native int nLoadPublicKey(long handle, String fileName);

	private static final native int nLoadPrivateKey(long handle, String fileName, String password);

	private static final native int nSavePublicKey(long handle, String fileName);

	private static final native int nSavePrivateKey(long handle, String fileName, String password);

	private static final native byte[] nGetPublicKey(long handle, int[] r);

	private static final native int nSetPublicKey(long handle, byte[] key);

	private static final native byte[] nGetPrivateKey(long handle, int[] result);

	private static final native int nSetPrivateKey(long handle, byte[] key);

	private static final native int nGetEncryptionMode(long handle, int[] result);

	private static final native int nSetEncryptionMode(long handle, int encryptionMode);

	private static final native byte[] nEncrypt(long handle, byte[] plainText, int[] r);

	private static final native byte[] nEncryptEx(long handle, int algorithm, byte[] plainText, int[] result);

	private static final native byte[] nDecrypt(long handle, byte[] cipherText, int[] result);

	private static final native byte[] nDecryptEx(long handle, int algorithm, byte[] cipherText, int[] result);

	private static final native byte[] nSign(long handle, byte[] hash, int[] result);

	/**
	 * Returns the raw status that verify interprets, rather than a boolean.
	 */
	private static final native int nVerify(long handle, byte[] hashedData);

}

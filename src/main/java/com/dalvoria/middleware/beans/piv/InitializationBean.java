/*
 * Nothing here checks the values. The try counts are ints that start at 0, outside the 1 to 15
 * range, until they are set. The admin key's hex length must match its algorithm: AES-128 is 16
 * bytes, or 32 hex characters, and triple DES is 24 bytes, or 48 hex characters.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * What a card is initialized with: the PIV PIN, the Global PIN and the PUK with their try limits (1 to 15), and
 * the PIV admin key (9B) as hex with its algorithm, "08" (AES-128, 16 bytes) or "03" (triple DES, 24 bytes).
 */
public class InitializationBean {

	private String pivPin;
	private int pivPinTries;
	private String globalPin;
	private int globalPinTries;
	private String puk;
	private int pukTries;
	private String adminKey;
	/**
	 * Holds the two-character code "08" or "03" as text, not as a byte.
	 */
	private String adminAlgorithm;

	public String getPivPin() {
		return pivPin;
	}

	public void setPivPin(String pivPin) {
		this.pivPin = pivPin;
	}

	public int getPivPinTries() {
		return pivPinTries;
	}

	public void setPivPinTries(int pivPinTries) {
		this.pivPinTries = pivPinTries;
	}

	public String getGlobalPin() {
		return globalPin;
	}

	public void setGlobalPin(String globalPin) {
		this.globalPin = globalPin;
	}

	public int getGlobalPinTries() {
		return globalPinTries;
	}

	public void setGlobalPinTries(int globalPinTries) {
		this.globalPinTries = globalPinTries;
	}

	public String getPuk() {
		return puk;
	}

	public void setPuk(String puk) {
		this.puk = puk;
	}

	public int getPukTries() {
		return pukTries;
	}

	public void setPukTries(int pukTries) {
		this.pukTries = pukTries;
	}

	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}

	public String getAdminAlgorithm() {
		return adminAlgorithm;
	}

	public void setAdminAlgorithm(String adminAlgorithm) {
		this.adminAlgorithm = adminAlgorithm;
	}
}

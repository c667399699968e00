/*
 * Holds the CHUID both split into fields and whole. The parsed fields and the raw object are set
 * independently, so nothing here keeps them in step. signatureValid starts false, so a fresh bean
 * reports an invalid signature until it is set.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The Card Holder Unique Identifier (object 5FC102).
 */
public class ChuidBean {

	private byte[] fascn;
	private byte[] guid;
	private String expirationDate;
	private byte[] signature;
	private byte[] chuid;
	private boolean signatureValid;

	/** The FASC-N (tag 30, 25 bytes). */
	public byte[] getFascn() {
		return fascn;
	}

	public void setFascn(byte[] fascn) {
		this.fascn = fascn;
	}

	/** The GUID (tag 34, 16 bytes). */
	public byte[] getGuid() {
		return guid;
	}

	public void setGuid(byte[] guid) {
		this.guid = guid;
	}

	/** The expiration date (tag 35) as the card holds it, YYYYMMDD. */
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/** The issuer asymmetric signature (tag 3E): a CMS SignedData. */
	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/** The whole object as read from the card. */
	public byte[] getChuid() {
		return chuid;
	}

	public void setChuid(byte[] chuid) {
		this.chuid = chuid;
	}

	/** The issuer signature verifies. */
	public boolean isSignatureValid() {
		return signatureValid;
	}

	public void setSignatureValid(boolean signatureValid) {
		this.signatureValid = signatureValid;
	}
}

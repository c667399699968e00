/*
 * Summarizes a card's credential for display. signatureValid starts false, and the certificate
 * list stays null until it is set, so readers must handle both before the bean is filled.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.List;

/**
 * A summary of the credential a card holds.
 */
public class CredentialInformationBean {

	private byte[] fascn;
	private String expirationDate;
	private boolean signatureValid;
	private List<String> certificates;

	/** The FASC-N of the CHUID. */
	public byte[] getFascn() {
		return fascn;
	}

	public void setFascn(byte[] fascn) {
		this.fascn = fascn;
	}

	/** The expiration date of the CHUID, YYYYMMDD. */
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/** The issuer signature of the CHUID verifies. */
	public boolean isSignatureValid() {
		return signatureValid;
	}

	public void setSignatureValid(boolean signatureValid) {
		this.signatureValid = signatureValid;
	}

	/** The labels of the X.509 certificates the card holds. */
	public List<String> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<String> certificates) {
		this.certificates = certificates;
	}
}

/*
 * Carries what producing a signed security object needs. The certificate and private key must
 * belong to the same signer, since the key signs and the certificate goes into the signed object;
 * nothing here checks that they match. The PIN and admin key are kept separately because reading
 * the PIN-protected containers and writing the object each ask for a different credential.
 */
package com.dalvoria.middleware.beans.piv;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The content signer of the security object (its certificate and private key) and the card credentials that
 * reading the signed containers and writing the object ask for.
 */
public class ContentCertificateBean {

	private X509Certificate certificate;
	private PrivateKey privateKey;
	private String pin;
	private String adminKey;

	/** The content signer's certificate, carried in the signed object. */
	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/** The content signer's private key. */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/** The PIV application PIN, which reading the PIN-protected containers asks for; null for none. */
	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/** The card administration key (9B) as hex; null for the authentication already made on the channel. */
	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}
}

/*
 * Gathers the inputs and results of one certificate request in a single object. The caller sets
 * the container, subject, usages and credentials, and the generated key and the signed request are
 * stored back into it. Every field starts null and is stored by reference, without checks.
 */
package com.dalvoria.middleware.beans.piv;

import java.security.PublicKey;
import java.util.List;

/**
 * A user's certificate request made with a card key: what it is made from (the container whose key the card
 * generates, the subject, the key usages and extended key usages asked for, and the card credentials), then the
 * public key the card generated and the request it signed.
 */
public class UserCSR {

	/**
	 * Resolved by PivCertificates.container in either case, so "5fc105" and "5FC105" name the same
	 * container; any other text fails there.
	 */
	private String container;
	/**
	 * A malformed name makes PivCertificates.request fail with a MiddleWareException.
	 */
	private String subject;
	/**
	 * A null or empty list adds no extension to the request; a repeated usage sets the same bit
	 * again and changes nothing.
	 */
	private List<String> keyUsages;
	/**
	 * The identifier is read after the last '(' with a closing ')' dropped, so a text ending in
	 * "(1.3.6.1.5.5.7.3.2)" asks for that purpose.
	 */
	private List<String> extendedKeyUsages;
	private String adminKey;
	private String pin;
	private PublicKey publicKey;
	private byte[] csr;

	/**
	 * The container of the key: its key reference (9A, 9C, 9D or 9E) or its certificate object (5FC105, 5FC10A,
	 * 5FC10B or 5FC101).
	 */
	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	/** The subject of the request, an X.500 name such as "CN=Jane Doe,O=Agency,C=US". */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** The key usages asked for, named as UcmsMiddlewareConstants names them (digitalSignature ...). */
	public List<String> getKeyUsages() {
		return keyUsages;
	}

	public void setKeyUsages(List<String> keyUsages) {
		this.keyUsages = keyUsages;
	}

	/**
	 * The extended key usages asked for, as the UcmsMiddlewareConstants texts (ClientAuthentication ...),
	 * each ending with its object identifier in brackets.
	 */
	public List<String> getExtendedKeyUsages() {
		return extendedKeyUsages;
	}

	public void setExtendedKeyUsages(List<String> extendedKeyUsages) {
		this.extendedKeyUsages = extendedKeyUsages;
	}

	/**
	 * The card administration key (9B) as hex, which key generation asks for; null for the authentication
	 * already made on the channel.
	 */
	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}

	/**
	 * The PIV application PIN that generateUserCertificate verifies before signing; null for the PIN already
	 * verified on the channel.
	 */
	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/** The public key of the pair the card generated. */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/** The PKCS#10 request the card signed, DER. */
	public byte[] getCsr() {
		return csr;
	}

	public void setCsr(byte[] csr) {
		this.csr = csr;
	}
}

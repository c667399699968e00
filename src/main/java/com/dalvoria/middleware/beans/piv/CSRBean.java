/*
 * Carries the inputs of a key-generation-and-request step as plain values; nothing here validates
 * them. Every field is text, and the algorithm and admin key are hex strings, so whoever uses them
 * converts them to bytes. A null keyAlgorithm stays null here: the RSA-2048 default is applied by
 * whoever reads it. A null adminKey or pin likewise stays null and is resolved against the
 * channel's existing state by the reader.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * What a content-signing certificate request is made from: the container whose key the card generates, its
 * algorithm, the subject and the card credentials.
 */
public class CSRBean {

	private String container;
	private String keyAlgorithm;
	private String subject;
	private String adminKey;
	private String pin;

	/** The container of the key: its key reference (9A, 9C, 9D or 9E) or its certificate object. */
	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	/** The key algorithm as hex: 07 (UcmsMiddlewareConstants.RSA_2048, the default when null) or 06 (RSA_1024). */
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	/** The subject of the request, an X.500 name. */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** The card administration key (9B) as hex; null for the authentication already made on the channel. */
	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}

	/** The PIV application PIN, which signing asks for; null for the PIN already verified on the channel. */
	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}

/*
 * Carries one captured template as raw bytes, with no parsing or checks.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * A fingerprint captured from a scanner.
 */
public class BiometricBean {

	private byte[] template;

	/** The finger minutiae record (ISO/IEC 19794-2) of the captured finger. */
	public byte[] getTemplate() {
		return template;
	}

	public void setTemplate(byte[] template) {
		this.template = template;
	}
}

/*
 * Holds the two outputs of a content-signing request, with no inputs, checks or copies; both
 * fields start null.
 */
package com.dalvoria.middleware.beans.piv;

import java.security.PublicKey;

/**
 * A content-signing certificate request: the public key the card generated and the request it signed.
 */
public class UserContentCSR {

	private PublicKey publicKey;
	/**
	 * DER, like the csr of UserCSR, so PivCertificates.pem can turn it into PEM text.
	 */
	private byte[] csr;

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

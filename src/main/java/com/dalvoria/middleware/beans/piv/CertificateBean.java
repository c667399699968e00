/*
 * Pairs one certificate with one container and is used in both directions. LoadUserCertificates
 * carries a list of these, one per container to write.
 */
package com.dalvoria.middleware.beans.piv;

import java.security.cert.X509Certificate;

/**
 * A certificate and the card container it is read from or loaded into.
 */
public class CertificateBean {

	private String container;
	private X509Certificate certificate;

	/** The container: its key reference (9A, 9C, 9D or 9E) or its certificate object (5FC105 ...). */
	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	/** The certificate. */
	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}

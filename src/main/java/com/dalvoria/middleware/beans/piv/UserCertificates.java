/*
 * Wraps the list of certificates read from a card; the list starts null and is stored and returned
 * by reference.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.List;

/**
 * The user certificates read from a card, one for each certificate container it holds.
 */
public class UserCertificates {

	private List<CertificateBean> certificates;

	/** The certificates, each with its container, in the order 9A, 9C, 9D, 9E. */
	public List<CertificateBean> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<CertificateBean> certificates) {
		this.certificates = certificates;
	}
}

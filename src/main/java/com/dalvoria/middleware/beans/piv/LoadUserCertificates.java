/*
 * Carries the certificate list to write and the admin key that writing asks for. The list is
 * stored as given, so a null or empty list stays as it is.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.List;

/**
 * The user certificates to load into a card, and the administration key that writing asks for.
 */
public class LoadUserCertificates {

	private List<CertificateBean> certificates;
	private String adminKey;

	/** The certificates, each with the container it goes into. */
	public List<CertificateBean> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<CertificateBean> certificates) {
		this.certificates = certificates;
	}

	/** The card administration key (9B) as hex; null for the authentication already made on the channel. */
	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}
}

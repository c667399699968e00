/*
 * Holds per-card ENC, MAC and DEK keys as hex text, with no checks on length or format.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * Card keys diversified for one card: the security domain's ENC, MAC and DEK keys as hex text, which
 * SecureChannel03 uses in place of the static keys of CredentialKeys when asked to.
 */
public class DiversifiedCredentialKeys {

	private String encKey;
	private String macKey;
	private String dekKey;

	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public String getMacKey() {
		return macKey;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public String getDekKey() {
		return dekKey;
	}

	public void setDekKey(String dekKey) {
		this.dekKey = dekKey;
	}
}

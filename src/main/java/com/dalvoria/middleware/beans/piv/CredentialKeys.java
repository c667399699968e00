/*
 * Holds a card's keys as hex text with no checks on length or format. The admin key and the three
 * security domain keys are independent fields, and cardManagerAid names the security domain those
 * three keys belong to.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * A card's keys as hex text: the PIV admin key (9B) and the security domain's ENC, MAC and DEK keys, with the
 * security domain's AID.
 */
public class CredentialKeys {

	private String adminKey;
	private String encKey;
	private String macKey;
	private String dekKey;
	private String cardManagerAid;

	public String getAdminKey() {
		return adminKey;
	}

	public void setAdminKey(String adminKey) {
		this.adminKey = adminKey;
	}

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

	public String getCardManagerAid() {
		return cardManagerAid;
	}

	public void setCardManagerAid(String cardManagerAid) {
		this.cardManagerAid = cardManagerAid;
	}
}

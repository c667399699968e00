/*
 * Holds the raw policy alongside flags taken from it; the flags are set separately, so nothing
 * here keeps them consistent with pinPolicy. All flags start false.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The PIN usage policy of a card's discovery object (tag 5F2F): which PINs satisfy the PIV access rules, and
 * which one is primary.
 */
public class PinPolicyBean {

	/**
	 * Two bytes as hex make four characters.
	 */
	private String pinPolicy;
	private boolean localPin;
	private boolean globalPin;
	private boolean occ;
	private boolean globalPinPrimary;

	/** The two policy bytes as hex. */
	public String getPinPolicy() {
		return pinPolicy;
	}

	public void setPinPolicy(String pinPolicy) {
		this.pinPolicy = pinPolicy;
	}

	/** The PIV application PIN satisfies the access rules. */
	public boolean isLocalPin() {
		return localPin;
	}

	public void setLocalPin(boolean localPin) {
		this.localPin = localPin;
	}

	/** The Global PIN satisfies the access rules. */
	public boolean isGlobalPin() {
		return globalPin;
	}

	public void setGlobalPin(boolean globalPin) {
		this.globalPin = globalPin;
	}

	/** On-card fingerprint comparison satisfies the access rules. */
	public boolean isOcc() {
		return occ;
	}

	public void setOcc(boolean occ) {
		this.occ = occ;
	}

	/** The Global PIN, not the PIV application PIN, is the primary PIN. */
	public boolean isGlobalPinPrimary() {
		return globalPinPrimary;
	}

	public void setGlobalPinPrimary(boolean globalPinPrimary) {
		this.globalPinPrimary = globalPinPrimary;
	}
}

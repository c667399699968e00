/*
 * Holds the state that one open secure channel keeps between commands; no MAC is computed here.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * An open secure channel: its session MAC key and the last MAC, which chains the next command's MAC.
 */
public class SecureChannelBean {

	/**
	 * Both setters store the caller's array itself, so a later change to that array also changes
	 * this channel's state.
	 */
	private byte[] S_MAC_KEY;
	private byte[] PREV_MAC;

	public byte[] getS_MAC_KEY() {
		return S_MAC_KEY;
	}

	public void setS_MAC_KEY(byte[] s_MAC_KEY) {
		S_MAC_KEY = s_MAC_KEY;
	}

	public byte[] getPREV_MAC() {
		return PREV_MAC;
	}

	public void setPREV_MAC(byte[] pREV_MAC) {
		PREV_MAC = pREV_MAC;
	}
}

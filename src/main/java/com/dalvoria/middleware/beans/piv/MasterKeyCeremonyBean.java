/*
 * Carries the ceremony inputs as plain values and checks nothing itself. Each component is paired
 * with its check value by number, kcv1 with compKey1 and so on. Keys, check values and the
 * cryptogram are raw bytes, while algo is a two-character text code. The master key's own check
 * value is reached through getkcv and setkcv, with a lower-case k.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The inputs of a master key ceremony: three key components with their check values, the check value of the
 * transport key they make, and the master key's algorithm ("08" AES, "03" triple DES), its cryptogram under the
 * transport key and its check value.
 */
public class MasterKeyCeremonyBean {

	private byte[] compKey1;
	private byte[] compKey2;
	/** Public: MasterKeyCeremony reads the field itself. */
	public byte[] compKey3;
	private byte[] kcv1;
	private byte[] kcv2;
	private byte[] kcv3;
	private byte[] zcmkcv;
	private String algo;
	private byte[] cryptogram;
	/**
	 * Check value of the master key whose cryptogram is held above, not of any single component.
	 */
	private byte[] kcv;

	public byte[] getCompKey1() {
		return compKey1;
	}

	public void setCompKey1(byte[] compKey1) {
		this.compKey1 = compKey1;
	}

	public byte[] getCompKey2() {
		return compKey2;
	}

	public void setCompKey2(byte[] compKey2) {
		this.compKey2 = compKey2;
	}

	public byte[] getCompKey3() {
		return compKey3;
	}

	public void setCompKey3(byte[] compKey3) {
		this.compKey3 = compKey3;
	}

	public byte[] getKcv1() {
		return kcv1;
	}

	public void setKcv1(byte[] kcv1) {
		this.kcv1 = kcv1;
	}

	public byte[] getKcv2() {
		return kcv2;
	}

	public void setKcv2(byte[] kcv2) {
		this.kcv2 = kcv2;
	}

	public byte[] getKcv3() {
		return kcv3;
	}

	public void setKcv3(byte[] kcv3) {
		this.kcv3 = kcv3;
	}

	public byte[] getZcmkcv() {
		return zcmkcv;
	}

	public void setZcmkcv(byte[] zcmkcv) {
		this.zcmkcv = zcmkcv;
	}

	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public byte[] getCryptogram() {
		return cryptogram;
	}

	public void setCryptogram(byte[] cryptogram) {
		this.cryptogram = cryptogram;
	}

	public byte[] getkcv() {
		return kcv;
	}

	public void setkcv(byte[] kcv) {
		this.kcv = kcv;
	}
}

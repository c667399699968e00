/*
 * Every flag starts false and masterKey starts null, so a fresh bean shows no error and no key.
 * Readers therefore need the null key, not the flags alone, to tell that no key was produced.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The result of a master key ceremony: the master key as hex, or the flags of the checks that failed.
 */
public class MasterKeyCeremonyResultBean {

	private boolean kcv1Error;
	private boolean kcv2Error;
	private boolean kcv3Error;
	private boolean zckmError;
	private boolean masterKcvError;
	private boolean algoError;
	/**
	 * Hex text of the master key; stays null when a check failed.
	 */
	private String masterKey;

	public boolean isKcv1Error() {
		return kcv1Error;
	}

	public void setKcv1Error(boolean kcv1Error) {
		this.kcv1Error = kcv1Error;
	}

	public boolean isKcv2Error() {
		return kcv2Error;
	}

	public void setKcv2Error(boolean kcv2Error) {
		this.kcv2Error = kcv2Error;
	}

	public boolean isKcv3Error() {
		return kcv3Error;
	}

	public void setKcv3Error(boolean kcv3Error) {
		this.kcv3Error = kcv3Error;
	}

	public boolean isZckmError() {
		return zckmError;
	}

	public void setZckmError(boolean zckmError) {
		this.zckmError = zckmError;
	}

	public boolean isMasterKcvError() {
		return masterKcvError;
	}

	public void setMasterKcvError(boolean masterKcvError) {
		this.masterKcvError = masterKcvError;
	}

	public boolean isAlgoError() {
		return algoError;
	}

	public void setAlgoError(boolean algoError) {
		this.algoError = algoError;
	}

	public String getMasterKey() {
		return masterKey;
	}

	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}
}

/*
 * Groups the items a card is personalized with; each item may be null, and then nothing is written
 * for it. The PIN is kept once here and reused for every write that asks for one.
 * UserFingerPintBean is referred to by that exact spelling.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The cardholder's data a card is personalized with; each item may be absent (null). The PIV PIN is given to
 * the writes that ask for a PIN.
 */
public class PersonalizationBean {

	private String pin;
	private ChuidBean chuid;
	private PrintedInfoBean printedInfo;
	private FacialImageBean facialImage;
	private UserFingerPintBean fingerPrints;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public ChuidBean getChuid() {
		return chuid;
	}

	public void setChuid(ChuidBean chuid) {
		this.chuid = chuid;
	}

	public PrintedInfoBean getPrintedInfo() {
		return printedInfo;
	}

	public void setPrintedInfo(PrintedInfoBean printedInfo) {
		this.printedInfo = printedInfo;
	}

	public FacialImageBean getFacialImage() {
		return facialImage;
	}

	public void setFacialImage(FacialImageBean facialImage) {
		this.facialImage = facialImage;
	}

	public UserFingerPintBean getFingerPrints() {
		return fingerPrints;
	}

	public void setFingerPrints(UserFingerPintBean fingerPrints) {
		this.fingerPrints = fingerPrints;
	}
}

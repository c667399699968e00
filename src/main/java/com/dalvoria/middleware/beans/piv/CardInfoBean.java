/*
 * Collects card identifiers as the middleware reads them; each field is independent and stays null
 * when its read is not made. All values but the FASC-N are strings; the FASC-N stays raw bytes,
 * the same form ChuidBean and CredentialInformationBean use for it.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * What identifies a card: the answers of the middleware's card identifier reads.
 */
public class CardInfoBean {

	private String atr;
	private String cin;
	private String iin;
	private String cuid;
	private byte[] fascn;
	private String cardModel;
	private String bap;
	/**
	 * Holds only the identifier taken from tag 64, as hex text, not the whole recognition data.
	 */
	private String secureChannelProtocol;

	public String getAtr() {
		return atr;
	}

	public void setAtr(String atr) {
		this.atr = atr;
	}

	public String getCin() {
		return cin;
	}

	public void setCin(String cin) {
		this.cin = cin;
	}

	public String getIin() {
		return iin;
	}

	public void setIin(String iin) {
		this.iin = iin;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public byte[] getFascn() {
		return fascn;
	}

	public void setFascn(byte[] fascn) {
		this.fascn = fascn;
	}

	public String getCardModel() {
		return cardModel;
	}

	public void setCardModel(String cardModel) {
		this.cardModel = cardModel;
	}

	public String getBap() {
		return bap;
	}

	public void setBap(String bap) {
		this.bap = bap;
	}

	/** The security domain's secure channel protocol: the identifier of tag 64 of its card recognition data, as hex. */
	public String getSecureChannelProtocol() {
		return secureChannelProtocol;
	}

	public void setSecureChannelProtocol(String secureChannelProtocol) {
		this.secureChannelProtocol = secureChannelProtocol;
	}
}

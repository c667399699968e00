/*
 * Holds a facial image read from a card together with the two format fields of its block; the
 * image stays raw bytes while the format fields are hex strings.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * A facial image read from a card, with its details.
 */
public class FacialBean {

	private byte[] image;
	private String formatOwner;
	private String formatType;

	/** The image of EF.DG2 (tag 5F2E). */
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/** The format owner of the biometric data block (tag 87) as hex. */
	public String getFormatOwner() {
		return formatOwner;
	}

	public void setFormatOwner(String formatOwner) {
		this.formatOwner = formatOwner;
	}

	/** The format type of the biometric data block (tag 88) as hex. */
	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}
}

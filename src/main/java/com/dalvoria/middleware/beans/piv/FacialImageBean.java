/*
 * Wraps the image bytes to be written, with no processing.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * A facial image to write to a card.
 */
public class FacialImageBean {

	private byte[] image;

	/** The image as the card stores it in EF.DG2 (tag 5F2E). */
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}
}

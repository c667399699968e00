/*
 * Two integer constants selecting pixels per inch or per centimetre.
 */
package com.id3.fingerprint;

public class FingerImageScaleUnit {
	public final static int PixelsPerInch = 1;
	public final static int PixelsPerCentimeter = 2;
}

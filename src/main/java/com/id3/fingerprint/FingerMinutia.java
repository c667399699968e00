/*
 * Plain mutable holder for one minutia, with public int fields and no checks on their values.
 */
package com.id3.fingerprint;

public class FingerMinutia {

	/**
	* Specifies the horizontal position of the minutia.
	*/
	public int x;
	
	/**
	* Specifies the vertical position of the minutia.
	*/
	public int y;
	
	/**
	* Specifies the minutia angle.
	*/
	public int angle;
	
	/**
	* Specifies the quality, or confidence, of the minutia.
	*/
	public int quality;
	
	/**
	* Specifies the type of the minutia.
	*/
	public int type;
}

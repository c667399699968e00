/*
 * Plain integer constants for image record formats; Unknown is 0, the rest 1 to 4.
 */
package com.id3.fingerprint;

public class FingerImageRecordFormat {
	public static final int Incits381 = 1;
	public static final int Iso19794 = 2;
	public static final int Incits381_2009 = 3;
	public static final int Iso19794_2011 = 4;
	public static final int Unknown = 0;
}

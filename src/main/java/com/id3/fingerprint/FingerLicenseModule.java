/*
 * Integer identifiers 1 through 9, one per licensable module, as plain constants with no lookup.
 */
package com.id3.fingerprint;

public class FingerLicenseModule {
	public static final int Capture = 1;
	public static final int Extract = 2;
	public static final int Enroll = 3;
	public static final int Match = 4;
	public static final int WSQ = 5;
	public static final int SlapSeg = 6;
	public static final int Card = 7;
	public static final int Barcode = 8;
	public static final int Crypto = 9;
}

/*
 * Holds constants as public static fields that are not final, so any code can reassign or
 * overwrite them. They cover two byte arrays named as AIDs, single-letter codes, and two 11-entry
 * tables.
 */
package com.dalvoria.middleware.cardreader.constants;

public class UcmsMiddlewareConstantsNXP {
	public UcmsMiddlewareConstantsNXP(){}
	
	public static byte[] BAC_CARD_MANAGER_AID={
		(byte)0xA0,0x00,0x00,0x02,0x47,0x10,0x01
	};
	public static byte[] EPKI_CARD_MANAGER_AID={
		(byte)0xA0,0x00,0x00,0x00,0x63,0x50,0x4B,0x43,0x53,0x2D,0x31,0x35
	};
	public static String USER_PIN = "U";
	public static String EACApplet = "E";
	public static String MOCLibrary = "M";
	public static String EPKIApplet = "P";
	/**
	 * Both tables hold 11 entries in the same pattern: ten consecutive values, {2,16} to {2,25}
	 * and 0x90 to 0x99, then one outlier, {1,31} and 0x9F.
	 */
	public static byte[][] fp_id={{ 2, 16 },{ 2, 17 },{ 2, 18 },{ 2, 19 },{ 2, 20 },
		{ 2, 21 },{ 2, 22 },{ 2, 23 },{ 2, 24 },{ 2, 25 },{ 1, 31 }};
	public static byte[][] fp_upid = {{ (byte) 0x90 },{ (byte) 0x91 },{ (byte) 0x92 },{ (byte) 0x93 },{ (byte)0x94},
		{ (byte) 0x95},{ (byte) 0x96 },{ (byte) 0x97 },{ (byte) 0x98 },{ (byte) 0x99 },{ (byte)0x9F}};
}

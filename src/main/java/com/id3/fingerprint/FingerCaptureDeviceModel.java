/*
 * Integer codes for supported capture device models, the kind of value passed as deviceModel to
 * the FingerCapture constructor that takes one; that constructor forwards it without a range
 * check.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying the
 * models of supported devices.
 */
public class FingerCaptureDeviceModel
{
  // id3 fingerprint supported finger capture devices
  public static final int Certis = 0;
  public static final int Secugen = 1;
  public static final int Upek = 2;
  public static final int Futronic = 3;
  public static final int Suprema = 4;
  public static final int Dakty = 5;
  public static final int PreciseBiometrics = 6;
  public static final int Biothentic = 7;
  public static final int CrossMatchVerifier = 8;
  public static final int DigitalPersona = 9;
  public static final int MorphoSmart = 10;
  public static final int CovadisAuriga = 11;
  public static final int Lumidigm = 12;
  public static final int SupremaRealScan = 13;
  public static final int GreenBit = 14;
  public static final int CrossMatchLScan = 15;
  /**
   * Codes run contiguously from 0 to 16. Model numbers are separate from FingerCaptureDeviceVendor
   * codes, and the same name can carry different numbers in the two tables, so they must not be
   * mixed.
   */
  public static final int Identix = 16;
}

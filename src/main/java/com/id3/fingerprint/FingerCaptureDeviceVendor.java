/*
 * Integer vendor codes to compare with FingerCaptureDevice.getVendor; 0 means the vendor was not
 * reported.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying device
 * vendors.
 */
public class FingerCaptureDeviceVendor
{
  public static final int Unreported = 0;
  /**
   * Entries are neither contiguous nor in numeric order (11 is listed before 10), so code that
   * maps them must use the names, not positions or ranges.
   */
  public static final int PreciseBiometrics = 11;
  public static final int Secugen = 10;
  public static final int Upek = 18;
  public static final int CrossMatch = 24;
  public static final int Identix = 3;
  public static final int SagemMorpho = 29;
  public static final int Lumidigm = 37;
  public static final int DigitalPersona = 51;
  public static final int id3 = 63;
  public static final int GreenBit = 64;
  public static final int AuthenTec = 66;
  public static final int Suprema = 68;
  public static final int Futronic = 77;
}

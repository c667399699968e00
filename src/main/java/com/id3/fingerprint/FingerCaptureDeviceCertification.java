/*
 * Integer codes for a capture device's certification level, compared with
 * FingerCaptureDevice.getCertification results.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying the
 * certification level of the capture device.
 */
public class FingerCaptureDeviceCertification
{
  /**
   * Values are not contiguous: after 3 the next defined code is 8.
   */
  public static final int NoCertification = 0;
  public static final int AFIS = 1;
  public static final int PIV = 2;
  public static final int OpticalScanner = 3;
  public static final int IQS = 8;
}

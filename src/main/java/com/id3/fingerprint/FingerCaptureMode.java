/*
 * Two capture modes, flat 0 and rolled 1, used by setMode, setCaptureMode and isModeAvailable.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying the
 * device's capture mode.
 */
public class FingerCaptureMode
{
  public static final int Flat = 0;
  public static final int Rolled = 1;
}

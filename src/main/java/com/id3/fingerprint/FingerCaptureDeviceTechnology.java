/*
 * Integer codes for the sensing technology a device reports through
 * FingerCaptureDevice.getTechnology, numbered contiguously from 0 (Unknown) to 20.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying the
 * technology of the capture device.
 */
public class FingerCaptureDeviceTechnology
{
  public static final int Unknown = 0;
  /**
   * Codes 1 to 12 follow light source, then viewing method: code = 1 + 3 × source + view, with
   * sources white, monochromatic visible, monochromatic IR and multispectral (0 to 3) and views
   * TIR, direct view on platen and touchless (0 to 2). For example, monochromatic IR direct view
   * is 1 + 6 + 1 = 8.
   */
  public static final int WhiteLightOpticalTIR = 1;
  public static final int WhiteLightOpticalDirectViewOnPlaten = 2;
  public static final int WhiteLightOpticalToucheless = 3;
  public static final int MonochromaticVisibleOpticalTIR = 4;
  public static final int MonochromaticVisibleOpticalDirectViewOnPlaten = 5;
  public static final int MonochromaticVisibleOpticalToucheless = 6;
  public static final int MonochromaticIROpticalTIR = 7;
  public static final int MonochromaticIROpticalDirectViewOnPlaten = 8;
  public static final int MonochromaticIROpticalToucheless = 9;
  public static final int MultispectralOpticalTIR = 10;
  public static final int MultispectralOpticalDirectViewOnPlaten = 11;
  public static final int MultispectralOpticalToucheless = 12;
  /**
   * From 13 onward each code is a single non-optical technology, with no grouping.
   */
  public static final int ElectroLuminescent = 13;
  public static final int SemiconductorCapacitive = 14;
  public static final int SemiconductorRF = 15;
  public static final int SemiconductorThermal = 16;
  public static final int PressureSensitive = 17;
  public static final int Ultrasound = 18;
  public static final int Mechanical = 19;
  public static final int GlassFiber = 20;
}

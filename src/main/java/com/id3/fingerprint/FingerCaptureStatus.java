/*
 * Integer status codes 0 to 24 to compare with getStatus, getCaptureStatus and the statusChanged
 * callback; Java never checks that a reported value falls in this range.
 */
package com.id3.fingerprint;

/**
 * Defines constants used for identifying the capture status of the device.
 */
public class FingerCaptureStatus
{
  /**
   * 0 means capture is stopped; 1 to 5 are finger placement prompts and events.
   */
  public static final int Stopped = 0;
  public static final int PlaceFinger = 1;
  public static final int RemoveFinger = 2;
  public static final int RollFinger = 3;
  public static final int FingerPlaced = 4;
  public static final int FingerRemoved = 5;
  /**
   * 6 to 9 concern swiping, 10 and 11 image problems, and 12 to 16 ask for repositioning or more
   * pressure.
   */
  public static final int SwipeTooFast = 6;
  public static final int SwipeTooSlow = 7;
  public static final int SwipeTooSkewed = 8;
  public static final int SwipeBadSpeed = 9;
  public static final int ImageTooSmall = 10;
  public static final int ImagePoorQuality = 11;
  public static final int MoveFingerUp = 12;
  public static final int MoveFingerDown = 13;
  public static final int MoveFingerLeft = 14;
  public static final int MoveFingerRight = 15;
  public static final int PressFingerHarder = 16;
  /**
   * 17 to 21 report rolled-capture problems, and 22 to 24 multi-finger problems.
   */
  public static final int RollPartLift = 17;
  public static final int RollTooFast = 18;
  public static final int RollDirty = 19;
  public static final int RollShifted = 20;
  public static final int RollTooShort = 21;
  public static final int FewerFingers = 22;
  public static final int TooManyFingers = 23;
  public static final int WrongHand = 24;
}

/*
 * Wraps one native capture device identified by a long handle; FingerCapture creates these when a
 * device appears. Each accessor calls a static native function with that handle, reads the answer
 * from a one-element array and turns a nonzero status into FingerException. The two string getters
 * return the native string directly, with no status code. Equality and hashing use only the
 * handle, which FingerCapture relies on when it looks up and removes devices.
 */
package com.id3.fingerprint;

/**
 * Represents a local Biometrics sensor / device.
 */
public final class FingerCaptureDevice
{
  /**
   * The handle is stored as given, with no validation, and never changes afterwards.
   */
  public FingerCaptureDevice(long handle)
  {
    _handle = handle;
  }

  /**
   * Requires exactly this class and the same handle, so two wrappers made for one native device
   * are equal; FingerCapture's _devices.remove(device) therefore removes the first wrapper with
   * that handle.
   */
  public boolean equals(Object obj)
  {
    if (obj == null || obj.getClass() != getClass())
      return false;

    return _handle == ((FingerCaptureDevice) obj)._handle;
  }

  public int hashCode()
  {
    // Keeps only the low 32 bits of the handle, so 0x100000005L and 5L both hash to 5; equal
    // handles still give equal hashes, which keeps this consistent with equals.
    return (int) _handle;
  }

  /**
   * Determines if the capture mode can be used.
   * @param mode The mode to test for.
   * @return true if the mode is available.
   * @throws FingerException
   */
  public boolean isModeAvailable(int mode) throws FingerException
  {
    int[] value = new int[1];
    int result = nIsModeAvailable(_handle, mode, value);
    if (result != 0)
      throw new FingerException(result);

    // Only 1 means available, as in FingerCapture.isModeAvailable; any other value, including 2,
    // gives false.
    return (value[0] == 1);
  }

  /**
   * Determines if the device can capture the specified finger position.
   * @param position The finger position to test for.
   * @return true if this is a valid finger position for capture.
   * @throws FingerException
   */
  public boolean canCapturePosition(int position) throws FingerException
  {
    int[] value = new int[1];
    int result = nCanCapturePosition(_handle, position, value);
    if (result != 0)
      throw new FingerException(result);

    return (value[0] == 1);
  }

  /**
   * Starts the capture process for the specified finger position.
   * @param position The finger position to capture.
   * @throws FingerException
   */
  public void startCapture(int position) throws FingerException
  {
    // Starts capture on this device alone, whereas FingerCapture.start goes through the session
    // handle.
    int result = nStartCapture(_handle, position);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Stops the capture process.
   * @throws FingerException
   */
  public void stopCapture() throws FingerException
  {
    int result = nStopCapture(_handle);
    if (result != 0)
      throw new FingerException(result);
  }

  public long getHandle()
  {
    return _handle;
  }

  /**
   * Gets the name of the capture device.
   * @return The capture device name.
   * @throws FingerException
   */
  public String getName() throws FingerException
  {
    // No status code is checked here; the string is whatever the native call returns.
    // FingerCapture.onDeviceRemoved reads it before the device handle goes away.
    return nGetName(_handle);
  }

  /**
   * Gets the serial number of the capture device.
   * @return The capture device serial number.
   * @throws FingerException
   */
  public String getSerialNumber() throws FingerException
  {
    return nGetSerialNumber(_handle);
  }

  /**
   * Gets the current capture mode.
   * @return The capture mode.
   */
  public int getCaptureMode() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetCaptureMode(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Sets the capture mode.
   * @param value The capture mode.
   */
  public void setCaptureMode(int value) throws FingerException
  {
    // The value is forwarded unchecked; FingerCaptureMode defines 0 for flat and 1 for rolled.
    int result = nSetCaptureMode(_handle, value);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Gets the model identifier of the reader.
   * @return The model identifier of the reader.
   * @throws FingerException
   */
  public int getModel() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetModel(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Gets the vendor identifier of the reader.
   * @return The vendor identifier of the reader.
   * @throws FingerException
   */
  public int getVendor() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetVendor(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Gets the capture technology used by the reader.
   * @return The capture technology.
   */
  public int getTechnology() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetTechnology(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Gets the certification level of the reader.
   * @return The level of certification supported by the reader.
   */
  public int getCertification() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetCertification(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Gets the device's type identifier.
   * @return The device type identifier.
   */
  public int getTypeId() throws FingerException
  {
    int[] value = new int[1];
    // The getter is named getTypeId but calls nGetType.
    int result = nGetType(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  /**
   * Gets or sets a value indicating whether the device is enabled.
   * @return true if the device is enabled.
   * @throws FingerException
   */
  public boolean getEnabled() throws FingerException
  {
    int[] enabled = new int[1];
    int result = nIsEnabled(_handle, enabled);
    if (result != 0)
      throw new FingerException(result);

    // Any nonzero native value means enabled; setEnabled writes only 0 or 1.
    return (enabled[0] == 0) ? false : true;
  }

  public void setEnabled(boolean value) throws FingerException
  {
    int result = nSetEnabled(_handle, (value ? 1 : 0));
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Determines if capture is in progress.
   * @return true if capture is in progress.
   * @throws FingerException
   */
  public boolean isCapturing() throws FingerException
  {
    int[] isCapturing = new int[1];
    int result = nIsCapturing(_handle, isCapturing);
    if (result != 0)
      throw new FingerException(result);

    // Any nonzero value means capturing, while isModeAvailable and isSpoofDetectionAvailable
    // accept only 1.
    return (isCapturing[0] == 0) ? false : true;
  }

  /**
   * Gets the current status of the capture session.
   * @return The current status of the capture session.
   * @throws FingerException
   */
  public int getCaptureStatus() throws FingerException
  {
    int[] captureStatus = new int[1];
    int result = nGetCaptureStatus(_handle, captureStatus);
    if (result != 0)
      throw new FingerException(result);

    // Passed through unchecked; compare it with FingerCaptureStatus constants.
    return captureStatus[0];

  }

  /**
   * Gets or sets the spoof detection mode.
   * @return The current spoof detection mode.
   * @throws FingerException
   */
  public int getSpoofDetectionMode() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetSpoofDetectionMode(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  public void setSpoofDetectionMode(int value) throws FingerException
  {
    // The mode is forwarded unchecked; FingerCapture has a matching pair that acts on the session
    // handle instead of this device.
    int result = nSetSpoofDetectionMode(_handle, value);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Determines if spoof detection is supported by the current capture device.
   * @return true if spoof-detection is supported.
   * @throws FingerException
   */
  public boolean isSpoofDetectionAvailable() throws FingerException
  {
    int[] value = new int[1];
    int result = nIsSpoofDetectionAvailable(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return (value[0] == 1);
  }

  /**
   * Only written by the constructor; nothing in this class releases it.
   */
  private long _handle;

  // JNI native declarations...
  private static final native int nInitialize(long[] handlePtr);
  /**
   * Static: every call receives the device handle as an argument instead of reading an instance
   * field.
   */
  private static final native int nIsModeAvailable(long handle, int mode, int[] value);
  private static final native int nCanCapturePosition(long handle, int position, int[] value);
  private static final native int nStartCapture(long handle, int position);
  private static final native int nStopCapture(long handle);
  private static final native String nGetName(long handle);
  private static final native String nGetSerialNumber(long handle);
  private static final native int nGetCaptureMode(long handle, int[] value);
  private static final native int nSetCaptureMode(long handle, int value);
  private static final native int nGetModel(long handle, int[] value);
  private static final native int nGetVendor(long handle, int[] value);
  private static final native int nGetTechnology(long handle, int[] value);
  private static final native int nGetCertification(long handle, int[] value);
  private static final native int nGetType(long handle, int[] value);
  private static final native int nIsEnabled(long handle, int[] enabled);
  private static final native int nSetEnabled(long handle, int enabled);
  private static final native int nIsCapturing(long handle, int[] isCapturing);
  private static final native int nGetCaptureStatus(long handle, int[] captureStatus);
  private static final native int nGetSpoofDetectionMode(long handle, int[] value);
  private static final native int nSetSpoofDetectionMode(long handle, int value);
  private static final native int nIsSpoofDetectionAvailable(long handle, int[] value);
}

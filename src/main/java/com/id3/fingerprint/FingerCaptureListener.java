package com.id3.fingerprint;

/**
 * Defines an interface implemented by objects that wish to be notified when capture devices are added to/removed from a
 * system as well as when a new fingerprint has been captured.
 */
public interface FingerCaptureListener
{
  /**
   * Called when a device is added to the system; allows the consumer to handle/map the device accordingly.
   * @param sender
   * @param device
   */
  void deviceAdded(FingerCapture sender, FingerCaptureDevice device);

  /**
   * Called when device is 'unplugged' from the system.
   * @param sender
   * @param name
   */
  void deviceRemoved(FingerCapture sender, String name);

  /**
   * Called when a state change in the capture session occurs.
   * @param sender
   * @param device
   * @param status
   */
  void statusChanged(FingerCapture sender, FingerCaptureDevice device, int status);

  /**
   * Called when the capture device has a fingerprint image to display.
   * @param sender
   * @param device
   * @param image
   */
  void imagePreview(FingerCapture sender, FingerCaptureDevice device, FingerImage image);

  /**
   * Called when the capture device has captured a fingerprint image.
   * @param sender
   * @param device
   * @param image
   */
  void imageCaptured(FingerCapture sender, FingerCaptureDevice device, FingerImage image);

  /**
   * Called when the captured fingerprint image is ready.
   * @param sender
   * @param device
   * @param image
   */
  void imageProcessed(FingerCapture sender, FingerCaptureDevice device, FingerImage image);
}

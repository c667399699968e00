/*
 * Wraps a native capture session behind an opaque long handle and relays its device, status and
 * image events to Swing listeners. Each constructor obtains the handle through a one-element out
 * array and turns a nonzero status into FingerException, and every query method repeats that
 * pattern. A static listener list and a static singleton reference are shared by all instances.
 * The first listener-taking constructor to finish becomes the sender passed to every listener. The
 * on* callbacks keep a Java list of device wrappers, invalidate a cached array and copy transient
 * images, then post notifications with SwingUtilities.invokeLater so listeners run on the event
 * dispatch thread.
 */
package com.id3.fingerprint;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Object used to access to local Biometrics sensors / devices.  Allows you to capture 
 * fingerprints for enrollment or verification purposes.  Note that biometric devices are 
 * dynamically located as they are added and removed during execution.
 */
public class FingerCapture
{
  /**
   * Every listener callback receives this object as sender, whichever instance actually raised the
   * event; it is set by the first listener-taking constructor or by getInstance(), and cleared
   * only when that same object is disposed.
   */
  private static FingerCapture _instance;
  /**
   * Static, so listeners added through any instance are notified for events from every instance;
   * the posted runnables read it on the event dispatch thread.
   */
  private static ArrayList<FingerCaptureListener> _captureListeners = new ArrayList<FingerCaptureListener>();

  static
  {
    // Runs once when the class is first initialized, so the native library is loaded before any
    // constructor reaches a native method; if loading fails, class initialization fails and no
    // instance can be built.
    System.loadLibrary("id3Finger");
  }

  /**
   * Default constructor.
   * @throws FingerException
   */
  public FingerCapture() throws FingerException
  {
    // create native capture object...
    long[] handle_ptr = new long[1];

    // The native side writes the new handle into handle_ptr[0] and returns 0 on success; any other
    // code becomes FingerException and no object is returned.
    int result = nInitialize(handle_ptr);
    if (result != 0)
      throw new FingerException(result);

    // Unlike the other constructors, this one registers no listener and leaves _instance alone;
    // getInstance() makes that assignment itself.
    _handle = handle_ptr[0];
  }

  /**
   * Constructs a new FingerCapture instance.
   * @param listener The listener for event notification.
   * @throws FingerException
   */
  public FingerCapture(FingerCaptureListener listener) throws FingerException
  {
    // Registration happens before the native call and is not undone if that call fails.
    _captureListeners.add(listener);

    // create native capture object...
    long[] handle_ptr = new long[1];

    int result = nInitialize(handle_ptr);
    if (result != 0)
      throw new FingerException(result);

    _handle = handle_ptr[0];

    // Only the first successfully constructed listener-taking instance becomes _instance; later
    // ones share the listener list but are never passed as sender.
    if (_instance == null)
      _instance = this;
  }

  /**
   * Constructs a new FingerCapture instance.
   * @param listener The listener for event notification.
   * @param deviceModel The model of capture device.
   * @throws FingerException
   */
  public FingerCapture(FingerCaptureListener listener, int deviceModel) throws FingerException
  {
    _captureListeners.add(listener);

    // create native capture object...
    long[] handle_ptr = new long[1];

    // deviceModel, for example a FingerCaptureDeviceModel constant, is forwarded to native code
    // with no range check in Java.
    int result = nInitializeEx(deviceModel, handle_ptr);
    if (result != 0)
      throw new FingerException(result);

    _handle = handle_ptr[0];

    if (_instance == null)
      _instance = this;
  }

  /**
   * Constructs a new FingerCapture instance.
   * @param listener The listener for event notification.
   * @param asynchronous Specify true to initialize asynchronously.
   * @throws FingerException
   */
  public FingerCapture(FingerCaptureListener listener, boolean asynchronous) throws FingerException
  {
    _captureListeners.add(listener);

    // create native capture object...
    long[] handle_ptr = new long[1];

    int result;
    // true calls nBeginInitialize instead of nInitialize; both report through the same status code
    // and handle array, so the rest of the constructor is identical.
    if (asynchronous)
      result = nBeginInitialize(handle_ptr);
    else
      result = nInitialize(handle_ptr);

    if (result != 0)
      throw new FingerException(result);

    _handle = handle_ptr[0];

    if (_instance == null)
      _instance = this;
  }

  /**
   * Gets the singleton instance of FingerCapture.
   * @param listener The listener for event notification.
   * @return A reference to the FingerCapture instance.
   * @throws FingerException
   */
  public static FingerCapture getInstance(FingerCaptureListener listener) throws FingerException
  {
    // Not synchronized, unlike getInstance(). The first call builds an asynchronous instance whose
    // constructor already adds listener and sets _instance, so this assignment stores the same
    // object. Later calls only append listener, so passing one listener twice registers it twice
    // and it receives every event twice.
    if (_instance == null)
      _instance = new FingerCapture(listener, true);   // launch in asynchronous mode...
    else
    {
      // add listener to existing instance...
      _captureListeners.add(listener);
    }

    return _instance;
  }

  /**
   * Gets the singleton instance of FingerCapture.
   * @return A reference to the FingerCapture instance.
   * @throws FingerException
   */
  public static synchronized FingerCapture getInstance() throws FingerException
  {
    // Uses the listener-less constructor, so an instance made here notifies only listeners
    // registered through other constructors or through getInstance(listener).
    if (_instance == null)
      _instance = new FingerCapture();

    return _instance;
  }

  /**
   * Disposes of a FingerCapture instance and frees all
   * resources used by it.
   */
  public void dispose()
  {
    // Releases the native object first, then zeroes _handle so later calls on this object pass 0
    // rather than the released handle.
    nDispose(_handle);
    _handle = 0;
    _disposed = true;

    // Only the singleton clears the shared listeners and _instance; disposing any other instance
    // leaves both untouched. Afterwards getInstance() builds a fresh object.
    if (_instance == this)
    {
      // we're all done with the listeners
      _captureListeners.clear();

      // all done with the singleton instance
      _instance = null;
    }
  }

  /**
   * Calls dispose when the object is collected, ignores any Exception from it, and always chains
   * to Object.finalize; an object already disposed goes through dispose again with a 0 handle.
   */
  protected void finalize() throws Throwable
  {
    try
    {
      dispose();
    }
    catch (Exception e)
    {
    }
    finally
    {
      super.finalize();
    }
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

    // Only exactly 1 counts as available; a native value of 2 gives false here, whereas
    // getAutoProcessing treats any nonzero value as true.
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
   * Starts the capture process.
   * @throws FingerException
   */
  public void start() throws FingerException
  {
    // Same as start(int) with FingerPosition.Unknown as the position.
    int result = nStart(_handle, FingerPosition.Unknown);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Starts the capture process for the specified finger position.
   * @param position The finger position to capture.
   * @throws FingerException
   */
  public void start(int position) throws FingerException
  {
    int result = nStart(_handle, position);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Stops the capture process.
   * @throws FingerException
   */
  public void stop() throws FingerException
  {
    int result = nStop(_handle);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Gets or sets a value indicating whether auto-processing is enabled.
   * @return true is auto-processing is enabled.
   * @throws FingerException
   */
  public boolean getAutoProcessing() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetAutoProcessing(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    // Any nonzero native value reads as true; setAutoProcessing writes back only 0 or 1.
    return (value[0] == 0) ? false : true;
  }

  public void setAutoProcessing(boolean value) throws FingerException
  {
    int result = nSetAutoProcessing(_handle, (value ? 1 : 0));
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Gets the number of available devices.
   * @return The count of available capture devices.
   * @throws FingerException
   */
  public int getDeviceCount() throws FingerException
  {
    int[] value_ptr = new int[1];
    int result = nGetDeviceCount(_handle, value_ptr);
    if (result != 0)
      throw new FingerException(result);

    // The count comes from the native side and can differ from getDevices(), which lists only
    // devices seen by onDeviceAdded while at least one listener was registered.
    return value_ptr[0];
  }

  /**
   * Snapshot of _devices built lazily by getDevices; null means stale, and onDeviceAdded and
   * onDeviceRemoved set it to null after changing _devices.
   */
  protected FingerCaptureDevice[] _deviceArray;
  /**
   * Wrappers created in onDeviceAdded, kept in arrival order; findDeviceFromHandle scans this list
   * linearly.
   */
  protected ArrayList<FingerCaptureDevice> _devices = new ArrayList<FingerCaptureDevice>();

  /**
   * Gets the set of capture devices.
   * @return Array of available capture devices.
   * @throws FingerException
   */
  public FingerCaptureDevice[] getDevices() throws FingerException
  {
    // Every caller gets the same array object until the next add or remove, so writes into it by
    // one caller are seen by the others. Example: after two additions a length-2 array comes back;
    // one removal nulls the cache and the next call builds a new length-1 array.
    if (_deviceArray == null)
    {
      _deviceArray = new FingerCaptureDevice[_devices.size()];
      _devices.toArray(_deviceArray);
    }

    return _deviceArray;
  }

  /**
   * Determines if capture is in progress.
   * @return true if capture is in progress.
   * @throws FingerException
   */
  public boolean isCapturing() throws FingerException
  {
    int[] value_ptr = new int[1];
    int result = nIsCapturing(_handle, value_ptr);
    if (result != 0)
      throw new FingerException(result);

    return (value_ptr[0] == 0) ? false : true;
  }

  /**
   * Gets or sets the capture mode.
   * @return The current capture mode.
   * @throws FingerException
   */
  public int getMode() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetMode(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];
  }

  public void setMode(int mode) throws FingerException
  {
    int result = nSetMode(_handle, mode);
    if (result != 0)
      throw new FingerException(result);
  }

  /**
   * Gets the current status of the capture session.
   * @return The current status of the capture session.
   * @throws FingerException
   */
  public int getStatus() throws FingerException
  {
    int[] value = new int[1];
    int result = nGetStatus(_handle, value);
    if (result != 0)
      throw new FingerException(result);

    return value[0];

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
   * Returns the first wrapper whose handle equals hDevice, or null when none match, e.g. for a
   * device that arrived while no listener was registered.
   */
  protected FingerCaptureDevice findDeviceFromHandle(List<FingerCaptureDevice> devices, long hDevice)
  {
    FingerCaptureDevice device;
    for (int i = 0; i < devices.size(); i++)
    {
      device = devices.get(i);
      if (device.getHandle() == hDevice)
        return device;
    }

    return null;
  }

  // Observer callback methods...

  protected void onDeviceAdded(long sender, final long hDevice)
  {
    // With no listeners the whole event is dropped, bookkeeping included, so the device never
    // enters _devices and later events for it carry a null device.
    if (_captureListeners.size() == 0)
      return;

    FingerCaptureDevice device = new FingerCaptureDevice(hDevice);
    _devices.add(device);

    // invalidate the array
    _deviceArray = null;

    // Bookkeeping happens on the calling thread and only listener delivery is deferred. The
    // listener list is read when the runnable runs, so a listener added in between also receives
    // this event.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < _captureListeners.size(); i++)
        {
          FingerCaptureListener listener = _captureListeners.get(i);
          // Every listener gets _instance as sender, which may be a different object from the one
          // whose callback fired.
          listener.deviceAdded(_instance, device);
        }
      }
    });
  }

  protected void onDeviceRemoved(long sender, long hDevice)
  {
    if (_captureListeners.size() == 0)
      return;

    // Handles not in _devices are ignored, so removing an untracked device triggers no listener
    // call.
    FingerCaptureDevice device = findDeviceFromHandle(_devices, hDevice);
    if (device == null)
      return;   // never tracked, so never announced

    // remove the device
    _devices.remove(device);

    // invalidate the array
    _deviceArray = null;

    // The name is read now, while the handle is still valid, because listeners receive only this
    // string, not the wrapper. If getName throws, the device has already left _devices and the
    // cache is cleared, but no listener is told.
    try
    {
      // since the underlying device handle is now gone we need to extract string
      // properties first and then call the notification out on the UI thread...

      final String deviceName = device.getName();

      // notify the application of the removal...
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for (int i = 0; i < _captureListeners.size(); i++)
          {
            FingerCaptureListener listener = _captureListeners.get(i);
            listener.deviceRemoved(_instance, deviceName);
          }
        }
      });
    }
    catch (FingerException e)
    {
    }

    // at this point 'device' is no longer referenced...
  }

  protected void onStatusChanged(long sender, long hDevice, final int status)
  {
    if (_captureListeners.size() == 0)
      return;

    // device is null for an unknown handle, yet listeners are still notified, so statusChanged
    // implementations must accept a null device.
    FingerCaptureDevice device = findDeviceFromHandle(_devices, hDevice);

    // notify the application of the change of status...
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < _captureListeners.size(); i++)
        {
          FingerCaptureListener listener = _captureListeners.get(i);
          listener.statusChanged(_instance, device, status);
        }
      }
    });
  }

  protected void onImagePreview(long sender, long hDevice, long hImage)
  {
    if (_captureListeners.size() == 0)
      return;

    try
    {
      FingerCaptureDevice device = findDeviceFromHandle(_devices, hDevice);

      final FingerImage image;
      // A zero image handle gives listeners a null image. Otherwise the native image is wrapped
      // and cloned on this thread, and only the clone crosses to the event dispatch thread. A
      // FingerException from wrapping or cloning silently cancels the notification.
      if (hImage != 0)
        image = new FingerImage(hImage, false).clone();   // callback image is only good for this call, we need our own copy...
      else
        image = null;

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for (int i = 0; i < _captureListeners.size(); i++)
          {
            FingerCaptureListener listener = _captureListeners.get(i);
            listener.imagePreview(_instance, device, image);
          }
        }
      });
    }
    catch (FingerException e)
    {
    }
  }

  protected void onImageCaptured(long sender, long hDevice, long hImage)
  {
    if (_captureListeners.size() == 0)
      return;

    try
    {
      FingerCaptureDevice device = findDeviceFromHandle(_devices, hDevice);

      final FingerImage image;
      // Same handling as onImagePreview, split into a wrapper and its clone; only imageCopy
      // reaches listeners, and the wrapper is not used after cloning.
      if (hImage != 0)
        image = new FingerImage(hImage, false);
      else
        image = null;

      final FingerImage imageCopy;
      if (image != null)
        imageCopy = image.clone();   // callback image is only good for this call, we need our own copy...
      else
        imageCopy = null;

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for (int i = 0; i < _captureListeners.size(); i++)
          {
            FingerCaptureListener listener = _captureListeners.get(i);
            listener.imageCaptured(_instance, device, imageCopy);
          }
        }
      });
    }
    catch (FingerException e)
    {
    }
  }

  /**
   * Private, unlike the other callbacks, but otherwise follows onImageCaptured step for step,
   * delivering a clone or null to imageProcessed.
   */
  private void onImageProcessed(long sender, long hDevice, long hImage)
  {
    if (_captureListeners.size() == 0)
      return;

    try
    {
      FingerCaptureDevice device = findDeviceFromHandle(_devices, hDevice);

      final FingerImage image;
      if (hImage != 0)
        image = new FingerImage(hImage, false);
      else
        image = null;

      final FingerImage imageCopy;
      if (image != null)
        imageCopy = image.clone();   // callback image is only good for this call, we need our own copy...
      else
        imageCopy = null;

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for (int i = 0; i < _captureListeners.size(); i++)
          {
            FingerCaptureListener listener = _captureListeners.get(i);
            listener.imageProcessed(_instance, device, imageCopy);
          }
        }
      });
    }
    catch (FingerException e)
    {
    }
  }

  /**
   * Handle of the underlying native object.
   */
  private long _handle;

  /**
   * Flag indicating whether this object has been
   * disposed.
   */
  private boolean _disposed = false;

  // JNI native declarations...
  private final native int nInitialize(long[] handlePtr);
  /**
   * Every native entry returns 0 on success or an error code that callers wrap in FingerException;
   * results come back through one-element arrays, with booleans encoded as ints.
   */
  private final native int nInitializeEx(int deviceModel, long[] handlePtr);
  private final native int nBeginInitialize(long[] handlePtr);
  private final native int nDispose(long handle);
  private final native int nIsModeAvailable(long handle, int mode, int[] value);
  private final native int nCanCapturePosition(long handle, int position, int[] value);
  private final native int nStart(long handle, int position);
  private final native int nStop(long handle);
  private final native int nGetAutoProcessing(long handle, int[] value);
  private final native int nSetAutoProcessing(long handle, int enabled);
  private final native int nGetDeviceCount(long handle, int[] valuePtr);
  private final native int nIsCapturing(long handle, int[] valuePtr);
  private final native int nGetMode(long handle, int[] value);
  private final native int nSetMode(long handle, int mode);
  private final native int nGetStatus(long handle, int[] value);
  private final native int nGetSpoofDetectionMode(long handle, int[] value);
  private final native int nSetSpoofDetectionMode(long handle, int mode);
  private final native int nIsSpoofDetectionAvailable(long handle, int[] value);
}

/*
 * Wraps a native enrollment object that collects fingerprint images and tracks them by finger
 * position. Images go in through addImage, which reports a FingerEnrollStatus value; callers can
 * then query quality, best image or best finger, move or drop positions, and build template or
 * image records from what was collected. Tuning values such as the quality threshold and minimum
 * image count live on the same native object. Every method passes the shared _handle to a static
 * native function, receives results through one-element arrays, and throws FingerException on any
 * nonzero status; dispose releases the handle.
 */
package com.id3.fingerprint;

/**
 * Defines an automated finger enrollment process
 */
public class FingerEnroll {

	static {
		// Loads the same library as FingerCrypto; the JVM ignores repeated loads of the same
		// library name, so whichever class is initialized first performs the actual load.
		System.loadLibrary("id3Finger");
	}

	private boolean _disposed = false;
	/**
	 * Native handle set by the constructor and passed to every native call; dispose resets it to
	 * 0.
	 */
	private long _handle = 0;

	/**
	 * Default public constructor
	 * 
	 * @exception FingerException
	 */
	public FingerEnroll() throws FingerException {
		long[] handle_ptr = new long[1];
		// The native initializer returns its status and writes the new handle into element 0; on
		// failure the constructor throws and _handle stays 0.
		int result = nInitialize(handle_ptr);
		if (result != 0) {
			throw new FingerException(result);
		}
		_handle = handle_ptr[0];
	}

	/**
	 * Disposes any resources held by the finger enrollment object
	 */
	public void dispose() {
		// Frees the native object, then clears the field, so any later call passes handle 0 to the
		// native layer.
		nDispose(_handle);
		_handle = 0;
		_disposed = true;
	}

	/**
	 * Garbage collection handler 
	 * Disposes any resources held by the finger enrollment object
	 */
	protected void finalize() throws Throwable {
		try {
			// Exceptions from dispose are swallowed so super.finalize still runs.
			dispose();
		} catch (Exception e) {
		} finally {
			super.finalize();
		}
	}

	/**
	 * Gets the best image quality found for all the enrolled fingers
	 * 
	 * @return The best image quality found for all the enrolled fingers
	 * 
	 * @exception FingerException
	 */
	public int getQuality() throws FingerException { 
		int[] result = new int[1];
		// The native call returns the status and writes the quality into element 0, which is read
		// only after the status check.
		int err = nGetQuality(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * Gets the best image quality found for the specified finger position
	 * 
	 * @param position
	 * 
	 * @return The best image quality found for the specified finger position
	 * 
	 * @exception FingerException
	 */
	public int getQuality(int position) throws FingerException { 
		int[] result = new int[1];
		// Quality is looked up per finger position; the position int is passed through unchecked.
		int err = nGetFingerQuality(_handle, position, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * Adds an image to the finger enrollment helper
	 * 
	 * @param image
	 * 
	 * @return The finger image enrollment status
	 * 
	 * @exception FingerException
	 */
	public int addImage(FingerImage image) throws FingerException {
		int[] result = new int[1];
		// image.getHandle() passes the image's native handle, so a null image throws
		// NullPointerException before the native call. The returned int is a FingerEnrollStatus
		// value, for example 0 (InProgress) while more images of the finger are still needed and 4
		// (Completed) once enough are in.
		int err = nAddImage(_handle, image.getHandle(), result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * Creates a FingerTemplateRecord collection from the FingerEnroll object
	 * 
	 * @param maxTemplatesPerFinger
	 * 
	 * @return A FingerTemplateRecord collection
	 * 
	 * @exception FingerException
	 */
	public FingerTemplateRecord createTemplateRecord(int maxTemplatesPerFinger) throws FingerException {
		long[] result = new long[1];
		// The native call writes a new record handle into result[0]; the wrapper is built with
		// true as its second argument, unlike getBestImage, which passes false.
		int err = nCreateTemplateRecord(_handle, maxTemplatesPerFinger, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return new FingerTemplateRecord(result[0], true);
	}

	/**
	 * Creates a FingerImageRecord collection from the FingerEnroll object
	 * 
	 * @param maxImagesPerFinger
	 * 
	 * @return A FingerImageRecord collection
	 * 
	 * @exception FingerException
	 */
	public FingerImageRecord createImageRecord(int maxImagesPerFinger) throws FingerException {
		long[] result = new long[1];
		// Same pattern as createTemplateRecord, producing an image record handle wrapped with
		// true.
		int err = nCreateImageRecord(_handle, maxImagesPerFinger, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return new FingerImageRecord(result[0], true);
	}

	/**
	 * Removes the specified finger from the finger enrollment helper
	 * 
	 * @param position
	 * 
	 * @exception FingerException
	 */
	public void removePosition(int position) throws FingerException {
		int result = nRemovePosition(_handle, position);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Changes a finger position for internal tracking
	 * Use this method when moving an image that was enrolled as an unknown finger.
	 * 
	 * @param oldPosition
	 * @param newPosition
	 * 
	 * @exception FingerException
	 */
	public void changePosition(int oldPosition, int newPosition) throws FingerException {
		// Both positions are passed through unchecked; an invalid combination is reported only by
		// the native status.
		int result = nChangePosition(_handle, oldPosition, newPosition);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Gets the best quality image for the specified finger position
	 * 
	 * @param position
	 * 
	 * @return The best quality image for the specified finger position
	 * 
	 * @exception FingerException
	 */
	public FingerImage getBestImage(int position) throws FingerException {
		long[] result = new long[1];
		int err = nGetBestImage(_handle, position, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		// A successful call that writes a zero handle returns null rather than a wrapper, so
		// callers must check the result before use.
		return (result[0] != 0) ? new FingerImage(result[0], false) : null;
	}

	/**
	 * Gets the position of the best fingerprint enrolled
	 * 
	 * @return The position of the best fingerprint enrolled
	 * 
	 * @exception FingerException
	 */
	public int getBestFinger() throws FingerException { 
		int[] result = new int[1];
		// The position comes back through element 0 of the array after the status check.
		int err = nGetBestFinger(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * Gets the number of fingers successfully enrolled
	 * 
	 * @return The number of fingers successfully enrolled
	 * 
	 * @exception FingerException
	 */
	public int getFingerCount() throws FingerException {
		int[] result = new int[1];
		// The count is read from element 0 only after a zero status.
		int err = nGetFingerCount(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * A value on the scale 0-255 that is an absolute baseline for image quality.
	 * 
	 * @return A value on the scale 0-255 that is an absolute baseline for image quality.
	 * 
	 * @exception FingerException
	 */
	public int getImageQualityThreshold() throws FingerException {
		int[] result = new int[1];
		int err = nGetImageQualityThreshold(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * A value on the scale 0-255 that is an absolute baseline for image quality.
	 * 
	 * @param imageQualityTreshold
	 * 
	 * @exception FingerException
	 */
	public void setImageQualityThreshold(int imageQualityTreshold) throws FingerException {
		// Any int is accepted here; no check against the 0-255 scale is made on the Java side.
		int result = nSetImageQualityThreshold(_handle, imageQualityTreshold);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * The number of scans that must be performed.
	 * This should almost never be less than 2 unless using very high quality scanners and you know the subject is 
	 * compliant with the capture process.
	 * 
	 * @return The number of scans that must be performed.
	 * 
	 * @exception FingerException
	 */
	public int getMinimumImageCount() throws FingerException {
		int[] result = new int[1];
		int err = nGetMinimumImageCount(_handle, result);
		if (err != 0) {
			throw new FingerException(err);
		}
		return result[0];
	}

	/**
	 * The number of scans that must be performed.
	 * This should almost never be less than 2 unless using very high quality scanners and you know the subject is 
	 * compliant with the capture process.
	 * 
	 * @param minimumImageCount The number of scans that must be performed.
	 * 
	 * @exception FingerException
	 */
	public void setMinimumImageCount(int minimumImageCount) throws FingerException {
		// Not range-checked here; a value such as 0 or 1 is passed on as is.
		int result = nSetMinimumImageCount(_handle, minimumImageCount);
		if (result != 0) {
			throw new FingerException(result);
		}
	}

	/**
	 * Native entry points, all static and taking the enrollment handle first; each returns an int
	 * status where 0 means success, with any result written into its array argument.
	 */
	private static final native int nInitialize(long[] handle_ptr);
	private static final native int nDispose(long fingerEnroll);
	private static final native int nGetQuality(long fingerEnroll, int[] quality);
	private static final native int nGetFingerQuality(long fingerEnroll, int fingerPosition, int[] quality);
	private static final native int nCreateTemplateRecord(long fingerEnroll, int maxTemplatesPerPosition, long[] result);
	private static final native int nCreateImageRecord(long fingerEnroll, int maxImagesPerPosition, long[] result);
	private static final native int nAddImage(long fingerEnroll, long image, int[] result);
	private static final native int nRemovePosition(long fingerEnroll, int position);
	private static final native int nChangePosition(long fingerEnroll, int oldPosition, int newPosition);
	private static final native int nGetBestImage(long fingerEnroll, int fingerPosition, long[] result);
	private static final native int nGetBestFinger(long fingerEnroll, int[] position);
	private static final native int nGetFingerCount(long fingerEnroll, int[] result);
	private static final native int nGetImageQualityThreshold(long fingerEnroll, int[] value);
	private static final native int nSetImageQualityThreshold(long fingerEnroll, int value);
	private static final native int nGetMinimumImageCount(long fingerEnroll, int[] value);
	private static final native int nSetMinimumImageCount(long fingerEnroll, int value);
}

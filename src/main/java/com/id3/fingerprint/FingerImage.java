/*
 * Wraps a native fingerprint image handle. dispose() frees it through nDispose and zeroes the
 * handle. The finalizer disposes only when the object was created as disposable. clone() has the
 * native side copy the image and wraps the copy as a new disposable object. Equality and hash both
 * come from the handle value.
 */
package com.id3.fingerprint;

/**
* Represents a fingerprint image held by the native library.
*/
public class FingerImage {

	/**
	 * With disposable false, the finalizer leaves the native image alone and only an explicit
	 * dispose() frees it.
	 */
	public FingerImage(long handle, boolean disposable) throws FingerException {
		_handle = handle;
		_disposable = disposable;
	}

    /**
     * Frees the resources used by this object.
     */  
	public void dispose() {
		nDispose(_handle);
		_handle = 0;
		_disposed=true;
	}

    /**
     * Garbage collector finalizer overrided method.
     */
	@Override
	protected void finalize( ) throws Throwable
    {
		try{
			if(_disposable)
				dispose();
	   }
	   catch(Exception e){}
	   finally{ super.finalize(); }
    }

	@Override
	public FingerImage clone()
	{
		long[] hClonedImage = new long[1];
		// nClone writes the new handle into hClonedImage[0] and returns 0 on success.
		int res = nClone(_handle, hClonedImage);

		if(res == 0)
		{
			try {
				return new FingerImage(hClonedImage[0], true);
			} catch (FingerException e) {}
		}

		// Any nonzero native result yields null rather than an exception.
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers of the same native handle count as equal, even if only one of them is
		// disposable.
		return (obj != null) && (obj.getClass() == this.getClass()) ?
				(_handle == ((FingerImage)obj)._handle) : false;
	}

	@Override
	public int hashCode() {
		// Only the low 32 bits of the handle are used, which keeps hashCode consistent with
		// equals.
		return (int)_handle;
	}

	public long getHandle() {
		return _handle;
	}

	private long _handle = 0;

	private boolean _disposed = false;
	private boolean _disposable = true;

	private static final native int nClone(long handle, long[] clonedHandle);
	private static final native int nDispose(long handle);
}

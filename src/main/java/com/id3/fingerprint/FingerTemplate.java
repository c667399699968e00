/*
 * Wraps a native fingerprint template handle. dispose() frees it through nDispose and zeroes the
 * handle, and the finalizer calls dispose() only for disposable objects. Equality and hashing use
 * the handle value, so two wrappers of one handle are equal.
 */
package com.id3.fingerprint;

/**
* Represents a fingerprint template held by the native library.
*/
public class FingerTemplate {

	/**
	 * With disposable false, the native template is freed only by an explicit dispose().
	 */
	public FingerTemplate(long handle, boolean disposable) {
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
	public boolean equals(Object obj) {
		return (obj != null) && (obj.getClass() == this.getClass()) ?
				(_handle == ((FingerTemplate)obj)._handle) : false;
	}

	@Override
	public int hashCode() {
		// The handle is truncated to its low 32 bits, which is enough to agree with equals.
		return (int)_handle;
	}

	public long getHandle() {
		return _handle;
	}

	private long _handle = 0;

	private boolean _disposed = false;
	private boolean _disposable = true;

	private static final native int nDispose(long handle);
}

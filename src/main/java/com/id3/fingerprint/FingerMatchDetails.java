/*
 * Wraps the native per-finger details of a record comparison, obtained from
 * FingerMatchResult.getFingerDetails, and reads each field through its own native call, throwing
 * FingerException on a nonzero status. The object owns its handle: dispose frees it and zeroes the
 * field, and the finalizer calls dispose if the caller did not.
 */
package com.id3.fingerprint;

public class FingerMatchDetails {

	public FingerMatchDetails(long handle){
		_handle = handle;		
	}
	
	public void dispose() {
		// After this the handle is 0, so later getters pass 0 to native code.
		nDispose(_handle);
		_handle = 0;
		_disposed = true;
	}

	@Override
	protected void finalize( ) throws Throwable
    {
		try{                            
			dispose();
        }
		catch(Exception e){}
	   finally{ super.finalize(); }
    }

	public long getHandle(){
		return _handle;
	}
	
	public int getIndexInReference() throws FingerException {
		int[] value = new int[1];
		int result = nGetIndexInReference(_handle, value);
		if (result != 0) throw new FingerException(result);	
		return value[0];
	}
	
	/**
	 * FingerMatchResult.getDetails treats -1 from this getter as an unused position and leaves
	 * that entry out.
	 */
	public int getIndexInProbe() throws FingerException {
		int[] value = new int[1];
		int result = nGetIndexInProbe(_handle, value);
		if (result != 0) throw new FingerException(result);	
		return value[0];
	}
	
	public int getScore() throws FingerException {
		int[] value = new int[1];
		int result = nGetScore(_handle, value);
		if (result != 0) throw new FingerException(result);
		return value[0];
	}	
	
	public int getSimilarityRate() throws FingerException {
		int[] value = new int[1];
		int result = nGetSimilarityRate(_handle, value);
		if (result != 0) throw new FingerException(result);	
		return value[0];
	}
	
	public int getDecision() throws FingerException {
		int[] value = new int[1];
		int result = nGetDecision(_handle, value);
		if (result != 0) throw new FingerException(result);
		return value[0];
	}

	private long _handle;
	private boolean _disposed = false;
		
	private static final native int nDispose(long handle);
	private static final native int nGetDecision(long handle, int[] value);
	private static final native int nGetIndexInProbe(long handle, int[] value);
	private static final native int nGetIndexInReference(long handle, int[] value);
	private static final native int nGetScore(long handle, int[] value);
	private static final native int nGetSimilarityRate(long handle, int[] value);
	
}

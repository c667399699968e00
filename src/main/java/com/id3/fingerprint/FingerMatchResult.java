/*
 * Wraps the native outcome of comparing two template records: an overall score, similarity rate
 * and decision, plus per-position details. Each getter is one native call, and a nonzero status
 * becomes a FingerException. The handle is owned here and freed by dispose or the finalizer;
 * equality and hashing go by the handle.
 */
package com.id3.fingerprint;

import java.util.ArrayList;

public class FingerMatchResult {
	
	public FingerMatchResult(long handle){
		_handle = handle;		
	}
	
	public void dispose() {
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
	
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == this.getClass() ?
				(_handle == ((FingerMatchResult)obj)._handle) : false;
	}
	
	@Override
	public int hashCode() {
		return (int)_handle;
	}	
	
	public long getHandle(){
		return _handle;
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
	
	public FingerMatchDetails getFingerDetails(int position) throws FingerException{
		long handle[] = new long[1];
		// Each call wraps a new native details handle, so two calls for one position give two
		// separately owned objects.
		int result = nGetFingerDetails(_handle, position, handle);
		if (result != 0) throw new FingerException(result);
		return new FingerMatchDetails(handle[0]);
	}
	
	public FingerMatchDetails[] getDetails() throws FingerException{
		ArrayList<FingerMatchDetails> detailsList = new ArrayList<FingerMatchDetails>();
		
		// Probes positions 0 through 10 and keeps those whose probe index is not -1; skipped
		// details become unreferenced and are released by their finalizers. With nothing kept the
		// result is an empty array.
		for(int i = 0;i<11;i++){
			FingerMatchDetails details = getFingerDetails(i);
			if(details.getIndexInProbe()!=-1){
				detailsList.add(details);
			}
		}
		
		return detailsList.toArray(new FingerMatchDetails[0]);
	}

	private long _handle;
	private boolean _disposed = false;
	
	private static final native int nDispose(long handle);
	private static final native int nGetDecision(long handle, int[] value);
	private static final native int nGetFingerDetails(long handle, int position, long[] detailsHandle);
	private static final native int nGetScore(long handle, int[] value);
	private static final native int nGetSimilarityRate(long handle, int[] value);

}

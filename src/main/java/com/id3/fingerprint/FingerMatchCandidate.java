/*
 * Read-only view of one search candidate around a native handle obtained from
 * FingerMatchCandidateList; each getter queries native code afresh and turns a nonzero status into
 * a FingerException. It has no dispose or finalizer, so it never frees its handle itself.
 */
package com.id3.fingerprint;

public class FingerMatchCandidate {

	public FingerMatchCandidate(long handle){
		_handle = handle;		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality uses only the handle, and hashCode keeps its low 32 bits.
		return obj != null && obj.getClass() == this.getClass() ?
				(_handle == ((FingerMatchCandidate)obj)._handle) : false;
	}
	
	@Override
	public int hashCode() {
		return (int)_handle;
	}

	public long getHandle(){
		return _handle;
	}
	
	public int getIndex() throws FingerException {
		int[] value = new int[1];
		int result = nGetIndex(_handle, value);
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

	private static final native int nGetDecision(long handle, int[] value);	
	private static final native int nGetIndex(long handle, int[] value);
	private static final native int nGetScore(long handle, int[] value);
	private static final native int nGetSimilarityRate(long handle, int[] value);

}

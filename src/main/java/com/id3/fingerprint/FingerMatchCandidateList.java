/*
 * Holds the native candidate list returned by a FingerMatch search and exposes its entries as
 * FingerMatchCandidate wrappers. The wrappers are built on the first getCandidates call, one
 * native lookup per index, and cached, so later calls and get return the same objects. dispose, or
 * the finalizer, frees the native list.
 */
package com.id3.fingerprint;

public class FingerMatchCandidateList {

	public FingerMatchCandidateList(long handle) {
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
	
	public long getHandle(){
		return _handle;
	}
	
	public int getCount() throws FingerException {
		int[] value = new int[1];
		int result = nGetCount(_handle, value);
		if (result != 0) throw new FingerException(result);	
		return value[0];
	}
	
	private FingerMatchCandidate getCandidate(int index) throws FingerException {		
		long[] handle = new long[1];
		int result = nGetCandidate(_handle, index, handle);
		if (result != 0) throw new FingerException(result);
		return new FingerMatchCandidate(handle[0]);
	}
	
	public FingerMatchCandidate[] getCandidates() throws FingerException{
		if(_candidatesArray == null){
			// The count is read once; the cached array is reused from then on and never rebuilt.
			int candidateCount = getCount();					
			_candidatesArray = new FingerMatchCandidate[candidateCount];
			for(int i = 0; i<candidateCount; i++)
			{
				_candidatesArray[i] = getCandidate(i);
			}
		}
		return _candidatesArray;
	}

	public FingerMatchCandidate get(int index) throws FingerException {
		// Builds the whole cache on first use; an index outside 0 to count minus 1 throws
		// ArrayIndexOutOfBoundsException, not FingerException.
		return getCandidates()[index];
	}
	
	private long _handle;
	private FingerMatchCandidate[] _candidatesArray = null;
	private boolean _disposed = false;
	
	private static final native int nDispose(long handle);
	private static final native int nGetCandidate(long handle, int index, long[] candidateHandle);
	private static final native int nGetCount(long handle, int[] length);

}

/*
 * Runs a native fingerprint match engine behind a long handle, comparing two templates or two
 * template records one-to-one, or searching a probe against a gallery of reference records.
 * References enter through addReference and leave through removeReference or removeAllReferences,
 * and each change is mirrored in a Java list whose positions must track the native reference
 * indices that search uses. Every native call returns a status, and a nonzero one becomes a
 * FingerException. dispose, or the finalizer, frees the engine and empties the list.
 */
package com.id3.fingerprint;

import java.util.ArrayList;

/**
* The FingerMatch represents a minutia-based fingerprint template match engine.
* The FingerMatch object is capable of matching incoming fingerprint 
* templates (probes) against the reference of fingerprint templates that 
* has been added to it.
 
*/
public class FingerMatch {

	public FingerMatch() throws FingerException{
		long[] handle_ptr = new long[1];
		int result = nInitialize(handle_ptr);
		if (result != 0) throw new FingerException(result);
		_handle = handle_ptr[0];		
	}

	/**
	 * The rotation limit is set before the handle is stored; if either native call fails the
	 * constructor throws and no object is built.
	 */
	public FingerMatch(int maxRotation) throws FingerException{
		long[] handle_ptr = new long[1];
		int result = nInitialize(handle_ptr);
		if(result == 0)
		{
			result = nSetMaximumRotation(handle_ptr[0], maxRotation);
		}
		if (result != 0) throw new FingerException(result);
		_handle = handle_ptr[0];				
	}

	public void dispose() {
		nDispose(_handle);
		_handle = 0;
		_disposed = true;
		// Clearing only drops Java references; the records themselves are not disposed here.
		_templateRecords.clear();
	}

	@Override
	protected void finalize( ) throws Throwable
    {
		// Always disposes, as there is no disposable flag here; exceptions are swallowed so
		// super.finalize still runs.
		try{                            
			dispose();
        }
		catch(Exception e){}
	   finally{ super.finalize(); }
    }
	
	public int getMaximumRotation() throws FingerException {
		int param[] = new int[1];
		int result = nGetMaximumRotation(_handle,param);
		if (result != 0) throw new FingerException(result);
		return param[0];
	}

	public void setMaximumRotation(int value) throws FingerException {
		int result = nSetMaximumRotation(_handle,value);
		if (result != 0) throw new FingerException(result);		
	}
	
    /**
     * The minimum comparison score required to be regarded as a positive identity confirmation (match).    
     */
	public int getThreshold() throws FingerException {
		int level[] = new int[1];
		int result = nGetThreshold(_handle,level);
		if (result != 0) throw new FingerException(result);
		return level[0];
	}

	public void setThreshold(int value) throws FingerException {
		int result = nSetThreshold(_handle,value);
		if (result != 0) throw new FingerException(result);		
	}
	
    /**
     * The number of processing threads to be used to execute a matching operation.
     */
	public int getUsedCores() throws FingerException {
		int level[] = new int[1];
		int result = nGetUsedCores(_handle,level);
		if (result != 0) throw new FingerException(result);
		return level[0];
	}

	public void setUsedCores(int value) throws FingerException {
		int result = nSetUsedCores(_handle,value);
		if (result != 0) throw new FingerException(result);		
	}

	public int getFingerCount() {
		// Returns the native result directly with no status check.
		return nGetFingerCount(_handle);	
	}
	
	/**
	 * Returns only the score the native call writes; no decision against the threshold is made
	 * here.
	 */
	public int compare(FingerTemplate reference, FingerTemplate probe) throws FingerException {
		int[] score = new int[1];
		int result = nCompareTemplates(_handle, reference.getHandle(), probe.getHandle(), score);
		if (result != 0) throw new FingerException(result);	
		return score[0];
	}

	/**
	 * The result wraps a new native handle that the caller owns, released by its dispose or
	 * finalizer.
	 */
	public FingerMatchResult compare(FingerTemplateRecord reference, FingerTemplateRecord probe) throws FingerException {
		long[] hMatchResult = new long[1]; 
		int result = nCompareRecords(_handle, reference.getHandle(), probe.getHandle(), hMatchResult);
		if (result != 0) throw new FingerException(result);	
		return new FingerMatchResult(hMatchResult[0]);
	}	
	
	public void addReference(FingerTemplate template) throws FingerException {
		// Wraps the single template in a new record so the engine only ever stores records; the
		// list keeps that wrapper reachable while it is a reference.
		FingerTemplateRecord templateRecord = new FingerTemplateRecord(template);
		int result = nAddReference(_handle, templateRecord.getHandle());
		if (result != 0) throw new FingerException(result);
		_templateRecords.add(templateRecord);
	}
	
	public void addReference(FingerTemplateRecord templateRecord) throws FingerException {		
		int result = nAddReference(_handle, templateRecord.getHandle());
		if (result != 0) throw new FingerException(result);
		// Added to the list only after the native add succeeds, so list positions stay aligned
		// with native reference indices.
		_templateRecords.add(templateRecord);		
	}
	
	public void removeReference(int index) throws FingerException {
		int result = nRemoveReferenceAt(_handle, index);
		if (result != 0) throw new FingerException(result);
		// Removing by position shifts later entries down by one; for example after removing index
		// 2 of five references, the former index 4 is now 3.
		_templateRecords.remove(index);
	}	

	public void removeAllReferences() throws FingerException {
		int result = nRemoveAllReferences(_handle);
		if (result != 0) throw new FingerException(result);
		_templateRecords.clear();
	}	
	
	public FingerMatchCandidateList search(FingerTemplateRecord probe, int maxCandidates) throws FingerException {
		// Negative maxCandidates is rejected before any native call; zero is passed through
		// unchanged.
		if(maxCandidates<0) throw new FingerException(FingerError.InvalidParameter);		
		long[] handle = new long[1];
		int result = nSearch(_handle, probe.getHandle(), handle, maxCandidates);
		if (result != 0) throw new FingerException(result);		
		return new FingerMatchCandidateList(handle[0]);
	}

	public FingerMatchCandidateList search(FingerTemplateRecord probe, int startIndex, int maxCandidates) throws FingerException{
		// Searches from startIndex to the end of the list; with 10 references and startIndex 3 the
		// count is 7, covering indices 3 to 9. The count comes from the Java list, so it assumes
		// every reference was added through this object.
		return search(probe, startIndex, _templateRecords.size()-startIndex, maxCandidates);
	}
	
	public FingerMatchCandidateList search(FingerTemplateRecord probe, int startIndex, int count, int maxCandidates) throws FingerException {
		if(maxCandidates<0) throw new FingerException(FingerError.InvalidParameter);		
		long[] handle = new long[1];
		int result = nSearchIndex(_handle, probe.getHandle(), startIndex, count, handle, maxCandidates);
		if (result != 0) throw new FingerException(result);		
		return new FingerMatchCandidateList(handle[0]);
	}

	public FingerMatchCandidateList search(FingerTemplateRecord probe, int[] indexArray, int maxCandidates) throws FingerException {
		if(maxCandidates<0) throw new FingerException(FingerError.InvalidParameter);		
		long[] handle = new long[1];
		// indexArray picks individual references by index and is handed to native code as is.
		int result = nSearchList(_handle, probe.getHandle(), indexArray, handle, maxCandidates);
		if (result != 0) throw new FingerException(result);		
		return new FingerMatchCandidateList(handle[0]);
	}

	/**
	 * References added through this object in insertion order; its size bounds the ranged search
	 * overload.
	 */
	ArrayList<FingerTemplateRecord> _templateRecords = new ArrayList<FingerTemplateRecord>();
	/**
	 * Package-private, so other classes in the package can read the engine handle directly.
	 */
	long _handle;
	private boolean _disposed = false;

	private static final native int nAddReference(long handle, long templateRecordHandle);
	private static final native int nCompareRecords(long handle, long referenceHandle, long probeHandle, long[] resultHandle);
	private static final native int nCompareTemplates(long handle, long referenceHandle, long probeHandle, int[] score);
	private static final native int nDispose(long handle);
	private static final native int nGetFingerCount(long handle);
	private static final native int nGetMaximumRotation(long handle, int[] value);
	private static final native int nGetThreshold(long handle, int[] value);
	private static final native int nGetUsedCores(long handle, int[] value);
	private static final native int nInitialize(long[] handle);
	private static final native int nRemoveAllReferences(long handle);
	private static final native int nRemoveReferenceAt(long handle, int index);
	private static final native int nSearch(long handle, long probeHandle, long[] resultHandle, int maxCandidates);
	private static final native int nSearchIndex(long handle, long probeHandle, int startIndex, int count, long[] resultHandle, int maxCandidates);
	private static final native int nSearchList(long handle, long probeHandle, int[] indexArray, long[] resultHandle, int maxCandidates);
	private static final native int nSetMaximumRotation(long handle, int value);
	private static final native int nSetThreshold(long handle, int value);
	private static final native int nSetUsedCores(long handle, int value);
	
	
	static{
	    // Loads the native library when the class initialises, before any native method here can
	    // run.
	    System.loadLibrary("id3Finger");
	}


}

/*
 * Wraps a natively allocated fingerprint image record behind a long handle and forwards each
 * operation to a static native method that returns an integer status; any nonzero status becomes a
 * FingerException. Alongside the native record it keeps a Java list of FingerImage wrappers, which
 * add and remove update in step with the native side. It also keeps a lazily built array copy that
 * getImages serves and every change clears. Records come from the constructors, from fromFile or
 * fromBuffer, or by wrapping an existing handle, which also wraps each native image. dispose frees
 * the native memory, and for disposable records the finalizer does too.
 */
package com.id3.fingerprint;

import java.util.ArrayList;

/**
* Represents a biometric image record.
* A biometric image record is raw biometric data, like a fingerprint image. 

*/
public class FingerImageRecord {

	/**
	 * Allocates an empty native record; the handle comes back through a one-element array because
	 * the native call returns only its status.
	 */
	public FingerImageRecord() throws FingerException{
		long[] handle_ptr = new long[1];
		int result = nInitialize(handle_ptr);
		if (result != 0) throw new FingerException(result);
		_handle = handle_ptr[0];		
	}

	/**
	 * Wraps a handle made elsewhere and builds one FingerImage per native image in index order,
	 * giving each the same disposable flag; a failure on any image throws with the earlier images
	 * already in the list.
	 */
	public FingerImageRecord(long handle, boolean disposable) throws FingerException {
		_handle = handle;
		_disposable = disposable;
		int imageCount = getImageCount();
		for(int i = 0; i<imageCount; i++){
			long[] hImage = new long[1];
			int result = nGetImage(_handle, i, hImage);
			if (result != 0) throw new FingerException(result);
			_images.add(new FingerImage(hImage[0], disposable));
		}		
	}

	/**
	 * On success the new record holds exactly the given image; if add fails, its own exception
	 * propagates from inside the if block.
	 */
	public FingerImageRecord(FingerImage image) throws FingerException {
		long[] handle_ptr = new long[1];
		int result = nInitialize(handle_ptr);
		if(result==0)
		{
			_handle = handle_ptr[0];
			add(image);
		}
		if (result != 0) throw new FingerException(result);
	}
	
    /**
     * Frees the resources used by this object.
     */  
	public void dispose() {
		// Frees the native record with flags 0 and zeroes the handle, so later calls on this
		// object pass handle 0 to native code.
		nDispose(_handle, 0);
		_handle = 0;
		_disposed=true;
	}

    /**
     * Garbage collector finalizer overrided method.
     */
	@Override
	protected void finalize( ) throws Throwable
    {
		// Drops the Java-side image references first; the native record is freed only when
		// _disposable is true, and exceptions are swallowed so super.finalize still runs.
		try{
			_imageArray = null;
			_images.clear();
			if(_disposable)
				dispose();							 
	   }
	   catch(Exception e){}
	   finally{ super.finalize(); }
    }
	
	@Override
	public FingerImageRecord clone()
	{
		// Returns a new disposable wrapper around a native copy, or null when the native clone
		// fails or wrapping its images throws.
		long[] hClonedImage = new long[1];		
		int res = nClone(_handle, hClonedImage);
		
		if(res == 0)
		{
			try {
				return new FingerImageRecord(hClonedImage[0], true);
			} catch (FingerException e) {}
		}
		
		return null;		
	}

	/**
	 * The returned record is disposable, so it owns the handle loaded from the file.
	 */
	public static FingerImageRecord fromFile(String filename, int format) throws FingerException {
		long[] handle = new long[1];
		int result = nFromFile(filename, format, handle);
		if (result != 0) throw new FingerException(result);
		return new FingerImageRecord(handle[0], true);
	}

	public static FingerImageRecord fromBuffer(byte[] data, int format) throws FingerException {
		long[] handle = new long[1];
		int result = nFromBuffer(data, format, handle);
		if (result != 0) throw new FingerException(result);
		return new FingerImageRecord(handle[0], true);
	}

	public void save(String filename, int format) throws FingerException {
		int result = nSave(_handle, format, filename);
		if (result != 0) throw new FingerException(result);
	}

	public byte[] toBuffer(int format) throws FingerException {
		byte[] data = null;
		long[] dataSize = new long[1];
		// Two-pass size query: the first call passes a null array so native code can report the
		// needed size in dataSize; on InsufficientBuffer an array of that size is made and the
		// call repeated. Any other first status skips the second pass, and 0 there returns null.
		int result = nToBuffer(_handle, format, data, dataSize);
		if (result == FingerError.InsufficientBuffer)
		{
			data = new byte[(int)dataSize[0]];
			result = nToBuffer(_handle, format, data, dataSize);
		}
		if (result != 0) throw new FingerException(result);
		return data;
	}

	public void add(FingerImage image) throws FingerException {
		// The Java list changes only after the native add succeeds, so a failure leaves both sides
		// as they were; clearing the cached array makes getImages rebuild.
		int result = nAddImage(_handle, image.getHandle());
		if (result != 0) throw new FingerException(result);
		_images.add(image);
		_imageArray = null;
	}

	public void add(FingerImageRecord imageRecord) throws FingerException {
		int result = nAddImageRecord(_handle, imageRecord.getHandle());
		if (result != 0) throw new FingerException(result);
		// The bound is the other record's native count while elements come from its Java array, so
		// the two must agree in size.
		for(int i =0; i<imageRecord.getImageCount(); i++)
		{
			FingerImage image = imageRecord.getImages()[i];
			_images.add(image);
		}
		_imageArray = null;
	}

	public void remove(FingerImage image) throws FingerException {
		int result = nRemoveImage(_handle, image.getHandle());
		if (result != 0) throw new FingerException(result);
		// ArrayList.remove(Object) drops the first element that equals the given image.
		_images.remove(image);
		_imageArray = null;
	}

	public void remove(int index) throws FingerException {
		int result = nRemoveImageAt(_handle, index);
		if (result != 0) throw new FingerException(result);
		// An int argument selects ArrayList.remove(int), removing by position, which matches the
		// native index only while the list mirrors native image order.
		_images.remove(index);
		_imageArray = null;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when both wrappers hold the same native handle, even as different Java objects.
		return (obj != null) && (obj.getClass() == this.getClass()) ?
				(_handle == ((FingerImageRecord)obj)._handle) : false;
	}

	@Override
	public int hashCode() {
		// Keeps the low 32 bits of the handle; for example handle 0x100000002 hashes to 2, and
		// equal handles always give equal hashes.
		return (int)_handle;
	}

	public int getFingerCount() {
		// Returns the native call's result directly, with no status check.
		return nGetFingerCount(_handle);
	}

	public int getImageCount() throws FingerException {
		int[] count = new int[1];
		int result = nGetImageCount(_handle, count);
		if (result != 0) throw new FingerException(result);
		return count[0];
	}

	/**
	 * The cached array itself is returned, so callers share it until the next add or remove
	 * replaces it.
	 */
	public FingerImage[] getImages() {
		if(_imageArray==null)
		{			
			_imageArray = new FingerImage[_images.size()];
			_images.toArray(_imageArray);
		}
		return _imageArray;
	}

	public int getCompressionAlgorithm() throws FingerException {
		int[] compressionAlgorithm = new int[1];
		// Both compression getters make the same native call and keep only one of its two outputs.
		float[] compressionLevel = { 0.0F};
		int result = nGetCompression(_handle, compressionAlgorithm, compressionLevel);
		if (result != 0) throw new FingerException(result);
		return compressionAlgorithm[0];
	}

	public float getCompressionLevel() throws FingerException {
		int[] compressionAlgorithm = new int[1];
		float[] compressionLevel = { 0.0F};
		int result = nGetCompression(_handle, compressionAlgorithm, compressionLevel);
		if (result != 0) throw new FingerException(result);
		return compressionLevel[0];
	}

	public void setCompression(int algorithm, float level) throws FingerException {
		int result = nSetCompression(_handle, algorithm, level);
		if (result != 0) throw new FingerException(result);
	}

	public long getHandle() {
		return _handle;
	}
	
	/**
	 * Package-private mirror of the native record's images, in the order they were added or read
	 * from native code.
	 */
	ArrayList<FingerImage> _images = new ArrayList<FingerImage>();
	/**
	 * Null means stale; getImages rebuilds it from _images.
	 */
	private FingerImage[] _imageArray;
	private long _handle = 0;

	private boolean _disposed = false;
	/**
	 * Stays true unless the handle-wrapping constructor received false, in which case the
	 * finalizer leaves the native record alone.
	 */
	private boolean _disposable = true;
	
	private static final native int nAddImage(long handle, long imageHandle);
	private static final native int nAddImageRecord(long handle, long imageRecordHandle);
	private static final native int nClone(long handle, long[] clonedHandle);
	private static final native int nDispose(long handle, int flags);
	private static final native int nFromBuffer(byte[] data, int format, long[] handle);
	private static final native int nFromFile(String filename, int format, long[] handle);
	private static final native int nGetCompression(long handle, int[] algorithm, float[] level);
	private static final native int nGetFingerCount(long handle);
	private static final native int nGetImage(long handle, int index, long[] imageHandle);
	private static final native int nGetImageCount(long handle, int[] pCount);
	private static final native int nInitialize(long[] handle);
	private static final native int nRemoveImage(long handle, long imageHandle);
	private static final native int nRemoveImageAt(long handle, int index);	
	private static final native int nSave(long handle, int format, String filename);
	private static final native int nSetCompression(long handle, int algorithm, float level);
	private static final native int nToBuffer(long handle, int format, byte[] data, long[] dataSize);

	static{
	    // Loads the native library when the class initialises, before any native method here can
	    // run.
	    System.loadLibrary("id3Finger");
	}

}

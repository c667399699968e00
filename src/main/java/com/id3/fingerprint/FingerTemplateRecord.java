/*
 * Java wrapper over a native finger template record held by a long handle in the id3Finger
 * library. Each native call returns 0 on success, and any other value is thrown as a
 * FingerException carrying that code. Alongside the handle, a Java list of FingerTemplate wrappers
 * mirrors the record. Every add or remove changes the native record first and the list only if
 * that succeeded. A cached array from getTemplates is cleared on each change, and dispose releases
 * the handle, which finalize calls only for records that own it.
 */
package com.id3.fingerprint;

import java.util.ArrayList;
import java.util.List;

public class FingerTemplateRecord {
	/**
	 * 0 before initialization and after dispose; equals and hashCode are built on it.
	 */
	private long _handle;

	/**
	 * Written only by the constructors and dispose; no method of this class reads it.
	 */
	private boolean _disposed;

	/**
	 * When false, the handle belongs to someone else and finalize leaves it alone.
	 */
	private boolean _disposable;

	/**
	 * Rebuilt lazily by getTemplates and set to null by every add or remove so a stale array is
	 * not returned.
	 */
	private FingerTemplate[] _templateArray;

	private List<FingerTemplate> _templates;

	static {
		// Loads id3Finger from java.library.path (id3Finger.dll on Windows, libid3Finger.so on Linux).
		// If it is not there, System.loadLibrary throws and class initialization fails.
		System.loadLibrary("id3Finger");
	}

	private static final native int nAddTemplate(long handle, long templateHandle);

	private static final native int nAddTemplateRecord(long handle, long templateRecordHandle);

	private static final native int nClone(long handle, long[] cloneHandle);

	private static final native int nDispose(long handle, int flags);

	private static final native int nFromBuffer(byte[] data, int format, long[] handle);

	private static final native int nFromFile(String filename, int format, long[] handle);

	private static final native int nGetFingerCount(long handle);

	private static final native int nGetTemplate(long handle, int index, long[] templateHandle);

	private static final native int nGetTemplateCount(long handle, int[] count);

	private static final native int nInitialize(long[] handle);

	private static final native int nRemoveTemplate(long handle, long templateHandle);

	private static final native int nRemoveTemplateAt(long handle, int index);

	private static final native int nSave(long handle, int format, String filename);

	private static final native int nToBuffer(long handle, int format, byte[] data, long[] dataSize);

	/**
	 * Creates an empty native record owned by this object.
	 */
	public FingerTemplateRecord() throws FingerException {
		_handle = 0L;
		_disposed = false;
		_disposable = true;
		_templateArray = null;
		_templates = new ArrayList<>();
		long[] handlePtr = new long[1];
		int result = nInitialize(handlePtr);
		if (result != 0)
			throw new FingerException(result);
		this._handle = handlePtr[0];
	}

	/**
	 * Wraps an existing handle, asking the native side for its template count and wrapping each
	 * template with the same disposable flag. If any lookup fails, the exception escapes and the
	 * partly built object is dropped.
	 */
	public FingerTemplateRecord(long handle, boolean disposable) throws FingerException {
		this._handle = 0L;
		this._disposed = false;
		this._disposable = true;
		this._templateArray = null;
		this._templates = new ArrayList<>();
		this._handle = handle;
		this._disposable = disposable;
		int count = getTemplateCount();
		for (int i = 0; i < count; i++) {
			long[] hTemplate = new long[1];
			int result = nGetTemplate(this._handle, i, hTemplate);
			if (result != 0)
				throw new FingerException(result);
			this._templates.add(new FingerTemplate(hTemplate[0], disposable));
		}
	}

	/**
	 * A failure inside add propagates too, after the native record has already been created.
	 */
	public FingerTemplateRecord(FingerTemplate template) throws FingerException {
		this._handle = 0L;
		this._disposed = false;
		this._disposable = true;
		this._templateArray = null;
		this._templates = new ArrayList<>();
		long[] handlePtr = new long[1];
		int result = nInitialize(handlePtr);
		if (result == 0) {
			this._handle = handlePtr[0];
			add(template);
		}
		if (result != 0)
			throw new FingerException(result);
	}

	/**
	 * Nothing stops a second call, which would pass handle 0 to nDispose.
	 */
	public void dispose() {
		nDispose(this._handle, 0);
		this._handle = 0L;
		this._disposed = true;
	}

	/**
	 * Exceptions from dispose are dropped so that super.finalize still runs.
	 */
	protected void finalize() throws Throwable {
		try {
			this._templateArray = null;
			this._templates.clear();
			if (this._disposable)
				dispose();
		} catch (Exception exception) {
		} finally {
			super.finalize();
		}
	}

	public long getHandle() {
		return this._handle;
	}

	/**
	 * Returns null instead of throwing when either the native clone or the wrapping fails; a
	 * successful clone owns its handle.
	 */
	public FingerTemplateRecord clone() {
		long[] hClone = new long[1];
		int result = nClone(this._handle, hClone);
		if (result == 0)
			try {
				return new FingerTemplateRecord(hClone[0], true);
			} catch (FingerException ce) {
				return null;
			}
		return null;
	}

	/**
	 * The returned record owns its handle and releases it on finalize.
	 */
	public static FingerTemplateRecord fromFile(String filename, int format) throws FingerException {
		long[] handle = new long[1];
		int result = nFromFile(filename, format, handle);
		if (result != 0)
			throw new FingerException(result);
		return new FingerTemplateRecord(handle[0], true);
	}

	public static FingerTemplateRecord fromBuffer(byte[] data, int format) throws FingerException {
		long[] handle = new long[1];
		int result = nFromBuffer(data, format, handle);
		if (result != 0)
			throw new FingerException(result);
		return new FingerTemplateRecord(handle[0], true);
	}

	public void save(String filename, int format) throws FingerException {
		int result = nSave(this._handle, format, filename);
		if (result != 0)
			throw new FingerException(result);
	}

	public byte[] toBuffer(int format) throws FingerException {
		byte[] data = null;
		long[] dataSize = new long[1];
		// The first call passes no buffer. If it returns FingerError.InsufficientBuffer, an array of the size written to
		// dataSize is allocated and the call is repeated.
		int result = nToBuffer(this._handle, format, data, dataSize);
		if (result == FingerError.InsufficientBuffer) {
			// For example, a reported size of 512 allocates 512 bytes; the long size is narrowed
			// to int here.
			data = new byte[(int) dataSize[0]];
			result = nToBuffer(this._handle, format, data, dataSize);
		}
		if (result != 0)
			throw new FingerException(result);
		// If the first call returns 0, no buffer was allocated and null comes back.
		return data;
	}

	public void add(FingerTemplate template) throws FingerException {
		int result = nAddTemplate(this._handle, template.getHandle());
		if (result != 0)
			throw new FingerException(result);
		this._templates.add(template);
		this._templateArray = null;
	}

	/**
	 * The loop queries the other record's native count each pass and indexes its Java array, so
	 * the two must agree or indexing fails. The same FingerTemplate objects end up listed in both
	 * records.
	 */
	public void add(FingerTemplateRecord templateRecord) throws FingerException {
		int result = nAddTemplateRecord(this._handle, templateRecord.getHandle());
		if (result != 0)
			throw new FingerException(result);
		for (int i = 0; i < templateRecord.getTemplateCount(); i++) {
			FingerTemplate template = templateRecord.getTemplates()[i];
			this._templates.add(template);
		}
		this._templateArray = null;
	}

	public void remove(FingerTemplate template) throws FingerException {
		int result = nRemoveTemplate(this._handle, template.getHandle());
		if (result != 0)
			throw new FingerException(result);
		this._templates.remove(template);
		this._templateArray = null;
	}

	/**
	 * The int argument selects List.remove(int), removing by position rather than by object.
	 */
	public void remove(int index) throws FingerException {
		int result = nRemoveTemplateAt(this._handle, index);
		if (result != 0)
			throw new FingerException(result);
		this._templates.remove(index);
		this._templateArray = null;
	}

	public boolean equals(Object obj) {
		// Two wrappers over one handle are equal; disposed records all hold 0 and so compare equal
		// to each other.
		return (obj != null && obj.getClass() == getClass() && this._handle == ((FingerTemplateRecord) obj)._handle);
	}

	public int hashCode() {
		// Keeps only the low 32 bits of the 64-bit handle.
		return (int) this._handle;
	}

	public int getFingerCount() {
		// The native value is returned as is, with no error check.
		return nGetFingerCount(this._handle);
	}

	public int getTemplateCount() throws FingerException {
		int[] count = new int[1];
		int result = nGetTemplateCount(this._handle, count);
		if (result != 0)
			throw new FingerException(result);
		return count[0];
	}

	/**
	 * The same array is returned until the next change, so writes by a caller alter the cache.
	 */
	public FingerTemplate[] getTemplates() {
		if (this._templateArray == null) {
			this._templateArray = new FingerTemplate[this._templates.size()];
			this._templates.toArray(this._templateArray);
		}
		return this._templateArray;
	}
}

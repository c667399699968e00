/*
 * Holds a user's fingerprint templates as raw byte arrays.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's fingerprint templates, per finger.
 */
public class UserFingerPintBean {

	/**
	 * Starts as an empty list, not null, so templates can be added at once; setTemplates replaces
	 * the list itself.
	 */
	private List<byte[]> templates = new ArrayList<byte[]>();

	/** One finger minutiae record (ISO/IEC 19794-2) per finger; each record names its finger. */
	public List<byte[]> getTemplates() {
		return templates;
	}

	public void setTemplates(List<byte[]> templates) {
		this.templates = templates;
	}
}

/*
 * A plain data holder with no logic: callers fill one instance per row through the setters and
 * read the pid and the aid text back through the getters.
 */
package com.android.model;

/**
 * Holds one ancillary aid of the ancillary_aids table.
 */
public class AncillaryAidsDetails {
	int pid;
	int uid;
	String ancillaryaids;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAncillaryaids() {
		return ancillaryaids;
	}

	public void setAncillaryaids(String ancillaryaids) {
		this.ancillaryaids = ancillaryaids;
	}
}

/*
 * A plain data holder that serves two tables. Category and subcategory are public, so code may
 * read them directly as well as through the getters.
 */
package com.android.model;

/**
 * Holds one surgery, or one allergy (then the date holds the reaction and the notes the
 * treatment).
 */
public class Surgeries {
	int pid;
	int uid;
	public String category;
	public String subcategory;
	/**
	 * For an allergy this holds the reaction, not a date, so its text need not look like a date at
	 * all.
	 */
	String date;
	String notes;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}

/*
 * Both values are fixed by the constructor, since the class offers getters only and no setters.
 */
package com.android.model;

/**
 * One row of the main screen's slide menu: its icon and its title.
 */
public class RowItemMenu {
	int imageId;
	String title;

	public RowItemMenu(int imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public int getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
}

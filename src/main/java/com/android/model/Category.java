/*
 * Wraps a single name string; one instance stands for one row of either category table, with no id
 * or owner field.
 */
package com.android.model;

/**
 * Holds one category name of the surgery and allergy category tables.
 */
public class Category {
	String category_name;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}

/*
 * Has no accessors: every field is public and stays null until the reader fills it; photo holds
 * raw image bytes.
 */
package com.android.model;

/**
 * The logged-in user's profile as read from the login table; the main screen reads the fields
 * directly.
 */
public class PatientInfoDetails {
	public String name;
	public String dob;
	public String gender;
	public String bloodgroup;
	public byte[] photo;
}

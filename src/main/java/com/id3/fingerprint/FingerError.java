package com.id3.fingerprint;

/**
 * Defines various common error values
 */
public class FingerError {
	/**
	 * Default constructor
	 */
	public FingerError() {
	}

	/**
	 * Success
	 */
	public static final int Success = 0;

	/**
	 * No license was found.
	 */
	public static final int LicenseNotFound = -1;

	/**
	 * License is not valid or a required module is not licensed.
	 */
	public static final int InvalidLicense = -2;

	/**
	 * The license has expired.
	 */
	public static final int LicenseExpired = -3;

	/**
	 * General licensing error. License protection tools may not be installed correctly.
	 */
	public static final int LicensingError = -4;

	/**
	 * Maximum number of fingers reached.
	 */
	public static final int MaxFingers = -5;

	/**
	 * Maximum number of users reached.
	 */
	public static final int MaxUsers = -6;

	/**
	 * Invalid handle.
	 */
	public static final int InvalidHandle = -10;

	/**
	 * Invalid parameter.
	 */
	public static final int InvalidParameter = -11;

	/**
	 * Invalid format.
	 */
	public static final int InvalidFormat = -12;

	/**
	 * Insufficient buffer.
	 */
	public static final int InsufficientBuffer = -13;

	/**
	 * A required library could not be found.
	 */
	public static final int LibraryNotFound = -14;

	/**
	 * The maximum number of representations of a single finger has been reached.
	 */
	public static final int FormatLimitation = -20;

	/**
	 * The finger record object is empty.
	 */
	public static final int EmptyRecord = -21;

	/**
	 * No device available for the current capture mode.
	 */
	public static final int NoDevice = -30;

	/**
	 * An attempt was made to end a non-existent transaction.
	 */
	public static final int CardNotTransacted = -1003;

	/**
	 * The smart card has been removed, so that further communication is not possible.
	 */
	public static final int CardRemoved = -1002;

	/**
	 * The smart card cannot be accessed because of other connections outstanding
	 */
	public static final int CardSharingViolation = -1004;

	/**
	 * Generic smart card error.
	 */
	public static final int CardStatusError = -1000;

	/**
	 * An internal error has been detected, but the source is unknown.
	 */
	public static final int CardUnkwownError = -1001;

	/**
	 * Data integrity check failed.
	 */
	public static final int DataIntegrityCheckFailed = -3000;
}

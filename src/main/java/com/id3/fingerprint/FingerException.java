/*
 * Carries a native status code from the id3Finger wrappers and maps it to a fixed English message.
 * Every constructor fills a per-instance map from FingerError codes to text. getMessage then looks
 * up the stored code in that map.
 */
package com.id3.fingerprint;

import java.util.HashMap;
import java.util.Map;

public class FingerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the code at its default 0, so getMessage returns "No error".
	 */
	public FingerException() {
		init();
	}

	/**
	 * The map is an instance field, so this table is rebuilt for every exception object created.
	 */
	private void init() {
		_errorMessages.put(FingerError.Success, "No error");
		_errorMessages.put(FingerError.LicenseNotFound, "No license was found.");
		_errorMessages.put(FingerError.InvalidLicense, "License is not valid or a required module is not licensed.");
		_errorMessages.put(FingerError.LicenseExpired, "The license has expired.");
		_errorMessages.put(FingerError.LicensingError, "General licensing error. License protection tools may not be installed correctly.");
		_errorMessages.put(FingerError.MaxFingers, "Maximum number of fingers reached.");
		_errorMessages.put(FingerError.MaxUsers, "Maximum number of users reached.");
		_errorMessages.put(FingerError.InvalidHandle, "Invalid handle.");
		_errorMessages.put(FingerError.InvalidParameter, "Invalid parameter.");
		_errorMessages.put(FingerError.InvalidFormat, "Invalid format.");
		_errorMessages.put(FingerError.InsufficientBuffer, "Insufficient buffer.");
		_errorMessages.put(FingerError.LibraryNotFound, "A required library could not be found.");
		_errorMessages.put(FingerError.FormatLimitation, "The maximum number of representations of a single finger has been reached.");
		_errorMessages.put(FingerError.EmptyRecord, "The finger record object is empty.");
		_errorMessages.put(FingerError.NoDevice, "No device available for the current capture mode.");
		_errorMessages.put(FingerError.CardNotTransacted, "An attempt was made to end a non-existent transaction.");
		_errorMessages.put(FingerError.CardRemoved, "The smart card has been removed, so that further communication is not possible.");
		_errorMessages.put(FingerError.CardSharingViolation, "The smart card cannot be accessed because of other connections outstanding.");
		_errorMessages.put(FingerError.CardStatusError, "The smart card has returned an error.");
		_errorMessages.put(FingerError.CardUnkwownError, "An internal error has been detected, but the source is unknown.");
		_errorMessages.put(FingerError.DataIntegrityCheckFailed, "Data integrity check failed.");
	}

	public FingerException(int errorCode) {
		init();
		// Any int is accepted and stored as given, even when it has no entry in the map.
		_errorCode = errorCode;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getMessage() {
		// Looks up the stored code; a code absent from the map, such as a positive value, yields
		// null. No detail message is passed to the superclass, so this override is the only source
		// of message text.
		return	_errorMessages.get(_errorCode);
	}

	private int _errorCode;
	/**
	 * The field initializer runs before either constructor body, so the map exists by the time
	 * init fills it.
	 */
	private Map<Integer, String> _errorMessages = new HashMap<Integer, String>();
}

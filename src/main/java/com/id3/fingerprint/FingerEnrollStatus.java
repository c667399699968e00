package com.id3.fingerprint;

/**
 * Defines the possible statuses returned by the FingerEnroll.addImage method.
 */
public class FingerEnrollStatus {
	/**
	 * Default constructor
	 */
	public FingerEnrollStatus() {
	}

	/**
	 * User has not provided enough valid images of the same finger
	 */
	public static final int InProgress = 0;

	/**
	 * A different finger was placed on the scanner during a Finger.Verify(Finger, FingerEnroll) operation. 
	 * Invalid responses include successful enrollment, NonMatch value, and other error values.
	 */
	public static final int WrongFinger = 1;

	/**
	 * Could not determine the position of the finger. 
	 * Enrollment stopped.
	 */
	public static final int UnknownFinger = 2;

	/**
	 * Provided image did not match enrolled images of the same finger. 
	 * Enrollment stopped.
	 */
	public static final int NonMatch = 3;

	/**
	 * The minimum number of valid, stereotype-quality images of a finger was provided.
	 * This does not necessarily mean that the images match. 
	 * Matching must be done independently of enrollment.
	 */
	public static final int Completed = 4;

	/**
	 *  Enrollment Failed.
	 */
	public static final int Failed = 5;
}

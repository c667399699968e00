/*
 * Gathers fixed values for the card middleware: user-facing fingerprint sensor messages, titles
 * for PIV data objects, and hex-text codes for algorithms, key references, PIN kinds and tags. It
 * also holds raw byte arrays and integer arrays. Every field of an interface is implicitly public
 * static final, so any class can read these without an instance, and a class that implements the
 * interface sees them unqualified. Several values appear twice in different forms, as hex text and
 * as bytes or as repeated literals, so a change to one must be mirrored in the other.
 */
package com.dalvoria.middleware.cardreader.constants;

public interface UcmsMiddlewareConstants {
	// Sensor Constants
	public static final String CaptureStopped = "Capture stopped.";
	/**
	 * Each sensor message is exact display text, so any code that compares against it must match
	 * punctuation too; CaptureStopped ends with a period while these do not.
	 */
	public static final String FingerPlaced = "Finger placed";
	public static final String FingerLifted = "A part of the finger is lifted";
	public static final String FingerRemoved = "Finger removed";
	public static final String PressFingerHarder = "Press finger harder";
	public static final String PlaceFinger = "Place finger";
	public static final String FingerDownBorder = "Finger significantly displaced to the down border";
	public static final String FingerLeftBorder = "Finger goes out on the left border";
	public static final String FingerTopBorder = "Finger goes out on the top border";
	public static final String FingerRightBorder = "Finger goes out on the right border";
	public static final String ImageSmall = "The captured image is too small";
	public static final String PoorQuality = "The captured image is of poor quality";
	public static final String WrongHand = "Wrong hand";
	public static final String FewerFinger = "Fewer fingers detected";
	public static final String TooManyFinger = "Too many fingers detected";
	public static final String DirtySensor = "The sensor surface is dirty, or more than one finger is detected";
	public static final String RollingTooShort = "Rolling time is too short";
	public static final String FingerShifted = "The rolling finger is shifted";
	public static final String RollingFast = "Rolling speed is too fast";
	public static final String RollFinger = "Roll your finger";
	public static final String SwipeTooFast = "The finger swipe was too fast";
	public static final String SwipeTooSkewed = "The finger swipe was too skewed";
	public static final String SwipeTooSlow = "The finger swipe was too slow";
	public static final String InapSpeed = "The finger was swiped with inapropriate speed";
	public static final String RemoveFinger = "Remove finger";
	// Custom PIV Constants
	public static final String ID5FC101 = "X.509 Certificate for Card Authentication";
	public static final String ID5FC102 = "Card Holder Unique Identifier (CHUID)";
	public static final String ID5FC103 = "Card Holder Fingerprints";
	public static final String ID5FC105 = "X.509 Certificate for PIV Authentication";
	public static final String ID5FC106 = "Security Object";
	public static final String ID5FC107 = "Card Capabilities Container";
	public static final String ID5FC108 = "Card Holder Facial Image";
	public static final String ID5FC109 = "Printed Information";
	public static final String ID5FC10A = "X.509 Certificate for Digital Signature";
	public static final String ID5FC10B = "X.509 Certificate for Key management";
	public static final String ID5FC10C = "Key History Object";
	/**
	 * The retired key-management titles count up with the hex suffix: 0x10D is number 1, and 0x120
	 * - 0x10D = 19, plus one, gives number 20 for ID5FC120.
	 */
	public static final String ID5FC10D = "Retired X.509 Certificates for Key Management 1";
	public static final String ID5FC10E = "Retired X.509 Certificates for Key Management 2";
	public static final String ID5FC10F = "Retired X.509 Certificates for Key Management 3";
	public static final String ID5FC110 = "Retired X.509 Certificates for Key Management 4";
	public static final String ID5FC111 = "Retired X.509 Certificates for Key Management 5";
	public static final String ID5FC112 = "Retired X.509 Certificates for Key Management 6";
	public static final String ID5FC113 = "Retired X.509 Certificates for Key Management 7";
	public static final String ID5FC114 = "Retired X.509 Certificates for Key Management 8";
	public static final String ID5FC115 = "Retired X.509 Certificates for Key Management 9";
	public static final String ID5FC116 = "Retired X.509 Certificates for Key Management 10";
	public static final String ID5FC117 = "Retired X.509 Certificates for Key Management 11";
	public static final String ID5FC118 = "Retired X.509 Certificates for Key Management 12";
	public static final String ID5FC119 = "Retired X.509 Certificates for Key Management 13";
	public static final String ID5FC11A = "Retired X.509 Certificates for Key Management 14";
	public static final String ID5FC11B = "Retired X.509 Certificates for Key Management 15";
	public static final String ID5FC11C = "Retired X.509 Certificates for Key Management 16";
	public static final String ID5FC11D = "Retired X.509 Certificates for Key Management 17";
	public static final String ID5FC11E = "Retired X.509 Certificates for Key Management 18";
	public static final String ID5FC11F = "Retired X.509 Certificates for Key Management 19";
	public static final String ID5FC120 = "Retired X.509 Certificates for Key Management 20";
	public static final String ID5FC121 = "Iris Image container";
	public static final String ID7E = "Discovery Object";
	/**
	 * These container identifiers are four-character text, not numbers, so any leading digit and
	 * letter case are kept exactly as written.
	 */
	public static final String chuidContId = "3000";
	public static final String printedContId = "3001";
	public static final String facialContId = "6030";
	public static final String fingerContId = "6010";
	public static final int certficateLength = 2000;
	// Key Alogorithm
	public static final String TripleDESECB = "03";
	/**
	 * Algorithm codes are two hex digits as text, and the same digits form the second byte of
	 * TAG9B03 and TAG9B08 below: TripleDESECB "03" goes with TAG9B03 and AES128ECB "08" with
	 * TAG9B08.
	 */
	public static final String AES128ECB = "08";
	// Key_Reference
	public static final String pivAuthentication9A = "9A";
	/**
	 * The four key references are uppercase hex text here and single bytes in piv_auth, card_digi,
	 * key_manage and card_auth near the end; "9A" and 0x9A are the same reference, so both forms
	 * must change together.
	 */
	public static final String cardAuthentication9E = "9E";
	public static final String digSignature9C = "9C";
	public static final String keyManagement9D = "9D";
	// Certificate VALUES
	// ExtendedKey Certificate
	public static final String ClientAuthentication = "Client Authentication (1.3.6.1.5.5.7.3.2)";
	/**
	 * These strings pair a display name with a dotted identifier in parentheses; matching needs
	 * the exact text, including the missing space before the parenthesis in PIVContentSigning.
	 */
	public static final String PIVContentSigning = "PIV Content Signing(2.16.840.1.101.3.6.7)";
	public static final String AnyPurpose = "Any Purpose (2.5.29.37.0)";
	public static final String SmartCardLogon = "Smart Card Logon (1.3.6.1.4.1.311.20.2.2)";
	public static final String SecureEmail = "Secure Email (1.3.6.1.5.5.7.3.4)";
	// kEYUSAGE
	public static final String digitalSignature = "digitalSignature";
	public static final String keyAgreement = "keyAgreement";
	public static final String nonRepudiation = "nonRepudiation";
	public static final String keyEncipherment = "keyEncipherment";
	public static final String dataEncipherment = "dataEncipherment";
	/**
	 * The key usage names are camel case, so cRLSign keeps its lower-case c and a case-sensitive
	 * comparison must use it as written.
	 */
	public static final String cRLSign = "cRLSign";
	public static final String keyCertSign = "keyCertSign";
	public static final String encipherOnly = "encipherOnly";
	public static final String decipherOnly = "decipherOnly";
	/**
	 * These four fields are hex text, two characters per byte, so SHA256 is 18 characters, or 9
	 * bytes, and SHA1 is 10 characters, or 5 bytes. SHA256 and SHA512 differ only in their last
	 * byte, and both reappear word for word in SHAAlgo.
	 */
	public static final String principalName = "2b060104018237140203";
	public static final String SHA512 = "608648016503040203";
	public static final String SHA256 = "608648016503040201";
	public static final String SHA1 = "2b0e03021a";
	/**
	 * The PIN kinds are single uppercase letters, so comparisons are exact and case-sensitive.
	 */
	public static final String GLOBAL_PIN = "G";
	public static final String LOCAL_PIN = "L";
	public static final String PUK_PIN = "P";
	public static final String SO_PIN = "S";
	public static final String BIO = "B";
	// DGI_TAG
	public static final String NAMETAG = "01";
	/**
	 * DGI tags are two-digit text, so any comparison or concatenation must keep the leading zero,
	 * as in "02" rather than "2".
	 */
	public static final String EMPLOYEETAG = "02";
	public static final String EXPDTTAG = "04";
	public static final String AGENCYCARDTAG = "05";
	public static final String ISSUERTAG = "06";
	public static final String ORG1TAG = "07";
	public static final String ORG2TAG = "08";
	/**
	 * These are plain algorithm labels, kept apart from the hex SHA fields above, which hold the
	 * same names as encoded text.
	 */
	public static final String algoTypeSHA256 = "SHA256";
	public static final String algoTypeSHA512 = "SHA512";
	public static final String algoTypeSHA1 = "SHA1";
	// Card_Status
	public static final String CARDUNLOCK = "6283";
	// CARD TAG SIZE
	public static final int facialImageLength = 12704;
	public static final int FACIAL_IMAGE_CREATOR_LENGTH = 17;
	// PAD TAG Bytes
	public static final byte[] ZERO_CARD_PAD = new byte[8];
	/**
	 * Java fills a new array with zeros, so IV_AES is 16 zero bytes and ZERO_CARD_PAD above is 8.
	 * The final keyword fixes only the reference, so writing into any of these arrays changes it
	 * for every user in the process.
	 */
	public static final byte[] IV_AES = new byte[16];
	/**
	 * PINPAD is seven bytes: 0x80 followed by six zeros.
	 */
	public static final byte[] PINPAD = { (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * DER_ENC_KEY and DER_MAC_KEY are 16 bytes each and differ only at index 1, which is 0x82 in
	 * one and 0x01 in the other.
	 */
	public static final byte[] DER_ENC_KEY = { 1, (byte) 0x82, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] DER_MAC_KEY = { 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final byte[] TAG9B03 = { (byte) 0x9B, 0x03 };
	public static final byte[] TAG9B08 = { (byte) 0x9B, 0x08 };
	// Algorithm
	public static final String[] SHAWithRSASIG = { "2a864886f70d01010d", "2a864886f70d01010b", "2a864886f70d010101" };
	/**
	 * SHAAlgo holds at index 0 the same text as SHA256 and at index 1 the same text as SHA512, so
	 * reordering either breaks any code that reads these positions.
	 */
	public static final String[] SHAAlgo = { "608648016503040201", "608648016503040203" };
	/**
	 * Each RSA size is a one-element byte array, not a bare byte, so callers can pass it where a
	 * byte array is expected.
	 */
	public static final byte[] RSA_2048 = { 0x07 };
	public static final byte[] RSA_1024 = { 0x06 };
	public static final int[] sha512WithRSAEncryption_data = { 1, 2, 840, 113549, 1, 1, 13 };
	public static final int[] Extension_request_data = { 1, 2, 840, 113549, 1, 9, 14 };
	public static final int[] KeyUsage_data = { 2, 5, 29, 15 };
	public static final int[] os_version_data = { 1, 3, 6, 1, 4, 1, 311, 13, 2, 3 };
	public static final int[] emailAddress_data = { 1, 2, 840, 113549, 1, 9, 1 };
	public static final int[] certificateTemplate_data = { 1, 3, 6, 1, 4, 1, 311, 21, 7 };
	public static final int[] requestClient_Info_data = { 1, 3, 6, 1, 4, 1, 311, 21, 20 };
	public static final int[] enrolmentCSP_data = { 1, 3, 6, 1, 4, 1, 311, 13, 2, 2 };
	public static final int[] subject_altinfo_data = { 2, 5, 29, 17 };
	public static final int[] fascn_data = { 2, 16, 840, 1, 101, 3, 6, 6 };
	public static final int[] upn_data = { 1, 3, 6, 1, 4, 1, 311, 20, 2, 3 };
	// Biometric
	public static final String rightThumb = "05";
	/**
	 * Right-hand codes rise by 4 from 05 through 09, 0D and 11 to 15, and each left-hand code is
	 * its right-hand counterpart plus one; middle, for example, goes 0D to 0E. noInformationGiven
	 * "00" lies outside both runs.
	 */
	public static final String rightIndex = "09";
	public static final String rightMiddle = "0D";
	public static final String rightRing = "11";
	public static final String rightLittle = "15";
	public static final String leftThumb = "06";
	public static final String leftIndex = "0A";
	public static final String leftMiddle = "0E";
	public static final String leftRing = "12";
	public static final String leftLittle = "16";
	public static final String noInformationGiven = "00";
	// SCP KEY SET
	public static final byte[] SCP03 = { 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x81, (byte) 0xEF, 0x6F, 0x02, 0x04, 0x03,
			0x15 };
	/**
	 * SCP01 is 9 bytes and SCP03 above is 12, so code must take the length from the array and not
	 * assume a fixed size.
	 */
	public static final byte[] SCP01 = { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xFC, 0x6B, 0x04, 0x01, 0x05 };
	/**
	 * These one-byte arrays are the byte forms of the key reference strings above; piv_auth holds
	 * 0x9A, matching pivAuthentication9A "9A".
	 */
	public static final byte[] piv_auth = { (byte) 0x9A };
	public static final byte[] card_digi = { (byte) 0x9C };
	public static final byte[] key_manage = { (byte) 0x9D };
	public static final byte[] card_auth = { (byte) 0x9E };
	/**
	 * subImpType starts as one zero byte, and because the array is shared, any code that writes
	 * into it changes it for all readers.
	 */
	public static final byte[] subImpType = new byte[1];
}

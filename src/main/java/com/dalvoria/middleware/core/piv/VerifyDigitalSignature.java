/*
 * Maps a signature algorithm identifier given as hex to a JCA RSA signature name and checks a
 * signature over the given bytes with the given public key. Unknown identifiers and provider
 * errors become MiddleWareException, and a signature that simply does not match returns false.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Checks the issuer signature of a signed card object.
 */
public class VerifyDigitalSignature {

	/**
	 * Verifies an RSA signature (PKCS #1 v1.5) over signedData. algoOid is the signature algorithm's identifier as
	 * hex: sha512WithRSAEncryption (2a864886f70d01010d), sha256WithRSAEncryption (2a864886f70d01010b), or
	 * rsaEncryption (2a864886f70d010101), which names no digest and is taken with SHA-256, the digest of PIV
	 * signed objects.
	 * 
	 * @return true when the signature verifies
	 * @throws MiddleWareException
	 *             for another algorithm, or a key or signature that cannot be used
	 */
	public boolean VerifySignature(byte[] signedData, byte[] signature, PublicKey publicKey, String algoOid)
			throws MiddleWareException {
		String algorithm;
		// The comparison ignores case, so upper- or lower-case hex both match; a null algoOid
		// matches nothing and ends in the exception below.
		if ("2a864886f70d01010d".equalsIgnoreCase(algoOid))
			algorithm = "SHA512withRSA";
		else if ("2a864886f70d01010b".equalsIgnoreCase(algoOid) || "2a864886f70d010101".equalsIgnoreCase(algoOid))
			algorithm = "SHA256withRSA";
		else
			throw new MiddleWareException("Unknown signature algorithm: " + algoOid);
		// Any GeneralSecurityException (an unavailable algorithm, an unusable key or a malformed
		// signature) is rethrown with its message.
		try {
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(publicKey);
			verifier.update(signedData);
			// A well-formed signature that does not match returns false rather than throwing.
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("Signature verification failed: " + e.getMessage());
		}
	}
}

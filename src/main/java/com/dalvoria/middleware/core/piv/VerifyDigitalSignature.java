package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.PublicKey;

/**
 * Checks the issuer signature of a signed card object.
 */
public class VerifyDigitalSignature {

	public boolean VerifySignature(byte[] signedData, byte[] signature, PublicKey publicKey, String algoOid)
			throws MiddleWareException {
		throw new MiddleWareException("Signature verification is not available yet");
	}
}

/*
 * Produces an RSA signature using SHA-1, SHA-256 or SHA-512, chosen by a case-insensitive match of
 * algoType against three constants. Each checked JCA exception is turned into a
 * MiddleWareException, and the result is printed in hex.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class GenDigitalSignature {

	CommonUtil util = new CommonUtil();

	
	/**
	 * Signs input_data with privatekey and returns the raw signature bytes; a key or signing error is thrown.
	 */
	public byte[] GenSignature(byte[] input_data, PrivateKey privatekey, String algoType) throws MiddleWareException {
		byte[] signature = null;
		Signature sig = null;
		String algo = null;
		// An algoType that matches none of the constants leaves algo null, which
		// Signature.getInstance rejects with NullPointerException rather than MiddleWareException.
		if (algoType.equalsIgnoreCase(UcmsMiddlewareConstants.algoTypeSHA256))
			algo = "SHA256withRSA";
		else if (algoType.equalsIgnoreCase(UcmsMiddlewareConstants.algoTypeSHA512))
			algo = "SHA512withRSA";
		else if (algoType.equalsIgnoreCase(UcmsMiddlewareConstants.algoTypeSHA1))
			algo = "SHA1withRSA";

		try {
			sig = Signature.getInstance(algo);
		} catch (NoSuchAlgorithmException e) {
			throw new MiddleWareException(e.getMessage());
		}
		try {
			sig.initSign(privatekey,null);
		} catch (InvalidKeyException e) {
			throw new MiddleWareException(e.getMessage());
		}

		try {
			sig.update(input_data);
		} catch (SignatureException e) {
			throw new MiddleWareException(e.getMessage());
		}

		try {
			signature = sig.sign();
		} catch (SignatureException e) {

			throw new MiddleWareException(e.getMessage());
		}
		System.out.println("Signature Result: " + util.arrayToHex(signature));
		return signature;

	}

}

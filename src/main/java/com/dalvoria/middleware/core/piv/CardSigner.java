/*
 * Bouncy Castle writes the bytes to be signed into the output stream and then calls getSignature;
 * only then is the card asked to sign. The buffer is never reset, so one instance serves one
 * signature. The modulus length fixed at construction decides both the size of the padded block
 * and the algorithm byte.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * A ContentSigner whose private key stays on the card: sha512WithRSAEncryption, as UcmsMiddlewareConstants names
 * it. The SHA-512 digest of what is written to it goes into a DigestInfo, padded as PKCS#1 v1.5 (block type 01) to
 * the length of the modulus, and the card signs the block with the key of a container by GENERAL AUTHENTICATE
 * (SP 800-73-4):
 * 
 * <pre>
 * 00 87 algorithm keyReference Lc 7C L { 82 00, 81 L block }  -&gt;  7C L { 82 L signature }
 * </pre>
 * 
 * The algorithm is 07 (RSA_2048) for a 2048-bit key, else 06 (RSA_1024). The card asks for the PIN verified
 * first. A refusal comes out of getSignature as a RuntimeOperatorException whose cause is a MiddleWareException.
 */
public class CardSigner implements ContentSigner {

	private CardData cardData = new CardData();
	private final CardChannel channel;
	private final int keyReference;
	private final int length;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	/** Signs with the key of keyReference, whose public key is key. */
	public CardSigner(CardChannel channel, int keyReference, RSAPublicKey key) {
		this.channel = channel;
		this.keyReference = keyReference;
		// Rounded up to whole bytes: a 2048-bit modulus gives (2048 + 7) / 8 = 256, and a 1024-bit
		// one gives 128.
		length = (key.getModulus().bitLength() + 7) / 8;
	}

	public AlgorithmIdentifier getAlgorithmIdentifier() {
		// Must name the same hash that getSignature uses, or the request's signature will not
		// verify.
		return new AlgorithmIdentifier(
				new ASN1ObjectIdentifier(PivCertificates.oid(UcmsMiddlewareConstants.sha512WithRSAEncryption_data)),
				DERNull.INSTANCE);
	}

	public OutputStream getOutputStream() {
		return data;
	}

	public byte[] getSignature() {
		try {
			AlgorithmIdentifier sha512 = new AlgorithmIdentifier(PivCertificates.hashOid(UcmsMiddlewareConstants.algoTypeSHA512),
					DERNull.INSTANCE);
			byte[] digestInfo = new DigestInfo(sha512, MessageDigest.getInstance(sha512.getAlgorithm().getId())
					.digest(data.toByteArray())).getEncoded(ASN1Encoding.DER);
			// With SHA-512 the DigestInfo is 83 bytes. A 256-byte block is therefore 00 01, then
			// 170 bytes of FF, then 00 and the DigestInfo; a 128-byte block has 42 bytes of FF.
			byte[] block = new byte[length];
			Arrays.fill(block, (byte) 0xFF);
			block[0] = 0x00;
			block[1] = 0x01;
			block[length - digestInfo.length - 1] = 0x00;
			System.arraycopy(digestInfo, 0, block, length - digestInfo.length, digestInfo.length);
			// For 2048 bits this gives 7C 82 01 06 { 82 00, 81 82 01 00 block }, 266 bytes in all.
			// That is above 255, so CommandAPDU sends an extended command.
			byte[] command = cardData.tlv(0x7C, new byte[] { (byte) 0x82, 0x00 }, cardData.tlv(0x81, block));
			// Only a 256-byte modulus picks RSA_2048; [0] takes the first byte of the constant.
			int algorithm = (length == 256 ? UcmsMiddlewareConstants.RSA_2048 : UcmsMiddlewareConstants.RSA_1024)[0];
			StringBuffer sb = new StringBuffer();
			byte[] response = cardData.send(channel, new CommandAPDU(0x00, 0x87, algorithm, keyReference, command, 65536), sb);
			if (!sb.toString().equals("9000"))
				throw new MiddleWareException("The card refused to sign. Error Code = " + sb);
			// A missing 7C gives null, which the second find passes through as null.
			byte[] signature = cardData.find(cardData.find(response, 0x7C), 0x82);
			if (signature == null)
				throw new MiddleWareException("The card's signature cannot be read.");
			return signature;
		} catch (MiddleWareException e) {
			// ContentSigner.getSignature declares no checked exception, so the error travels as
			// the cause; PivCertificates.request casts it back.
			throw new RuntimeOperatorException(e.getMessage(), e);
		} catch (GeneralSecurityException | IOException e) {
			// These errors get a MiddleWareException cause too, which that cast relies on.
			throw new RuntimeOperatorException(e.getMessage(), new MiddleWareException("Error signing: " + e.getMessage()));
		}
	}
}

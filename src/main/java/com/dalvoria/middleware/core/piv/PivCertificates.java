/*
 * Drives the card's side of certificate issuance. generateKeyPair makes a pair in a container,
 * request builds a PKCS#10 around its public key that the card signs through CardSigner, and
 * putCertificate writes the issued certificate back. readCertificate and getObject read objects,
 * returning null for 6A82. Wherever a container is named, container() accepts its key reference or
 * its certificate object. securityObject hashes the signed containers the card holds and signs
 * them off the card with a given private key, returning the content for the caller to store;
 * failures come out as MiddleWareException, with the status word when the card refused.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.icao.DataGroupHash;
import org.bouncycastle.asn1.icao.ICAOObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Key pairs, certificate requests, certificates and the security object of a PIV card (SP 800-73-4). The card
 * generates each key pair (GENERATE ASYMMETRIC KEY PAIR) and signs the requests for it (CardSigner); certificates
 * and the security object are data objects, read with GET DATA and written with PUT DATA. Each method sends only
 * its own commands: the access they ask for (the admin key, the PIN) is the caller's.
 */
public class PivCertificates {

	/** The containers by key reference and certificate object, for PIV and card authentication, signature, key management. */
	private static final String[][] CONTAINERS = { { UcmsMiddlewareConstants.pivAuthentication9A, "5FC105" },
			{ UcmsMiddlewareConstants.digSignature9C, "5FC10A" }, { UcmsMiddlewareConstants.keyManagement9D, "5FC10B" },
			{ UcmsMiddlewareConstants.cardAuthentication9E, "5FC101" } };
	/** The containers the security object signs: container ID and data object. */
	private static final String[][] SIGNED_CONTAINERS = { { UcmsMiddlewareConstants.chuidContId, "5FC102" },
			{ UcmsMiddlewareConstants.printedContId, "5FC109" }, { UcmsMiddlewareConstants.fingerContId, "5FC103" },
			{ UcmsMiddlewareConstants.facialContId, "5FC108" } };
	/** The hash names and the hex of their object identifiers. */
	private static final String[][] HASHES = { { UcmsMiddlewareConstants.algoTypeSHA256, UcmsMiddlewareConstants.SHA256 },
			{ UcmsMiddlewareConstants.algoTypeSHA512, UcmsMiddlewareConstants.SHA512 },
			{ UcmsMiddlewareConstants.algoTypeSHA1, UcmsMiddlewareConstants.SHA1 } };
	/** The key usages in the order of their bits (RFC 5280). */
	private static final String[] KEY_USAGES = { UcmsMiddlewareConstants.digitalSignature,
			UcmsMiddlewareConstants.nonRepudiation, UcmsMiddlewareConstants.keyEncipherment,
			UcmsMiddlewareConstants.dataEncipherment, UcmsMiddlewareConstants.keyAgreement,
			UcmsMiddlewareConstants.keyCertSign, UcmsMiddlewareConstants.cRLSign, UcmsMiddlewareConstants.encipherOnly,
			UcmsMiddlewareConstants.decipherOnly };

	/**
	 * The helpers hold no state and the channel comes with each call, so one instance can serve
	 * many calls and many cards.
	 */
	private CommonUtil util = new CommonUtil();
	private CardData cardData = new CardData();

	/**
	 * The key reference and certificate object of a container named by either (9A or 5FC105, in either case).
	 * 
	 * @throws MiddleWareException
	 *             for any other name
	 */
	public static String[] container(String name) throws MiddleWareException {
		// Scans four entries, matching either column ignoring case, so "5fc105" finds the same
		// entry as its key reference.
		for (String[] container : CONTAINERS)
			if (container[0].equalsIgnoreCase(name) || container[1].equalsIgnoreCase(name))
				return container;
		throw new MiddleWareException("Unknown container: " + name);
	}

	/** The PIV algorithm of a key as hex: 07 (RSA_2048, also for null) or 06 (RSA_1024). */
	public static byte[] keyAlgorithm(String hex) throws MiddleWareException {
		// Compared exactly as text, so "7" without its leading zero is refused.
		if (hex == null || hex.equals("07"))
			return UcmsMiddlewareConstants.RSA_2048;
		if (hex.equals("06"))
			return UcmsMiddlewareConstants.RSA_1024;
		throw new MiddleWareException("Unknown key algorithm: " + hex);
	}

	/** The object identifier of a hash named as UcmsMiddlewareConstants names it: SHA256, SHA512 or SHA1. */
	public static ASN1ObjectIdentifier hashOid(String name) throws MiddleWareException {
		// The stored hex holds an OID's content bytes; prefixing the DER tag 06 and a one-byte
		// length makes a whole encoding, which getInstance parses.
		for (String[] hash : HASHES)
			if (hash[0].equals(name)) {
				CommonUtil util = new CommonUtil();
				byte[] content = util.hex1ToByteArray(hash[1]);
				// The length is written in one byte, so the stored content must be shorter than
				// 128 bytes.
				return ASN1ObjectIdentifier.getInstance(util.combine_data(new byte[] { 0x06, (byte) content.length }, content));
			}
		throw new MiddleWareException("Unknown hash algorithm: " + name);
	}

	/** An object identifier written one int per arc, as UcmsMiddlewareConstants holds them, in dotted form. */
	static String oid(int[] arcs) {
		// For example, {1, 2, 840} gives "1.2.840".
		StringBuilder dotted = new StringBuilder();
		for (int arc : arcs)
			dotted.append(dotted.length() == 0 ? "" : ".").append(arc);
		return dotted.toString();
	}

	/**
	 * GENERATE ASYMMETRIC KEY PAIR in a container, with algorithm (RSA_2048 or RSA_1024):
	 * <code>00 47 00 keyReference 05 AC 03 80 01 algorithm</code>, answered by 7F49 { 81 modulus, 82 exponent }. The
	 * card asks for the admin key authenticated first.
	 * 
	 * @return the public key of the new pair
	 */
	public RSAPublicKey generateKeyPair(CardChannel channel, String container, byte[] algorithm) throws MiddleWareException {
		// The hex key reference becomes P2, so "9C" parses to 0x9C. An unknown container fails
		// here, before any command is sent.
		int reference = Integer.parseInt(container(container)[0], 16);
		StringBuffer sb = new StringBuffer();
		// With the 07 of RSA_2048 the data is AC 03 80 01 07; Ne 65536 lets the answer for a
		// 2048-bit key, which is over 256 bytes, come back whole.
		byte[] response = cardData.send(channel,
				new CommandAPDU(0x00, 0x47, 0x00, reference, cardData.tlv(0xAC, cardData.tlv(0x80, algorithm)), 65536), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused to generate the key pair. Error Code = " + sb);
		// 7F49 is a two-byte tag that find reads whole. 81 and 82 sit at the top level of its
		// value, and a missing 7F49 makes both lookups below return null.
		byte[] key = cardData.find(response, 0x7F49);
		byte[] modulus = cardData.find(key, 0x81);
		byte[] exponent = cardData.find(key, 0x82);
		if (modulus == null || exponent == null)
			throw new MiddleWareException("The card's public key cannot be read.");
		try {
			// BigInteger(1, ...) reads the bytes as unsigned, so a modulus whose first byte is 80
			// or above stays positive.
			return (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("The card's public key cannot be read: " + e.getMessage());
		}
	}

	/**
	 * A PKCS#10 request for the key of a container, signed by the card (CardSigner, after the PIN): the subject (an
	 * X.500 name; empty when null), and in the extension request the key usages (named as UcmsMiddlewareConstants
	 * names them) and the extended key usages (the UcmsMiddlewareConstants texts, each ending with its object
	 * identifier in brackets), those given.
	 * 
	 * @return the request, DER
	 */
	public byte[] request(CardChannel channel, String container, RSAPublicKey key, String subject, List<String> keyUsages,
			List<String> extendedKeyUsages) throws MiddleWareException {
		// Resolved first, so an unknown container fails before anything is built or sent.
		int reference = Integer.parseInt(container(container)[0], 16);
		try {
			ExtensionsGenerator extensions = new ExtensionsGenerator();
			if (keyUsages != null && !keyUsages.isEmpty()) {
				// Bit n of RFC 5280 sits at 0x80 >> n in the first byte: digitalSignature, index
				// 0, gives 0x80, and keyEncipherment, index 2, gives 0x20. decipherOnly, index 8,
				// gives 0x8000, the first bit of the second byte. Because the bits are ORed, a
				// repeated usage does no harm.
				int bits = 0;
				for (String usage : keyUsages) {
					// indexOf uses equals, so a name must match its constant exactly, case
					// included.
					int bit = Arrays.asList(KEY_USAGES).indexOf(usage);
					if (bit < 0)
						throw new MiddleWareException("Unknown key usage: " + usage);
					bits |= bit < 8 ? 0x80 >> bit : 0x8000;
				}
				// Added as a critical extension, with its OID built from the constant's arcs by
				// oid.
				extensions.addExtension(new ASN1ObjectIdentifier(oid(UcmsMiddlewareConstants.KeyUsage_data)), true,
						new KeyUsage(bits));
			}
			if (extendedKeyUsages != null && !extendedKeyUsages.isEmpty()) {
				List<KeyPurposeId> purposes = new ArrayList<KeyPurposeId>();
				for (String usage : extendedKeyUsages)
					purposes.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(
							usage.substring(usage.lastIndexOf('(') + 1, usage.endsWith(")") ? usage.length() - 1 : usage.length()))));
				extensions.addExtension(Extension.extendedKeyUsage, false,
						new ExtendedKeyUsage(purposes.toArray(new KeyPurposeId[0])));
			}
			// A malformed subject throws IllegalArgumentException here, which is reported below as
			// a build error.
			JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
					new X500Name(subject == null ? "" : subject), key);
			// The extension request attribute is left out when neither list gave an extension.
			if (!extensions.isEmpty())
				builder.addAttribute(new ASN1ObjectIdentifier(oid(UcmsMiddlewareConstants.Extension_request_data)),
						extensions.generate());
			// build writes the request info into CardSigner's stream and then calls getSignature,
			// which is when the card signs, so the PIN must be verified before this call.
			return builder.build(new CardSigner(channel, reference, key)).getEncoded();
		} catch (RuntimeOperatorException e) {
			// Signing failures from CardSigner always carry a MiddleWareException cause, which is
			// rethrown as it is.
			throw (MiddleWareException) e.getCause();
		} catch (IllegalArgumentException | IOException e) {
			throw new MiddleWareException("Error building the certificate request: " + e.getMessage());
		}
	}

	/** A request in PEM. */
	public String pem(byte[] request) {
		// The encoder splits lines at 64 characters with \n and adds nothing after the last line,
		// so a newline is written before the footer.
		return "-----BEGIN CERTIFICATE REQUEST-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(request)
				+ "\n-----END CERTIFICATE REQUEST-----\n";
	}

	/**
	 * Writes a certificate (DER) into the certificate object of its container: 70 certificate, 71 CertInfo 00 (not
	 * compressed), FE error detection code. The card asks for the admin key authenticated first.
	 * 
	 * @return the certificate object written (5FC105 ...)
	 */
	public String putCertificate(CardChannel channel, String container, byte[] certificate) throws MiddleWareException {
		String tag = container(container)[1];
		// For example, a 1000-byte certificate gives 70 82 03 E8, its bytes, then 71 01 00 FE 00;
		// write wraps all of it in a 53.
		cardData.write(channel, tag,
				util.combine_data(cardData.tlv(0x70, certificate), new byte[] { 0x71, 0x01, 0x00, (byte) 0xFE, 0x00 }));
		return tag;
	}

	/** The certificate of a container, or null when the card holds none there (6A82). */
	public X509Certificate readCertificate(CardChannel channel, String container) throws MiddleWareException {
		// A missing object (6A82) comes back null from getObject and so returns null here; other
		// failures throw.
		byte[] object = getObject(channel, container(container)[1]);
		if (object == null)
			return null;
		try {
			// Without a 70, an empty stream is parsed, which CertificateFactory refuses, so the
			// certificate is reported as unreadable.
			byte[] certificate = cardData.find(object, 0x70);
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificate == null ? new byte[0] : certificate));
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("The certificate of " + container + " cannot be read: " + e.getMessage());
		}
	}

	/** A certificate's DER. */
	public byte[] encoded(X509Certificate certificate) throws MiddleWareException {
		try {
			return certificate.getEncoded();
		} catch (GeneralSecurityException e) {
			throw new MiddleWareException("The certificate cannot be encoded: " + e.getMessage());
		}
	}

	/**
	 * The content of the security object (5FC106) for the signed containers the card holds (CHUID 3000, printed
	 * information 3001, fingerprints 6010, facial image 6030), numbered as data groups from 1 in that order:
	 * <ul>
	 * <li>BA: the mapping of data groups to containers, for each the data group number (1 byte) and the container
	 * ID (2 bytes);</li>
	 * <li>BB: a CMS SignedData of the LDS security object (ICAO 9303): the hash of each container's content (the
	 * value of its 53) with hashName, signed through GenDigitalSignature with privateKey and signatureHashName, the
	 * certificate included, date (when given) as the signing time;</li>
	 * <li>FE: the error detection code.</li>
	 * </ul>
	 * The PIN-protected containers are read only after VERIFY: the caller's. Hash names are SHA256, SHA512 or SHA1.
	 */
	public byte[] securityObject(CardChannel channel, X509Certificate certificate, PrivateKey privateKey, Date date,
			String hashName, String signatureHashName) throws MiddleWareException {
		// The digest for each data group and the hashAlgorithm of the LDS object both come from
		// hashName.
		AlgorithmIdentifier hash = new AlgorithmIdentifier(hashOid(hashName), DERNull.INSTANCE);
		// An unknown signatureHashName throws here, before the card is read.
		hashOid(signatureHashName);
		ByteArrayOutputStream mapping = new ByteArrayOutputStream();
		List<DataGroupHash> hashes = new ArrayList<DataGroupHash>();
		try {
			for (String[] container : SIGNED_CONTAINERS) {
				// Containers the card lacks are skipped and the numbers stay consecutive: with
				// 5FC103 absent, 5FC108 becomes data group 3.
				byte[] content = getObject(channel, container[1]);
				if (content == null)
					continue;
				// Written before the hash is added, so the mapping and the DataGroupHash get the
				// same number; write(int) keeps only the low byte.
				mapping.write(hashes.size() + 1);
				// Writes the container ID as two bytes: 3000 gives 30 00.
				mapping.write(util.hex1ToByteArray(container[0]));
				// The hash covers only the value of the 53, not its tag and length.
				hashes.add(new DataGroupHash(hashes.size() + 1, new DEROctetString(
						MessageDigest.getInstance(hash.getAlgorithm().getId()).digest(content))));
			}
			// LDSSecurityObject { version 0, hashAlgorithm, dataGroupHashValues }, built as a SEQUENCE: Bouncy Castle's
			// LDSSecurityObject takes 2 to 16 hashes, and a card may hold one container.
			byte[] lds = new DERSequence(new ASN1Encodable[] { new ASN1Integer(0), hash,
					new DERSequence(hashes.toArray(new DataGroupHash[0])) }).getEncoded(ASN1Encoding.DER);
			// Without a date, Bouncy Castle's default table still adds a signing time, the current
			// one, along with the content type and the message digest.
			DefaultSignedAttributeTableGenerator attributes = date == null ? new DefaultSignedAttributeTableGenerator()
					: new DefaultSignedAttributeTableGenerator(
							new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(date)))));
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			// The signer info writes the DER of the signed attributes to the ContentSigner's
			// stream, and GenDigitalSignature signs those bytes.
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.setSignedAttributeGenerator(attributes).build(contentSigner(privateKey, signatureHashName), certificate));
			// The signer's certificate is placed in the SignedData, so the object can be checked
			// without fetching the certificate elsewhere.
			generator.addCertificate(new JcaX509CertificateHolder(certificate));
			// true encapsulates the LDS bytes inside the SignedData, typed as the ICAO LDS
			// security object.
			byte[] signed = generator.generate(new CMSProcessableByteArray(ICAOObjectIdentifiers.id_icao_ldsSecurityObject, lds), true)
					.getEncoded(ASN1Encoding.DER);
			// With all four containers, BA holds 12 bytes: 01 30 00 02 30 01 03 60 10 04 60 30.
			// Only the content is returned; storing it in 5FC106 is left to the caller.
			return util.combine_data(cardData.tlv(0xBA, mapping.toByteArray()), cardData.tlv(0xBB, signed),
					new byte[] { (byte) 0xFE, 0x00 });
		} catch (RuntimeOperatorException e) {
			throw new MiddleWareException("Error signing the security object: " + e.getMessage());
		} catch (GeneralSecurityException | OperatorCreationException | CMSException | IOException e) {
			throw new MiddleWareException("Error building the security object: " + e.getMessage());
		}
	}

	/** A ContentSigner of GenDigitalSignature: hashName with RSA. */
	private ContentSigner contentSigner(PrivateKey privateKey, String hashName) {
		// For example, "SHA256" makes "SHA256withRSA", which the finder maps to its identifier.
		AlgorithmIdentifier algorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(hashName + "withRSA");
		// Bouncy Castle writes the signed attributes here before getSignature reads them all.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		return new ContentSigner() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return algorithm;
			}

			public OutputStream getOutputStream() {
				return data;
			}

			public byte[] getSignature() {
				try {
					// GenDigitalSignature gets the collected bytes, the key and the hash name, and
					// its result is used as the signature value as it is.
					return new GenDigitalSignature().GenSignature(data.toByteArray(), privateKey, hashName);
				} catch (MiddleWareException e) {
					// Thrown unchecked, as ContentSigner requires; securityObject reports only its
					// message.
					throw new RuntimeOperatorException("the content signer's key cannot sign: " + e.getMessage(), e);
				}
			}
		};
	}

	/** GET DATA: the content of the object (the value of its 53), or null when the card holds none (6A82). */
	public byte[] getObject(CardChannel channel, String tag) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// Ne 65536 lets objects over 256 bytes, certificates among them, come back in one answer.
		byte[] content = cardData.getData(channel, tag, 65536, sb);
		// 6A82 is tested first, so a missing object gives null while every other non-9000 status
		// throws.
		if (sb.toString().equals("6A82"))
			return null;
		// A 9000 answer without a 53 is an error, unlike a missing object.
		if (!sb.toString().equals("9000") || content == null)
			throw new MiddleWareException("Error reading " + tag + ". Error Code = " + sb);
		return content;
	}
}

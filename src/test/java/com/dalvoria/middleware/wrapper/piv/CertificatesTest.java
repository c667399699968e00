/*
 * Drives the middleware's key-generation, certificate-request, certificate-loading and
 * security-object jobs over the card channel inherited from CardConnection, which also supplies
 * mws, HEX, ADMIN_KEY and cardKeys(). A self-signed RSA content signer is built once before all
 * tests. It is reused both as the certificate stored on the card and as the key that signs the
 * security object. Each request the card returns is parsed as PKCS#10, its signature is checked
 * against the returned public key, and its requested extensions are read back. Loading a
 * certificate or building a content request works only after CardKeysVerification has accepted the
 * card keys, so each such test first checks the refusal and then verifies the keys.
 */
package com.dalvoria.middleware.wrapper.piv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvoria.middleware.beans.piv.CSRBean;
import com.dalvoria.middleware.beans.piv.CertificateBean;
import com.dalvoria.middleware.beans.piv.ContentCertificateBean;
import com.dalvoria.middleware.beans.piv.LoadUserCertificates;
import com.dalvoria.middleware.beans.piv.UserCSR;
import com.dalvoria.middleware.beans.piv.UserContentCSR;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.piv.CardData;
import com.dalvoria.middleware.core.piv.GeneralAuth;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.smartcardio.CommandAPDU;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.icao.DataGroupHash;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

/** Key pairs, requests, certificates and the security object on the stand-in card of stubs/card (default profile). */
public class CertificatesTest extends CardConnection {

	/**
	 * Shared by every test: the private key signs security objects, and the certificate built from
	 * it is both loaded onto the card and used to verify the CMS signature.
	 */
	private static KeyPair signerKeys;
	private static X509Certificate signer;

	/** A content signer of the test's own: an RSA key and a self-signed certificate. */
	@BeforeClass
	public static void contentSigner() throws Exception {
		// RSA is needed because the certificate below is signed with SHA256withRSA by this same
		// key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		signerKeys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test Content Signer");
		// Issuer and subject are the same name and the key signs its own certificate; serial 1,
		// valid from a fixed past instant until one day (86400000 ms) after setup, so it is
		// current whenever the tests run.
		signer = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(1600000000000L), new Date(System.currentTimeMillis() + 86400000L), name, signerKeys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signerKeys.getPrivate())));
	}

	/**
	 * Parses the DER request, checks its self-signature with the given public key and requires
	 * SHA-512 with RSA, so every request the card produces must be signed that way; the parsed
	 * request is returned for further checks.
	 */
	private static PKCS10CertificationRequest verified(byte[] csr, PublicKey key) throws Exception {
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key)));
		assertEquals(PKCSObjectIdentifiers.sha512WithRSAEncryption, request.getSignatureAlgorithm().getAlgorithm());
		return request;
	}

	/**
	 * Takes the first value of the first extensionRequest attribute as the requested extensions;
	 * it assumes the request carries that attribute.
	 */
	private static Extensions extensions(PKCS10CertificationRequest request) {
		return Extensions.getInstance(request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)[0]
				.getAttrValues().getObjectAt(0));
	}

	/**
	 * Fixed subject and admin key; only container and PIN vary, and a null for either is passed
	 * through as given.
	 */
	private static UserCSR userCSR(String container, String pin) {
		UserCSR userCSR = new UserCSR();
		userCSR.setContainer(container);
		userCSR.setSubject("CN=Jane Doe,O=Dalvoria");
		userCSR.setAdminKey(ADMIN_KEY);
		userCSR.setPin(pin);
		return userCSR;
	}

	/**
	 * Container 9E with key algorithm 06; only the PIN varies, and a null PIN is what
	 * cardSignsOnlyAfterThePin uses to get the card's 6982 refusal.
	 */
	private CSRBean csrBean(String pin) {
		CSRBean csrBean = new CSRBean();
		csrBean.setContainer("9E");
		csrBean.setKeyAlgorithm("06");
		csrBean.setAdminKey(ADMIN_KEY);
		csrBean.setPin(pin);
		return csrBean;
	}

	/**
	 * Stores content as a data object: it authenticates with the admin key first, then sends PUT
	 * DATA with a 5C 03 tag list and a 53 header. It returns the content so the caller can hash
	 * exactly what was stored.
	 */
	private byte[] put(String tag, byte[] content) throws Exception {
		new GeneralAuth().generalAuth(channel, HEX.parseHex(ADMIN_KEY));
		// Seven header bytes: 5C, 03, three tag bytes, 53 and one length byte; 40 bytes of content
		// give 5C03<tag>5328. With one length byte the content must stay below 128 bytes, since
		// BER reads a first length byte above 7F as long form.
		byte[] data = new byte[content.length + 7];
		System.arraycopy(HEX.parseHex("5C03" + tag + "53" + String.format("%02X", content.length)), 0, data, 0, 7);
		System.arraycopy(content, 0, data, 7, content.length);
		// Any status other than 9000 fails the test here rather than later in a hash comparison.
		assertEquals(0x9000, channel.transmit(new CommandAPDU(0x00, 0xDB, 0x3F, 0xFF, data)).getSW());
		return content;
	}

	@Test
	public void userRequestIsSignedByTheCardKey() throws Exception {
		// The PIN goes in as the second argument of generateUserCSR, so the bean's PIN stays null.
		UserCSR userCSR = userCSR(UcmsMiddlewareConstants.pivAuthentication9A, null);
		userCSR.setKeyUsages(List.of(UcmsMiddlewareConstants.digitalSignature));
		// The returned bean carries the DER request and the card-generated public key that
		// verifies it.
		userCSR = mws.generateUserCSR(channel, "123456", "3", userCSR);
		PKCS10CertificationRequest request = verified(userCSR.getCsr(), userCSR.getPublicKey());
		assertEquals(new X500Name("CN=Jane Doe,O=Dalvoria"), request.getSubject());
		assertEquals(new KeyUsage(KeyUsage.digitalSignature), KeyUsage.fromExtensions(extensions(request)));
	}

	@Test
	public void userCertificateRequestAsksForTheRequestedUsage() throws Exception {
		// A null container and target object 5FC10A; the request must ask for the smart card logon
		// extended key usage that SmartCardLogon selects.
		UserCSR userCSR = mws.generateUserCertificate(channel, userCSR(null, "123456"), "5FC10A",
				UcmsMiddlewareConstants.SmartCardLogon);
		PKCS10CertificationRequest request = verified(userCSR.getCsr(), userCSR.getPublicKey());
		assertTrue(ExtendedKeyUsage.fromExtensions(extensions(request))
				.hasKeyPurposeId(KeyPurposeId.getInstance(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.2"))));
	}

	@Test
	public void contentRequestHasThePivContentSigningUsage() throws Exception {
		UserContentCSR contentCSR = mws.generateContentCSR(channel, csrBean("123456"));
		ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(extensions(verified(contentCSR.getCsr(), contentCSR.getPublicKey())));
		// Only the first extended usage is checked, and it must be the PIV content signing
		// purpose.
		assertEquals("2.16.840.1.101.3.6.7", usage.getUsages()[0].toOID().getId());
	}

	@Test
	public void contentCertificateRequestComesInPem() throws Exception {
		// The same call fails before CardKeysVerification and succeeds after it, so the order of
		// these calls is what is being tested.
		assertEquals("No credential keys given yet.", assertThrows(MiddleWareException.class,
				() -> mws.generateContentCertificate(channel, null, "123456", "06")).getMessage());
		assertTrue(mws.CardKeysVerification(channel, cardKeys()));
		String pem = mws.generateContentCertificate(channel, null, "123456", "06");
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\n"));
		// Strips the BEGIN and END lines and decodes the rest with the MIME decoder, which skips
		// the line breaks inside the PEM body.
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(der);
		// No separate key comes back here, so the request is verified with the public key it
		// carries itself.
		verified(der, new JcaPKCS10CertificationRequest(request).getPublicKey());
	}

	@Test
	public void certificateWrittenThenRead() throws Exception {
		// Both the load and a readCertificate on 9A throw while the card keys are still
		// unverified.
		assertEquals("No credential keys given yet.", assertThrows(MiddleWareException.class,
				() -> mws.loadCertificate(channel, "9A", signer.getEncoded(), "123456")).getMessage());
		assertThrows(MiddleWareException.class, () -> mws.readCertificate(channel, "9A"));
		assertTrue(mws.CardKeysVerification(channel, cardKeys()));
		// Written through container 9A and read back by object tag 5FC105; certificate equality
		// compares the encoded forms.
		assertTrue(mws.loadCertificate(channel, UcmsMiddlewareConstants.pivAuthentication9A, signer.getEncoded(), "123456"));
		CertificateBean read = mws.readCertificate(channel, "5FC105");
		assertEquals(signer, read.getCertificate());
	}

	@Test
	public void userCertificatesWrittenThenRead() throws Exception {
		CertificateBean certificate = new CertificateBean();
		certificate.setCertificate(signer);
		LoadUserCertificates load = new LoadUserCertificates();
		load.setCertificates(List.of(certificate));
		load.setAdminKey(ADMIN_KEY);
		// Loading into container 9C reports the object tag it wrote, and the bean read back names
		// the container again.
		assertEquals(List.of("5FC10A"), mws.loadUserCertificate(channel, "9C", load));
		List<CertificateBean> read = mws.readUserCertificates(channel).getCertificates();
		assertEquals(1, read.size());
		assertEquals("9C", read.get(0).getContainer());
		assertEquals(signer, read.get(0).getCertificate());
	}

	/** The security object the card holds, its mapping checked. */
	private CMSSignedData securityObject(String mapping) throws Exception {
		CardData cardData = new CardData();
		byte[] object = cardData.find(channel.transmit(new CommandAPDU(0x00, 0xCB, 0x3F, 0xFF, HEX.parseHex("5C035FC106"), 65536)).getData(), 0x53);
		assertArrayEquals(HEX.parseHex(mapping), cardData.find(object, 0xBA));
		return new CMSSignedData(cardData.find(object, 0xBB));
	}

	/** The hash values of the LDS security object signed. */
	private static byte[][] hashes(CMSSignedData signed) {
		// The signed content is the LDS security object sequence; its element at index 2 is the
		// sequence of data group hashes, in the order the card wrote them.
		ASN1Sequence hashes = ASN1Sequence.getInstance(ASN1Sequence.getInstance(signed.getSignedContent().getContent()).getObjectAt(2));
		byte[][] values = new byte[hashes.size()][];
		// Only the hash values are kept, so callers compare values and order but not data group
		// numbers.
		for (int i = 0; i < values.length; i++)
			values[i] = DataGroupHash.getInstance(hashes.getObjectAt(i)).getDataGroupHashValue().getOctets();
		return values;
	}

	@Test
	public void securityObjectSignsTheHashesOfTheContainers() throws Exception {
		// Only CHUID is stored at first, so the first security object covers exactly one
		// container.
		byte[] chuid = put("5FC102", HEX.parseHex("3019D4E739DA739CED39CE739D836858210842108421C84210C3EB3410000102030405060708090A0B0C0D0E0F35083230333030313031FE00"));
		ContentCertificateBean bean = new ContentCertificateBean();
		bean.setCertificate(signer);
		bean.setPrivateKey(signerKeys.getPrivate());
		bean.setPin("123456");
		bean.setAdminKey(ADMIN_KEY);
		// A fixed date, so the signing-time attribute can be compared exactly.
		Date registered = new Date(1700000000000L);
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		// SHA256 hashes the containers and SHA512 is the signature digest, as the expected hashes
		// and the digest OID below show.
		assertTrue(mws.loadSecurityObject(channel, bean, registered, "SHA256", "SHA512"));
		// With CHUID alone the mapping is 013000, and the single hash is SHA-256 of the exact
		// bytes stored.
		assertArrayEquals(new byte[][] { sha256.digest(chuid) }, hashes(securityObject("013000")));

		// After object 5FC109 is added, the second load rebuilds the mapping and the hash list
		// over both stored objects, CHUID first.
		byte[] printed = put("5FC109", HEX.parseHex("01084A616E6520446F65FE00"));
		assertTrue(mws.loadSecurityObject(channel, bean, registered, "SHA256", "SHA512"));
		CMSSignedData signed = securityObject("013000023001");
		SignerInformation signerInfo = signed.getSignerInfos().getSigners().iterator().next();
		// The one signer must verify with the test's certificate and use the SHA-512 digest OID,
		// and its signing time must equal the date passed in, not the current time.
		assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));
		assertEquals("2.16.840.1.101.3.4.2.3", signerInfo.getDigestAlgOID());
		assertEquals(registered, Time.getInstance(signerInfo.getSignedAttributes().get(CMSAttributes.signingTime)
				.getAttrValues().getObjectAt(0)).getDate());
		assertArrayEquals(new byte[][] { sha256.digest(chuid), sha256.digest(printed) }, hashes(signed));
	}

	@Test
	public void cardSignsOnlyAfterThePin() throws Exception {
		MiddleWareException refused = assertThrows(MiddleWareException.class, () -> mws.generateContentCSR(channel, csrBean(null)));
		// Without a PIN the card's own refusal comes back with its 6982 status at the end of the
		// message; a wrong PIN instead gets the middleware's fixed message.
		assertTrue(refused.getMessage(), refused.getMessage().endsWith("6982"));
		MiddleWareException wrongPin = assertThrows(MiddleWareException.class,
				() -> mws.generateContentCSR(channel, csrBean("654321")));
		assertEquals("The card refused the PIN.", wrongPin.getMessage());
	}

	@Test
	public void unknownContainerOrHashIsRefused() throws Exception {
		MiddleWareException container = assertThrows(MiddleWareException.class,
				() -> mws.generateUserCSR(channel, "123456", "3", userCSR("9B", null)));
		assertEquals("Unknown container: 9B", container.getMessage());
		ContentCertificateBean bean = new ContentCertificateBean();
		bean.setCertificate(signer);
		bean.setPrivateKey(signerKeys.getPrivate());
		MiddleWareException hash = assertThrows(MiddleWareException.class,
				() -> mws.loadSecurityObject(channel, bean, new Date(), "SHA256", "MD5"));
		assertEquals("Unknown hash algorithm: MD5", hash.getMessage());
		// An EC private key paired with the RSA certificate makes signing itself fail, and the
		// error comes back with a fixed prefix.
		bean.setPrivateKey(KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate());
		bean.setPin("123456");
		MiddleWareException key = assertThrows(MiddleWareException.class,
				() -> mws.loadSecurityObject(channel, bean, new Date(), "SHA256", "SHA256"));
		assertTrue(key.getMessage(), key.getMessage().startsWith("Error signing the security object: "));
	}
}

/*
 * Drives the middleware's read and write calls for card identity, CHUID, printed and personal
 * information, container listing and credential summary, and checks each result. Writes first need
 * CardKeysVerification with the default keys, which writePrintedInfo wraps, and then the PIN
 * 123456 or the admin key. keepsToTheAccessRules shows what the card and middleware return when
 * those steps are skipped.
 */
package com.dalvoria.middleware.wrapper.piv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvoria.middleware.beans.piv.CardInfoBean;
import com.dalvoria.middleware.beans.piv.ChuidBean;
import com.dalvoria.middleware.beans.piv.ContainerInfoBean;
import com.dalvoria.middleware.beans.piv.CredentialInformationBean;
import com.dalvoria.middleware.beans.piv.PersonalInformationBean;
import com.dalvoria.middleware.beans.piv.PrintedInfoBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.piv.CardData;
import com.dalvoria.middleware.core.piv.GeneralAuth;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/** The card identity and data object jobs on the stand-in card of stubs/card with its default profile. */
public class CardDataTest extends CardConnection {

	/**
	 * The same FASC-N is expected from card info, readFASCN, the CHUID and the credential summary.
	 */
	private static final String FASCN = "D411925AADE0AD0464956DA1685830464956F05384119223E1";

	private final CommonUtil util = new CommonUtil();

	private static PrintedInfoBean printedInfo() {
		PrintedInfoBean printed = new PrintedInfoBean();
		printed.setName("DOE, JANE Q");
		printed.setEmployeeAffiliation("Employee");
		printed.setExpirationDate("2045DEC31");
		printed.setAgencyCardSerialNumber("0000012345");
		printed.setIssuerIdentification("TESTISSUER0001");
		printed.setOrganizationAffiliation1("Dalvoria");
		return printed;
	}

	/**
	 * CardKeysVerification must succeed first: without it writePrintedInfo throws "No credential
	 * keys given yet."
	 */
	private void writePrintedInfo() throws MiddleWareException {
		assertTrue(mws.CardKeysVerification(channel, cardKeys()));
		assertTrue(mws.writePrintedInfo(channel, printedInfo(), "123456"));
	}

	@Test
	public void readsTheCardIdentifiers() throws Exception {
		CardInfoBean info = mws.readCardInfo(channel);
		// Fixed identifiers of the default profile; the FASC-N is checked both inside the card
		// info and through readFASCN.
		assertEquals("3B80800101", info.getAtr());
		assertEquals("0102030405060708", info.getCin());
		assertEquals("1234567890", info.getIin());
		assertEquals("A1B2C3D400C0FFEE", info.getCuid());
		assertEquals("A1B2C3D4E5F6", info.getCardModel());
		assertEquals("PIN", info.getBap());
		assertEquals("2A864886FC6B040370", info.getSecureChannelProtocol());
		assertEquals(FASCN, util.arrayToHex(info.getFascn()));
		assertEquals(FASCN, util.arrayToHex(mws.readFASCN(channel)));
	}

	@Test
	public void readsTheChuidAndVerifiesItsIssuerSignature() throws Exception {
		ChuidBean chuid = mws.readChuid(channel);
		assertEquals(FASCN, util.arrayToHex(chuid.getFascn()));
		assertEquals("0123456789ABCDEF0123456789ABCDEF", util.arrayToHex(chuid.getGuid()));
		assertEquals("20451231", chuid.getExpirationDate());
		// The full CHUID container is 1293 bytes, the same size listed for 5FC102 by
		// readContainerInfo.
		assertEquals(1293, chuid.getChuid().length);
		assertTrue(chuid.isSignatureValid());
	}

	@Test
	public void writesTheChuidAndTellsASignatureThatDoesNotVerify() throws Exception {
		ChuidBean chuid = mws.readChuid(channel);
		byte[] signature = chuid.getSignature();
		// Flipping the lowest bit of the last signature byte is enough to break verification.
		signature[signature.length - 1] ^= 1;
		chuid.setGuid(util.hex1ToByteArray("00112233445566778899AABBCCDDEEFF"));
		// A null PIN with the admin key is enough to write the CHUID.
		assertTrue(mws.writeChuid(channel, chuid, null, ADMIN_KEY));
		ChuidBean written = mws.readChuid(channel);
		assertEquals("00112233445566778899AABBCCDDEEFF", util.arrayToHex(written.getGuid()));
		// The signature is stored exactly as given, not recomputed, so the altered byte comes back
		// and verification fails.
		assertArrayEquals(signature, written.getSignature());
		assertFalse(written.isSignatureValid());
	}

	@Test
	public void verifiesAChuidWhoseSignerCertificateHasAnotherAlgorithm() throws Exception {
		// The signer's certificate is signed with SHA512withRSA, the CHUID with SHA256withRSA.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=CHUID Signer");
		// Self-signed: the subject is also the issuer, and the certificate is signed with its own
		// private key.
		X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(0), new Date(2600000000000L),
				name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA512withRSA").build(keys.getPrivate()));
		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
		cms.addCertificate(certificate);
		ChuidBean chuid = mws.readChuid(channel);
		// A CMS SignedData over the FASC-N with the given content type; passing false leaves the
		// content out of the structure.
		chuid.setSignature(cms.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier("2.16.840.1.101.3.6.1"),
				chuid.getFascn()), false).getEncoded(ASN1Encoding.DER));
		assertTrue(mws.writeChuid(channel, chuid, null, ADMIN_KEY));
		// The verifier has to accept the pair of differing algorithms; a false result fails the
		// test.
		assertTrue(mws.readChuid(channel).isSignatureValid());
	}

	@Test
	public void writesAndReadsThePrintedInformation() throws Exception {
		writePrintedInfo();
		// Reading printed information needs the PIN.
		PrintedInfoBean printed = mws.readPrintedInfo(channel, "123456", null);
		assertEquals("DOE, JANE Q", printed.getName());
		assertEquals("Employee", printed.getEmployeeAffiliation());
		assertEquals("2045DEC31", printed.getExpirationDate());
		assertEquals("0000012345", printed.getAgencyCardSerialNumber());
		assertEquals("TESTISSUER0001", printed.getIssuerIdentification());
		assertEquals("Dalvoria", printed.getOrganizationAffiliation1());
		// The second organization affiliation was never set, so it reads back as null.
		assertNull(printed.getOrganizationAffiliation2());
	}

	@Test
	public void readsThePersonalInformation() throws Exception {
		writePrintedInfo();
		PersonalInformationBean personal = mws.readPersonalInformation(channel, "123456", null);
		assertEquals("DOE, JANE Q", personal.getName());
		assertEquals("Employee", personal.getEmployeeAffiliation());
		assertEquals("Dalvoria", personal.getOrganizationAffiliation1());
	}

	@Test
	public void listsTheContainersItMayRead() throws Exception {
		writePrintedInfo();
		// Without a PIN only 5FC102 and 7E are listed, in that order.
		ContainerInfoBean free = mws.readContainerInfo(channel, null);
		assertEquals(List.of("5FC102", "7E"), List.copyOf(free.getSizes().keySet()));
		assertEquals(Integer.valueOf(1293), free.getSizes().get("5FC102"));
		assertEquals(UcmsMiddlewareConstants.ID7E, free.getLabels().get("7E"));
		// With the PIN, 5FC109 (printed information, 74 bytes after writePrintedInfo) is listed
		// too.
		ContainerInfoBean all = mws.readContainerInfo(channel, "123456");
		assertEquals(UcmsMiddlewareConstants.ID5FC109, all.getLabels().get("5FC109"));
		assertEquals(Integer.valueOf(74), all.getSizes().get("5FC109"));
	}

	@Test
	public void summarisesTheCredential() throws Exception {
		// Authenticating with the admin key allows CardData to write a container directly,
		// bypassing the middleware's write calls.
		new GeneralAuth().generalAuth(channel, util.hex1ToByteArray(ADMIN_KEY));
		// A minimal certificate container: tag 70 with one byte 00, then 71 and FE both empty.
		new CardData().write(channel, "5FC105", util.hex1ToByteArray("7001007100FE00"));
		CredentialInformationBean credential = mws.readCredentialInformation(channel);
		assertEquals(FASCN, util.arrayToHex(credential.getFascn()));
		assertEquals("20451231", credential.getExpirationDate());
		assertTrue(credential.isSignatureValid());
		// Only the container written above counts as a present certificate.
		assertEquals(List.of(UcmsMiddlewareConstants.ID5FC105), credential.getCertificates());
	}

	@Test
	public void keepsToTheAccessRules() throws Exception {
		// The middleware itself refuses the write before any card command, because no keys were
		// verified.
		assertEquals("No credential keys given yet.",
				assertThrows(MiddleWareException.class, () -> mws.writePrintedInfo(channel, printedInfo(), "123456")).getMessage());
		// The printed information object has not been written yet, so the card answers 6A82.
		assertTrue(assertThrows(MiddleWareException.class, () -> mws.readPrintedInfo(channel, "123456", null))
				.getMessage().endsWith("6A82"));
		ChuidBean chuid = mws.readChuid(channel);
		// A PIN without the admin key cannot write the CHUID; the card answers 6982.
		assertTrue(assertThrows(MiddleWareException.class, () -> mws.writeChuid(channel, chuid, "123456", null))
				.getMessage().endsWith("6982"));
		writePrintedInfo();
		// After writing, reading the printed information without a PIN is refused with 6982.
		assertTrue(assertThrows(MiddleWareException.class, () -> mws.readPrintedInfo(channel, null, null))
				.getMessage().endsWith("6982"));
	}
}

package com.dalvoria.middleware.wrapper.piv;

import com.dalvoria.middleware.beans.piv.BiometricBean;
import com.dalvoria.middleware.beans.piv.CSRBean;
import com.dalvoria.middleware.beans.piv.CardInfoBean;
import com.dalvoria.middleware.beans.piv.CertificateBean;
import com.dalvoria.middleware.beans.piv.ChuidBean;
import com.dalvoria.middleware.beans.piv.ContainerInfoBean;
import com.dalvoria.middleware.beans.piv.ContentCertificateBean;
import com.dalvoria.middleware.beans.piv.CredentialInformationBean;
import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.FacialBean;
import com.dalvoria.middleware.beans.piv.FacialImageBean;
import com.dalvoria.middleware.beans.piv.InitializationBean;
import com.dalvoria.middleware.beans.piv.LoadUserCertificates;
import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyBean;
import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyResultBean;
import com.dalvoria.middleware.beans.piv.PersonalInformationBean;
import com.dalvoria.middleware.beans.piv.PersonalizationBean;
import com.dalvoria.middleware.beans.piv.PinPolicyBean;
import com.dalvoria.middleware.beans.piv.PrintedInfoBean;
import com.dalvoria.middleware.beans.piv.UserCSR;
import com.dalvoria.middleware.beans.piv.UserCSRResponse;
import com.dalvoria.middleware.beans.piv.UserCertificates;
import com.dalvoria.middleware.beans.piv.UserContentCSR;
import com.dalvoria.middleware.beans.piv.UserFingerPintBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;
import com.dalvoria.middleware.cardreader.validate.PinValidator;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;
import com.dalvoria.middleware.core.piv.GeneralAuth;
import com.dalvoria.middleware.core.piv.PivCertificates;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * The middleware on a PIV card (SP 800-73-4) reached through javax.smartcardio. A method whose job has not
 * landed yet throws a MiddleWareException saying so.
 */
public class MiddleWareServerCardreaderImpl implements MiddleWareServerCardreader {

	private static final byte[] PIV_AID = { (byte) 0xA0, 0x00, 0x00, 0x03, 0x08, 0x00, 0x00, 0x10, 0x00, 0x01, 0x00 };
	/** Key references of SP 800-73-4: the PIV application PIN, the Global PIN and the PUK. */
	private static final int LOCAL_PIN_REF = 0x80, GLOBAL_PIN_REF = 0x00, PUK_REF = 0x81;

	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();
	private PinValidator pinValidator = new PinValidator();
	private GeneralAuth generalAuth = new GeneralAuth();
	private PivCertificates pivCertificates = new PivCertificates();

	public List<String> getFPTerminalsID3(int vendorNumber, int productNumber) throws MiddleWareException {
		throw new MiddleWareException("getFPTerminalsID3 is not available yet");
	}

	public CredentialInformationBean readCredentialInformation(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readCredentialInformation is not available yet");
	}

	/**
	 * The card generates an RSA 2048 key pair in the container userCSR names (a key reference 9A, 9C, 9D, 9E or its
	 * certificate object) and signs a PKCS#10 request for it: userCSR's subject, key usages and extended key usages,
	 * sha512WithRSAEncryption. Access: the generation follows GeneralAuth with userCSR's admin key (when null, it runs
	 * under the authentication already made on the channel), the signing VERIFY of pin, the PIV application PIN (when
	 * null, the PIN already verified). retriesLeft is the tries the caller knows the PIN to have left: at "0" the PIN
	 * is blocked and nothing is sent; null when not known.
	 * 
	 * @return userCSR with the public key and the request (DER)
	 * @throws MiddleWareException
	 *             for an unknown container or usage, or when the card refuses the admin key, the generation, the PIN
	 *             or the signature
	 */
	public UserCSR generateUserCSR(CardChannel channel, String pin, String retriesLeft, UserCSR userCSR)
			throws MiddleWareException {
		if ("0".equals(retriesLeft))
			throw new MiddleWareException("The PIN is blocked: no tries left.");
		RSAPublicKey key = cardKeyPair(channel, userCSR.getContainer(), null, userCSR.getAdminKey());
		userCSR.setPublicKey(key);
		userCSR.setCsr(cardRequest(channel, userCSR.getContainer(), key, pin, userCSR.getSubject(), userCSR.getKeyUsages(),
				userCSR.getExtendedKeyUsages()));
		return userCSR;
	}

	/**
	 * The certificates the card holds in its four certificate containers (9A, 9C, 9D, 9E), free to read.
	 */
	public UserCertificates readUserCertificates(CardChannel channel) throws MiddleWareException {
		selectPiv(channel);
		List<CertificateBean> found = new ArrayList<CertificateBean>();
		for (String container : new String[] { UcmsMiddlewareConstants.pivAuthentication9A,
				UcmsMiddlewareConstants.digSignature9C, UcmsMiddlewareConstants.keyManagement9D,
				UcmsMiddlewareConstants.cardAuthentication9E }) {
			X509Certificate certificate = pivCertificates.readCertificate(channel, container);
			if (certificate != null)
				found.add(certificateBean(container, certificate));
		}
		UserCertificates userCertificates = new UserCertificates();
		userCertificates.setCertificates(found);
		return userCertificates;
	}

	public ContainerInfoBean readContainerInfo(CardChannel channel, String aid) throws MiddleWareException {
		throw new MiddleWareException("readContainerInfo is not available yet");
	}

	/**
	 * CHANGE REFERENCE DATA of the PIV application PIN: pin is the current PIN, aid the new one.
	 * 
	 * @return true once changed, false when the card refuses the current PIN
	 */
	public boolean changeLocalPin(CardChannel channel, String pin, String aid) throws MiddleWareException {
		return changeReference(channel, LOCAL_PIN_REF, pin, aid);
	}

	/**
	 * A content-signing key pair and its request, as generateContentCSR makes them, in the digital signature
	 * container (9C), with an empty subject (the certificate authority names it). Access: no parameter carries the
	 * admin key, so the generation runs under the authentication already made on the channel (GeneralAuth), without
	 * selecting the PIV application again; aid carries the PIN, as TestingCardReader passes it, or pin when aid is
	 * null. cipherAlgo is the key algorithm: 07 (RSA_2048, also for null) or 06 (RSA_1024).
	 * 
	 * @return the request in PEM
	 */
	public String generateContentCertificate(CardChannel channel, String pin, String aid, String cipherAlgo)
			throws MiddleWareException {
		CSRBean csrBean = new CSRBean();
		csrBean.setContainer(UcmsMiddlewareConstants.digSignature9C);
		csrBean.setKeyAlgorithm(cipherAlgo);
		csrBean.setPin(aid != null ? aid : pin);
		return pivCertificates.pem(generateContentCSR(channel, csrBean).getCsr());
	}

	/**
	 * RESET RETRY COUNTER of the PIV application PIN: pukLeftRetries is the PUK, pukNewValue the new PIN. The
	 * card sets the PIN and gives it back all its tries.
	 * 
	 * @return true once reset, false when the card refuses the PUK
	 */
	public boolean resetLocalPin(CardChannel channel, String pukLeftRetries, String pukNewValue)
			throws MiddleWareException {
		byte[] data = util.combine_data(padPin(pukLeftRetries), padPin(pukNewValue));
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0x2C, 0x00, LOCAL_PIN_REF, data), sb);
		return pinResult(sb);
	}

	public boolean isCardLocked(CardChannel userChannel) throws MiddleWareException {
		throw new MiddleWareException("isCardLocked is not available yet");
	}

	public boolean cardUnlock(CardChannel userChannel, CredentialKeys credentialkeys) throws MiddleWareException {
		throw new MiddleWareException("cardUnlock is not available yet");
	}

	/**
	 * The length of the PIV application PIN the card holds. A card gives no PIN out, but VERIFY compares all
	 * eight padded bytes, so a PIN the card accepts is the PIN it holds: aid carries that PIN, as in
	 * verifyLocalPin, and the result is its length once the card accepts it.
	 * 
	 * @return the length, or null when the card refuses the PIN
	 */
	public Integer readPinLength(CardChannel channel, String aid) throws MiddleWareException {
		return verifyLocalPin(channel, aid) ? Integer.valueOf(aid.length()) : null;
	}

	/**
	 * generateUserCSR for the container usercertContainer, with usercsr's PIN, asking for the certificate
	 * usercertRquested names: an extended key usage as UcmsMiddlewareConstants gives it (ClientAuthentication,
	 * SmartCardLogon, SecureEmail ...), added to usercsr's; null for none. No certificate authority is reached: the
	 * result holds the request for the certificate.
	 */
	public UserCSR generateUserCertificate(CardChannel userChannel, UserCSR usercsr, String usercertContainer,
			String usercertRquested) throws MiddleWareException {
		usercsr.setContainer(usercertContainer);
		if (usercertRquested != null) {
			List<String> usages = new ArrayList<String>();
			if (usercsr.getExtendedKeyUsages() != null)
				usages.addAll(usercsr.getExtendedKeyUsages());
			usages.add(usercertRquested);
			usercsr.setExtendedKeyUsages(usages);
		}
		return generateUserCSR(userChannel, usercsr.getPin(), null, usercsr);
	}

	public ChuidBean readChuid(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readChuid is not available yet");
	}

	public boolean writeChuid(CardChannel channel, ChuidBean chuidBean, String userPin, String oldPassword)
			throws MiddleWareException {
		throw new MiddleWareException("writeChuid is not available yet");
	}

	public CardInfoBean readCardInfo(CardChannel userChannel) throws MiddleWareException {
		throw new MiddleWareException("readCardInfo is not available yet");
	}

	/**
	 * The card's ATR as hex.
	 */
	public String readATR(CardChannel channel) throws MiddleWareException {
		return util.arrayToHex(channel.getCard().getATR().getBytes());
	}

	public boolean verifySecureChannel(CardChannel channel, String aid) throws MiddleWareException {
		throw new MiddleWareException("verifySecureChannel is not available yet");
	}

	public String readCIN(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readCIN is not available yet");
	}

	/**
	 * VERIFY of the Global PIN (reference 00), as verifyLocalPin: aid carries the PIN.
	 */
	public boolean verifyGlobalPin(CardChannel channel, String aid) throws MiddleWareException {
		return verifyPin(channel, GLOBAL_PIN_REF, aid);
	}

	/**
	 * VERIFY of the PIV application PIN (reference 80). aid carries the PIN, as TestingCardReader passes it.
	 * 
	 * @return true when the card accepts the PIN, false when it refuses it and counts a try down
	 * @throws MiddleWareException
	 *             when PinValidator refuses the PIN, when the PIN is blocked (6983) or on any other status
	 */
	public boolean verifyLocalPin(CardChannel channel, String aid) throws MiddleWareException {
		return verifyPin(channel, LOCAL_PIN_REF, aid);
	}

	public String readBAP(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readBAP is not available yet");
	}

	public boolean writeFacialImage(CardChannel channel, FacialImageBean facialImage, String aid, String password)
			throws MiddleWareException {
		throw new MiddleWareException("writeFacialImage is not available yet");
	}

	public PersonalInformationBean readPersonalInformation(CardChannel channel, String aid, String password)
			throws MiddleWareException {
		throw new MiddleWareException("readPersonalInformation is not available yet");
	}

	public MasterKeyCeremonyResultBean masterKeyCeremony(CardChannel devicechannel, MasterKeyCeremonyBean masterBean)
			throws MiddleWareException {
		throw new MiddleWareException("masterKeyCeremony is not available yet");
	}

	/**
	 * The certificate of the container aid names (a key reference 9A, 9C, 9D, 9E or its certificate object 5FC105,
	 * 5FC10A, 5FC10B, 5FC101). Certificates are free to read, so aid names the container, not a PIN.
	 * 
	 * @throws MiddleWareException
	 *             for an unknown container, or when the card holds no certificate there (6A82)
	 */
	public CertificateBean readCertificate(CardChannel channel, String aid) throws MiddleWareException {
		selectPiv(channel);
		X509Certificate certificate = pivCertificates.readCertificate(channel, aid);
		if (certificate == null)
			throw new MiddleWareException("The card holds no certificate in " + aid + ". Error Code = 6A82");
		return certificateBean(aid, certificate);
	}

	public FacialBean readFacialImage(CardChannel channel, String pin, String aid) throws MiddleWareException {
		throw new MiddleWareException("readFacialImage is not available yet");
	}

	/**
	 * Writes certificateObject, an X.509 certificate (DER), into the container certificateType names (a key reference
	 * 9A, 9C, 9D, 9E or its certificate object), with CertInfo 00 (not compressed). Access: PUT DATA asks for the
	 * admin key, and no parameter carries it: the write runs under the authentication already made on the channel
	 * (GeneralAuth), without selecting the PIV application again. pin is not needed.
	 * 
	 * @return true once written
	 */
	public boolean loadCertificate(CardChannel channel, String certificateType, byte[] certificateObject, String pin)
			throws MiddleWareException {
		pivCertificates.putCertificate(channel, certificateType, certificateObject);
		return true;
	}

	public BiometricBean readFingerPrintID3(int vendorId, int productId, String pinValue, Integer timeOut)
			throws MiddleWareException {
		throw new MiddleWareException("readFingerPrintID3 is not available yet");
	}

	/**
	 * Builds the security object (5FC106) and writes it: the mapping of data groups to the signed containers the card
	 * holds (CHUID, printed information, fingerprints, facial image) and the LDS security object of their hashes with
	 * infoValidateAlgo1, signed in CMS by the content signer of contentCertificateBean through GenDigitalSignature
	 * with infoValidateAlgo2, registrationDate its signing time (PivCertificates.securityObject). The algorithms are
	 * named as UcmsMiddlewareConstants names them: SHA256, SHA512 or SHA1. Access: the PIN-protected containers are
	 * read after VERIFY of the bean's PIN, the object written after GeneralAuth with its admin key; when null, the
	 * PIN already verified and the authentication already made on the channel serve.
	 * 
	 * @return true once written
	 * @throws MiddleWareException
	 *             for an unknown algorithm name, or when the card refuses the PIN, the admin key or a command
	 */
	public boolean loadSecurityObject(CardChannel channel, ContentCertificateBean contentCertificateBean,
			Date registrationDate, String infoValidateAlgo1, String infoValidateAlgo2) throws MiddleWareException {
		PivCertificates.hashOid(infoValidateAlgo1);
		PivCertificates.hashOid(infoValidateAlgo2);
		if (contentCertificateBean.getPin() != null && !verifyLocalPin(channel, contentCertificateBean.getPin()))
			throw new MiddleWareException("The card refused the PIN.");
		byte[] securityObject = pivCertificates.securityObject(channel, contentCertificateBean.getCertificate(),
				contentCertificateBean.getPrivateKey(), registrationDate, infoValidateAlgo1, infoValidateAlgo2);
		if (contentCertificateBean.getAdminKey() != null)
			generalAuth.generalAuth(channel, util.hex1ToByteArray(contentCertificateBean.getAdminKey()));
		pivCertificates.putObject(channel, "5FC106", securityObject);
		return true;
	}

	public String readCardModel(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readCardModel is not available yet");
	}

	/**
	 * The names of the readers of TerminalFactory.getDefault().
	 */
	public List<String> getTerminalsList() throws MiddleWareException {
		List<String> names = new ArrayList<String>();
		try {
			for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list())
				names.add(terminal.getName());
		} catch (CardException e) {
			throw new MiddleWareException("" + ExceptionMessages.NO_CARD_TERMINAL_EXCEPTION);
		}
		return names;
	}

	/**
	 * The PIN usage policy (tag 5F2F) of the discovery object 7E. SP 800-73-4: in the first byte 40, 20 and 10
	 * tell that the PIV application PIN, the Global PIN and on-card comparison satisfy the access rules; a
	 * second byte of 20 makes the Global PIN primary.
	 */
	public PinPolicyBean readPinPolicy(CardChannel channel) throws MiddleWareException {
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		byte[] discovery = send(channel, new CommandAPDU(0x00, 0xCB, 0x3F, 0xFF, new byte[] { 0x5C, 0x01, 0x7E }, 256), sb);
		String hex = util.arrayToHex(discovery);
		int at = util.findEndLocation(hex, "5F2F02");
		if (!sb.toString().equals("9000") || at == 0)
			throw new MiddleWareException("Error reading the PIN usage policy. Error Code = " + sb);
		byte[] policy = util.hex1ToByteArray(hex.substring(at, at + 4));
		PinPolicyBean pinPolicy = new PinPolicyBean();
		pinPolicy.setPinPolicy(util.arrayToHex(policy));
		pinPolicy.setLocalPin((policy[0] & 0x40) != 0);
		pinPolicy.setGlobalPin((policy[0] & 0x20) != 0);
		pinPolicy.setOcc((policy[0] & 0x10) != 0);
		pinPolicy.setGlobalPinPrimary(policy[1] == 0x20);
		return pinPolicy;
	}

	public PrintedInfoBean readPrintedInfo(CardChannel channel, String aid, String pin) throws MiddleWareException {
		throw new MiddleWareException("readPrintedInfo is not available yet");
	}

	/**
	 * CHANGE REFERENCE DATA of the Global PIN; false when the card refuses the old value.
	 */
	public boolean changeGlobalPin(CardChannel channel, String pinOldValue, String pinNewValue)
			throws MiddleWareException {
		return changeReference(channel, GLOBAL_PIN_REF, pinOldValue, pinNewValue);
	}

	public boolean writePrintedInfo(CardChannel channel, PrintedInfoBean printedInfo, String aid)
			throws MiddleWareException {
		throw new MiddleWareException("writePrintedInfo is not available yet");
	}

	public String readCUID(CardChannel userchannel) throws MiddleWareException {
		throw new MiddleWareException("readCUID is not available yet");
	}

	public boolean enrollFingerPrint(CardChannel devicechannel, byte[] sbouts, String password, String aid)
			throws MiddleWareException {
		throw new MiddleWareException("enrollFingerPrint is not available yet");
	}

	public byte[] readFASCN(CardChannel userchannel) throws MiddleWareException {
		throw new MiddleWareException("readFASCN is not available yet");
	}

	public boolean verifyFingerPrint(CardChannel userchannel, String maxRetries) throws MiddleWareException {
		throw new MiddleWareException("verifyFingerPrint is not available yet");
	}

	public String readIIN(CardChannel userchannel) throws MiddleWareException {
		throw new MiddleWareException("readIIN is not available yet");
	}

	/**
	 * CHANGE REFERENCE DATA of the PUK (reference 81): pukRetires is the current PUK, pukNewValue the new one.
	 * 
	 * @return true once changed, false when the card refuses the current PUK
	 */
	public boolean changePUK(CardChannel usercardchannel, String pukRetires, String pukNewValue)
			throws MiddleWareException {
		return changeReference(usercardchannel, PUK_REF, pukRetires, pukNewValue);
	}

	public List cardPersonalization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			PersonalizationBean personalizationBean) throws MiddleWareException {
		throw new MiddleWareException("cardPersonalization is not available yet");
	}

	public List cardInitialization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			InitializationBean initializationData) throws MiddleWareException {
		throw new MiddleWareException("cardInitialization is not available yet");
	}

	/**
	 * Writes each certificate of loadUserCertificates into the container its CertificateBean names, or into
	 * container when it names none, as loadCertificate does. Access: GeneralAuth with the bean's admin key first;
	 * when null, the authentication already made on the channel serves.
	 * 
	 * @return the certificate objects written (5FC105 ...), a String for each certificate, in order
	 */
	public List loadUserCertificate(CardChannel channel, String container, LoadUserCertificates loadUserCertificates)
			throws MiddleWareException {
		if (loadUserCertificates.getAdminKey() != null)
			generalAuth.generalAuth(channel, util.hex1ToByteArray(loadUserCertificates.getAdminKey()));
		List<String> written = new ArrayList<String>();
		for (CertificateBean certificate : loadUserCertificates.getCertificates())
			written.add(pivCertificates.putCertificate(channel,
					certificate.getContainer() != null ? certificate.getContainer() : container,
					pivCertificates.encoded(certificate.getCertificate())));
		return written;
	}

	public boolean enrollUserFingerPrints(CardChannel channel, UserFingerPintBean aTerminalFingerPrint, String pin)
			throws MiddleWareException {
		throw new MiddleWareException("enrollUserFingerPrints is not available yet");
	}

	public boolean CardKeysVerification(CardChannel channel, CredentialKeys credentialKeys) throws MiddleWareException {
		throw new MiddleWareException("CardKeysVerification is not available yet");
	}

	/**
	 * Sets the PUK to pukNewValue with the try limit pukLeftRetries (a decimal number), after authentication with
	 * the admin key of credentialKeys; see adminReset.
	 */
	public boolean resetPUK(CardChannel usercardchannel, CredentialKeys credentialKeys, String pukLeftRetries,
			int pukNewValue) throws MiddleWareException {
		return adminReset(usercardchannel, credentialKeys, PUK_REF, pukLeftRetries, String.valueOf(pukNewValue));
	}

	/**
	 * Sets the Global PIN to pinNewValue with the try limit pinLeftRetries (a decimal number), after
	 * authentication with the admin key of credentialKeys; see adminReset.
	 */
	public boolean resetGlobalPin(CardChannel usercardchannel, CredentialKeys credentialKeys, String pinLeftRetries,
			int pinNewValue) throws MiddleWareException {
		return adminReset(usercardchannel, credentialKeys, GLOBAL_PIN_REF, pinLeftRetries, String.valueOf(pinNewValue));
	}

	/**
	 * As generateUserCSR, for the content-signing key csrBean describes: its container, key algorithm (07 RSA_2048,
	 * also for null, or 06 RSA_1024) and subject; the request asks for the key usage digitalSignature and the
	 * extended key usage PIVContentSigning. Access: GeneralAuth with csrBean's admin key, VERIFY of its PIN; when
	 * null, the authentication already made and the PIN already verified on the channel serve.
	 */
	public UserContentCSR generateContentCSR(CardChannel usercardchannel, CSRBean csrBean) throws MiddleWareException {
		RSAPublicKey key = cardKeyPair(usercardchannel, csrBean.getContainer(), csrBean.getKeyAlgorithm(),
				csrBean.getAdminKey());
		UserContentCSR contentCSR = new UserContentCSR();
		contentCSR.setPublicKey(key);
		contentCSR.setCsr(cardRequest(usercardchannel, csrBean.getContainer(), key, csrBean.getPin(), csrBean.getSubject(),
				List.of(UcmsMiddlewareConstants.digitalSignature), List.of(UcmsMiddlewareConstants.PIVContentSigning)));
		return contentCSR;
	}

	/**
	 * A key pair the card generates in container with keyAlgorithm (hex, see PivCertificates.keyAlgorithm), after
	 * GeneralAuth with adminKey unless it is null.
	 */
	private RSAPublicKey cardKeyPair(CardChannel channel, String container, String keyAlgorithm, String adminKey)
			throws MiddleWareException {
		PivCertificates.container(container);
		byte[] algorithm = PivCertificates.keyAlgorithm(keyAlgorithm);
		if (adminKey != null)
			generalAuth.generalAuth(channel, util.hex1ToByteArray(adminKey));
		return pivCertificates.generateKeyPair(channel, container, algorithm);
	}

	/** A request for the key of container, signed by the card after VERIFY of pin unless it is null. */
	private byte[] cardRequest(CardChannel channel, String container, RSAPublicKey key, String pin, String subject,
			List<String> keyUsages, List<String> extendedKeyUsages) throws MiddleWareException {
		if (pin != null && !verifyLocalPin(channel, pin))
			throw new MiddleWareException("The card refused the PIN.");
		return pivCertificates.request(channel, container, key, subject, keyUsages, extendedKeyUsages);
	}

	private CertificateBean certificateBean(String container, X509Certificate certificate) {
		CertificateBean certificateBean = new CertificateBean();
		certificateBean.setContainer(container);
		certificateBean.setCertificate(certificate);
		return certificateBean;
	}

	public boolean cardLock(CardChannel devicechannel, CredentialKeys credentialKeys) throws MiddleWareException {
		throw new MiddleWareException("cardLock is not available yet");
	}

	public UserCSRResponse cardPersoWithInitialization(CardChannel devicechannel, CredentialKeys credentialKeys,
			InitializationBean initializationData, PersonalizationBean personalizationBean, UserCSR userCSR)
			throws MiddleWareException {
		throw new MiddleWareException("cardPersoWithInitialization is not available yet");
	}

	private void selectPiv(CardChannel channel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, PIV_AID, 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the PIV application. Error Code = " + sb);
	}

	private byte[] send(CardChannel channel, CommandAPDU command, StringBuffer sb) throws MiddleWareException {
		try {
			return sendCard.sendCommand(channel, command, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}

	/**
	 * A PIN or PUK as SP 800-73-4 sends it: its characters, then FF up to eight bytes. It must pass PinValidator.
	 */
	private byte[] padPin(String pin) throws MiddleWareException {
		if (!pinValidator.validatePin(pin))
			throw new MiddleWareException("Invalid PIN: it must have 1 to 8 characters.");
		byte[] padded = new byte[8];
		Arrays.fill(padded, (byte) 0xFF);
		byte[] value = pin.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(value, 0, padded, 0, value.length);
		return padded;
	}

	/**
	 * 9000 is true and 63Cx (a wrong value, x tries left) false; 6983 (blocked) or any other status is a
	 * MiddleWareException.
	 */
	private boolean pinResult(StringBuffer sb) throws MiddleWareException {
		String sw = sb.toString();
		if (sw.equals("9000"))
			return true;
		if (sw.startsWith("63C"))
			return false;
		if (sw.equals("6983"))
			throw new MiddleWareException("The PIN is blocked. Error Code = " + sw);
		throw new MiddleWareException("The card refused the PIN. Error Code = " + sw);
	}

	private boolean verifyPin(CardChannel channel, int reference, String pin) throws MiddleWareException {
		byte[] padded = padPin(pin);
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0x20, 0x00, reference, padded), sb);
		return pinResult(sb);
	}

	private boolean changeReference(CardChannel channel, int reference, String oldValue, String newValue)
			throws MiddleWareException {
		byte[] data = util.combine_data(padPin(oldValue), padPin(newValue));
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0x24, 0x00, reference, data), sb);
		return pinResult(sb);
	}

	/**
	 * Sets a PIN or the PUK and its try limit once the admin key (9B) of credentialKeys has authenticated through
	 * GeneralAuth. PIV has no command for this, so the middleware sends RESET RETRY COUNTER with P1 = 02, which
	 * ISO/IEC 7816-4 gives to "new reference data only", the card's own security condition standing in for a
	 * resetting code:
	 * 
	 * <pre>
	 * 00 2C 02 reference 09 | new value padded as a PIN (8 bytes) | try limit (1 byte, 1 to 15)
	 * </pre>
	 * 
	 * The card answers 9000 once set with all its tries, 6982 without the admin authentication and 6A80 for a
	 * value or try limit it refuses. Any status other than 9000 is a MiddleWareException.
	 */
	private boolean adminReset(CardChannel channel, CredentialKeys credentialKeys, int reference, String tryLimit,
			String newValue) throws MiddleWareException {
		byte[] value = padPin(newValue);
		byte[] limit;
		try {
			limit = new byte[] { (byte) Integer.parseInt(tryLimit) };
		} catch (NumberFormatException e) {
			throw new MiddleWareException("Invalid try limit: " + tryLimit);
		}
		generalAuth.generalAuth(channel, util.hex1ToByteArray(credentialKeys.getAdminKey()));
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0x2C, 0x02, reference, util.combine_data(value, limit)), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused the new value. Error Code = " + sb);
		return true;
	}
}

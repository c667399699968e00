/*
 * Implements the PIV card-reader middleware over javax.smartcardio. Each public method selects the
 * application it needs (PIV, the security domain or the ICAO application), proves access by PIN
 * VERIFY, GeneralAuth with the admin key or a SecureChannel03, and sends APDUs through CardData,
 * reading the status word from a StringBuffer. Two fields carry keys from one call to the next:
 * secureChannelKeys and givenKeys. Methods that take no keys (verifySecureChannel,
 * writePrintedInfo, loadCertificate, generateContentCertificate) fail until a method that takes
 * keys has run. The card also keeps its PIN and admin authentication across calls, so a null PIN
 * or key relies on an earlier call on the same channel. cardInitialization, cardPersonalization
 * and cardPersoWithInitialization chain Steps that log a line each and stop at the first failure.
 */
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
import com.dalvoria.middleware.beans.piv.DiversifiedCredentialKeys;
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
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstantsNXP;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;
import com.dalvoria.middleware.cardreader.validate.PinValidator;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.nxp.ManageFacialData;
import com.dalvoria.middleware.core.piv.CardData;
import com.dalvoria.middleware.core.piv.DiscoverContainerInfo;
import com.dalvoria.middleware.core.piv.EndOfPerso;
import com.dalvoria.middleware.core.piv.GeneralAuth;
import com.dalvoria.middleware.core.piv.MasterKeyCeremony;
import com.dalvoria.middleware.core.piv.ParseAsmObject;
import com.dalvoria.middleware.core.piv.PivCertificates;
import com.dalvoria.middleware.core.piv.SecuBioCapture;
import com.dalvoria.middleware.core.piv.SecureChannel03;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

	/**
	 * SELECT of the PIV application uses this AID in selectPiv and isCardLocked.
	 */
	private static final byte[] PIV_AID = { (byte) 0xA0, 0x00, 0x00, 0x03, 0x08, 0x00, 0x00, 0x10, 0x00, 0x01, 0x00 };
	/** Key references of SP 800-73-4: the PIV application PIN, the Global PIN and the PUK. */
	private static final int LOCAL_PIN_REF = 0x80, GLOBAL_PIN_REF = 0x00, PUK_REF = 0x81;
	/** Data objects of SP 800-73-4: the CHUID and the printed information. */
	private static final String CHUID_TAG = "5FC102", PRINTED_INFO_TAG = "5FC109";

	/**
	 * The helpers are created once per middleware object and hold no per-card data that the
	 * methods here depend on.
	 */
	private CommonUtil util = new CommonUtil();
	private PinValidator pinValidator = new PinValidator();
	private GeneralAuth generalAuth = new GeneralAuth();
	private CardData cardData = new CardData();
	/** The keys of the last secure channel this instance opened or tried to open, which verifySecureChannel uses. */
	private CredentialKeys secureChannelKeys;
	/**
	 * The CredentialKeys last given to this instance, by any method that takes them (cardPersoWithInitialization's
	 * personalization takes those with the admin key its initialization set), whose admin key writePrintedInfo,
	 * loadCertificate and generateContentCertificate authenticate with.
	 */
	private CredentialKeys givenKeys;
	private PivCertificates pivCertificates = new PivCertificates();

	/**
	 * The names of the fingerprint scanners the SDK finds (FingerCapture): vendorNumber is a
	 * FingerCaptureDeviceVendor code and productNumber a FingerCaptureDeviceModel code. The SDK's refusal is a
	 * MiddleWareException carrying FingerException's message.
	 */
	public List<String> getFPTerminalsID3(int vendorNumber, int productNumber) throws MiddleWareException {
		// A new SecuBioCapture on every call, so nothing about the scanners is kept between calls.
		return new SecuBioCapture().getDeviceNames(vendorNumber, productNumber);
	}

	/**
	 * A summary of the credential from what the card gives without a PIN: the FASC-N, expiration date and issuer
	 * signature check of the CHUID (as readChuid), and the labels of the X.509 certificates the card holds.
	 * Access: no credential parameter; every object read is free.
	 */
	public CredentialInformationBean readCredentialInformation(CardChannel channel) throws MiddleWareException {
		// readChuid runs first: it selects the PIV application and reads the CHUID, and its errors
		// propagate before any container is listed.
		ChuidBean chuid = readChuid(channel);
		CredentialInformationBean credential = new CredentialInformationBean();
		credential.setFascn(chuid.getFascn());
		credential.setExpirationDate(chuid.getExpirationDate());
		credential.setSignatureValid(chuid.isSignatureValid());
		List<String> certificates = new ArrayList<String>();
		// Only labels that start with "X.509 Certificate" count, in the iteration order of the
		// labels map.
		for (String label : new DiscoverContainerInfo().getContainerInfo(channel).getLabels().values())
			if (label.startsWith("X.509 Certificate"))
				certificates.add(label);
		credential.setCertificates(certificates);
		return credential;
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
		// Compares the exact string "0": "3" or null go on, while "00" would not match and the
		// command is sent.
		if ("0".equals(retriesLeft))
			throw new MiddleWareException("The PIN is blocked: no tries left.");
		// A null key algorithm takes the default of PivCertificates.keyAlgorithm. The key pair is
		// generated before the PIN is checked, so a refused PIN still leaves the new key in the
		// container.
		RSAPublicKey key = cardKeyPair(channel, userCSR.getContainer(), null, userCSR.getAdminKey());
		userCSR.setPublicKey(key);
		// cardRequest verifies the PIN, then asks the card to sign the request with the private
		// key just generated.
		userCSR.setCsr(cardRequest(channel, userCSR.getContainer(), key, pin, userCSR.getSubject(), userCSR.getKeyUsages(),
				userCSR.getExtendedKeyUsages()));
		return userCSR;
	}

	/**
	 * The certificates the card holds in its four certificate containers (9A, 9C, 9D, 9E), free to read.
	 */
	public UserCertificates readUserCertificates(CardChannel channel) throws MiddleWareException {
		// One SELECT serves all four reads that follow.
		selectPiv(channel);
		List<CertificateBean> found = new ArrayList<CertificateBean>();
		// Fixed order 9A, 9C, 9D, 9E. The result keeps that order and skips the containers for
		// which readCertificate returns null.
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

	/**
	 * The PIV containers the card holds, with their labels and sizes (DiscoverContainerInfo). Access: aid
	 * carries the PIV application PIN, as TestingCardReader passes it; when given it is verified first, so the
	 * PIN-protected containers (fingerprints, facial image, printed information) are found too.
	 */
	public ContainerInfoBean readContainerInfo(CardChannel channel, String aid) throws MiddleWareException {
		// With a null aid this only selects PIV, so the PIN-protected containers are not found.
		openPiv(channel, aid);
		return new DiscoverContainerInfo().getContainerInfo(channel);
	}

	/**
	 * CHANGE REFERENCE DATA of the PIV application PIN: pin is the current PIN, aid the new one.
	 * 
	 * @return true once changed, false when the card refuses the current PIN
	 */
	public boolean changeLocalPin(CardChannel channel, String pin, String aid) throws MiddleWareException {
		// INS 24 with the local PIN reference; both values go through padPin, so an invalid one
		// throws before anything is sent.
		return referenceData(channel, 0x24, LOCAL_PIN_REF, pin, aid);
	}

	/**
	 * A content-signing key pair and its request, as generateContentCSR makes them, in the digital signature
	 * container (9C), with an empty subject (the certificate authority names it). Access: no parameter carries the
	 * admin key, so the generation follows GeneralAuth with the admin key of the CredentialKeys last given to this
	 * instance (see adminKey); aid carries the PIN, as TestingCardReader passes it, or pin when aid is null.
	 * cipherAlgo is the key algorithm: 07 (RSA_2048, also for null) or 06 (RSA_1024).
	 * 
	 * @return the request in PEM
	 */
	public String generateContentCertificate(CardChannel channel, String pin, String aid, String cipherAlgo)
			throws MiddleWareException {
		CSRBean csrBean = new CSRBean();
		csrBean.setContainer(UcmsMiddlewareConstants.digSignature9C);
		csrBean.setKeyAlgorithm(cipherAlgo);
		// aid wins over pin when both are given.
		csrBean.setPin(aid != null ? aid : pin);
		// adminKey() throws when no keys have been given yet, before any command reaches the card.
		csrBean.setAdminKey(adminKey());
		// Only the request is returned, turned to PEM; the public key from generateContentCSR is
		// dropped here.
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
		// INS 2C with P1 00, so the card reads the PUK followed by the new PIN, each padded to 8
		// bytes.
		return referenceData(channel, 0x2C, LOCAL_PIN_REF, pukLeftRetries, pukNewValue);
	}

	/**
	 * Whether the card is locked: its PIV application answers SELECT with 6283 (UcmsMiddlewareConstants.CARDUNLOCK)
	 * while it is, with 9000 otherwise; any other status is a MiddleWareException.
	 */
	public boolean isCardLocked(CardChannel userChannel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// Le 256 lets the card return its answer to SELECT; only the status word is used.
		cardData.send(userChannel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, PIV_AID, 256), sb);
		if (!sb.toString().equals("9000") && !sb.toString().equals(UcmsMiddlewareConstants.CARDUNLOCK))
			throw new MiddleWareException("Error selecting the PIV application. Error Code = " + sb);
		// Both accepted statuses reach here, so the result is simply whether the status was the
		// lock status.
		return sb.toString().equals(UcmsMiddlewareConstants.CARDUNLOCK);
	}

	/**
	 * Unlocks a card cardLock locked: its life cycle goes back to its use phase (0F); see setCardState.
	 */
	public boolean cardUnlock(CardChannel userChannel, CredentialKeys credentialkeys) throws MiddleWareException {
		// 0F is passed straight to SET STATUS as the new life cycle state.
		return setCardState(userChannel, credentialkeys, 0x0F);
	}

	/**
	 * The length of the PIV application PIN the card holds. A card gives no PIN out, but VERIFY compares all
	 * eight padded bytes, so a PIN the card accepts is the PIN it holds: aid carries that PIN, as in
	 * verifyLocalPin, and the result is its length once the card accepts it.
	 * 
	 * @return the length, or null when the card refuses the PIN
	 */
	public Integer readPinLength(CardChannel channel, String aid) throws MiddleWareException {
		// Counts characters: an accepted "123456" gives 6. An aid that fails padPin throws instead
		// of returning null.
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
		// Changes the caller's bean: its container is replaced before the request is made.
		usercsr.setContainer(usercertContainer);
		if (usercertRquested != null) {
			// A new list is built, so the caller's list is not modified in place; [SecureEmail]
			// plus ClientAuthentication becomes [SecureEmail, ClientAuthentication].
			List<String> usages = new ArrayList<String>();
			if (usercsr.getExtendedKeyUsages() != null)
				usages.addAll(usercsr.getExtendedKeyUsages());
			usages.add(usercertRquested);
			usercsr.setExtendedKeyUsages(usages);
		}
		// retriesLeft is null, so the blocked-PIN check of generateUserCSR never triggers from
		// here.
		return generateUserCSR(userChannel, usercsr.getPin(), null, usercsr);
	}

	/**
	 * The CHUID (5FC102): its FASC-N (tag 30), GUID (34), expiration date (35), issuer signature (3E) and the
	 * whole object, and whether the issuer signature verifies (ParseAsmObject with VerifyDigitalSignature: the
	 * signed attributes against the certificate the signature carries). Access: no credential parameter; the
	 * CHUID is free to read.
	 */
	public ChuidBean readChuid(CardChannel channel) throws MiddleWareException {
		selectPiv(channel);
		// The CHUID is read whole, and each field below is looked up by its tag in the returned
		// bytes.
		byte[] chuid = cardData.read(channel, CHUID_TAG);
		ChuidBean chuidBean = new ChuidBean();
		chuidBean.setChuid(chuid);
		chuidBean.setFascn(cardData.find(chuid, 0x30));
		chuidBean.setGuid(cardData.find(chuid, 0x34));
		// The expiration date is decoded as ASCII text, whereas the other fields stay as bytes.
		chuidBean.setExpirationDate(text(chuid, "35"));
		chuidBean.setSignature(cardData.find(chuid, 0x3E));
		// The signature check works on the hex of the whole CHUID that was just read.
		chuidBean.setSignatureValid(new ParseAsmObject().parseChuidObj(util.arrayToHex(chuid)));
		return chuidBean;
	}

	/**
	 * Writes the CHUID (5FC102) the bean describes: its FASC-N, GUID, expiration date and issuer signature, those
	 * it holds, then the error detection code (FE). Access: oldPassword carries the card administration key (9B,
	 * hex), authenticated with GeneralAuth before the write; when it is null the write runs under the
	 * authentication already made on the channel. userPin is not needed: PUT DATA asks for the admin key alone.
	 * 
	 * @return true once written
	 */
	public boolean writeChuid(CardChannel channel, ChuidBean chuidBean, String userPin, String oldPassword)
			throws MiddleWareException {
		// A null field turns into no bytes at all through ascii and field, so the CHUID holds only
		// the fields the bean has; userPin is never read.
		writeObject(channel, oldPassword, CHUID_TAG, field("30", chuidBean.getFascn()), field("34", chuidBean.getGuid()),
				field("35", ascii(chuidBean.getExpirationDate())), field("3E", chuidBean.getSignature()));
		return true;
	}

	/**
	 * What identifies the card: its ATR, CIN, IIN, CUID, FASC-N, model and BAP, as the methods of the same names
	 * read them, and the secure channel protocol of the security domain (the identifier of tag 64 of its card
	 * recognition data, GET DATA 66, comparable with UcmsMiddlewareConstants.SCP01). Access: no credential
	 * parameter; every object read is free.
	 */
	public CardInfoBean readCardInfo(CardChannel userChannel) throws MiddleWareException {
		CardInfoBean cardInfo = new CardInfoBean();
		// The ATR comes from the connected Card object without an APDU; the other values are read
		// from the card by the methods called here.
		cardInfo.setAtr(readATR(userChannel));
		cardInfo.setCin(readCIN(userChannel));
		cardInfo.setIin(readIIN(userChannel));
		cardInfo.setCuid(readCUID(userChannel));
		cardInfo.setCardModel(readCardModel(userChannel));
		// Digs into the GET DATA 66 answer: tag 73, then 64 inside it, then the identifier under
		// 06, which is turned into hex.
		byte[] recognition = cardData.find(cardData.readCardData(userChannel, 0x66), 0x73);
		cardInfo.setSecureChannelProtocol(util.arrayToHex(cardData.find(cardData.find(recognition, 0x64), 0x06)));
		cardInfo.setFascn(readFASCN(userChannel));
		cardInfo.setBap(readBAP(userChannel));
		return cardInfo;
	}

	/**
	 * The card's ATR as hex.
	 */
	public String readATR(CardChannel channel) throws MiddleWareException {
		// No command is sent; the ATR comes from the connection.
		return util.arrayToHex(channel.getCard().getATR().getBytes());
	}

	/**
	 * Opens the secure channel of the security domain aid names (hex). The signature names no keys: it takes the
	 * CredentialKeys of the last secure channel this instance opened or tried to open (CardKeysVerification,
	 * cardLock, cardUnlock, and the admin key step of cardInitialization and cardPersoWithInitialization).
	 * 
	 * @return true once open, false when the card refuses it or its cryptogram does not match the keys
	 * @throws MiddleWareException
	 *             when no keys have been given yet
	 */
	public boolean verifySecureChannel(CardChannel channel, String aid) throws MiddleWareException {
		// Checked before any command, so without remembered keys nothing is sent.
		if (secureChannelKeys == null)
			throw new MiddleWareException("No secure channel keys given yet.");
		try {
			// A refused SELECT, a failed INITIALIZE UPDATE, a cryptogram mismatch or a refused
			// EXTERNAL AUTHENTICATE all end in the catch and give false.
			openSecureChannel(channel, secureChannelKeys, aid);
			return true;
		} catch (MiddleWareException e) {
			return false;
		}
	}

	/**
	 * The card image number: GET DATA 45 of the security domain, as hex. Access: none needed.
	 */
	public String readCIN(CardChannel channel) throws MiddleWareException {
		// Read from the security domain through readCardData and returned as hex.
		return util.arrayToHex(cardData.readCardData(channel, 0x45));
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

	/**
	 * The BAP, read as the card's biometric access policy: whether on-card biometric comparison satisfies the PIV
	 * access rules as the PINs do, which the PIN usage policy of the discovery object tells (readPinPolicy).
	 * Access: none needed.
	 * 
	 * @return "OCC" when on-card comparison satisfies the access rules, "PIN" when only the PINs do
	 */
	public String readBAP(CardChannel channel) throws MiddleWareException {
		// Depends only on the 10 bit of the first policy byte: a policy of 50 gives "OCC", one of
		// 40 gives "PIN".
		return readPinPolicy(channel).isOcc() ? "OCC" : "PIN";
	}

	/**
	 * Writes the image of facialImage as EF.DG2 of the ICAO application (AID
	 * UcmsMiddlewareConstantsNXP.BAC_CARD_MANAGER_AID) through ManageFacialData. aid carries the PIN, as in
	 * verifyLocalPin: the card lets EF.DG2 be written and read only after VERIFY of the PIV application PIN
	 * (reference 80) in the ICAO application. password is not read: the card asks for nothing else.
	 * 
	 * @return true once written, false when the card refuses the PIN
	 */
	public boolean writeFacialImage(CardChannel channel, FacialImageBean facialImage, String aid, String password)
			throws MiddleWareException {
		// The PIN is verified in the ICAO application first, so nothing is written when it is
		// refused.
		if (!verifyIcaoPin(channel, aid))
			return false;
		byte[] image = facialImage.getImage();
		// The image goes to ManageFacialData as hex together with its length in bytes.
		return new ManageFacialData().updateFacialData(channel, util.arrayToHex(image), image.length);
	}

	/**
	 * The cardholder's personal information: the name, employee affiliation and organization affiliations of the
	 * printed information (5FC109), the fields that tell of the person rather than of the card. Access: as
	 * readPrintedInfo, aid carries the PIV application PIN, verified before the read. password, the card
	 * administration key, is not needed: a read never asks for it.
	 */
	public PersonalInformationBean readPersonalInformation(CardChannel channel, String aid, String password)
			throws MiddleWareException {
		// Passes null as pin, so aid alone decides whether a PIN is verified; password is never
		// read.
		PrintedInfoBean printedInfo = readPrintedInfo(channel, aid, null);
		PersonalInformationBean personal = new PersonalInformationBean();
		personal.setName(printedInfo.getName());
		personal.setEmployeeAffiliation(printedInfo.getEmployeeAffiliation());
		personal.setOrganizationAffiliation1(printedInfo.getOrganizationAffiliation1());
		personal.setOrganizationAffiliation2(printedInfo.getOrganizationAffiliation2());
		return personal;
	}

	/**
	 * The master key from its three components and its cryptogram, or the flags of the checks that failed, through
	 * MasterKeyCeremony; the channel is not used.
	 */
	public MasterKeyCeremonyResultBean masterKeyCeremony(CardChannel devicechannel, MasterKeyCeremonyBean masterBean)
			throws MiddleWareException {
		// The channel is not passed on; the result comes from MasterKeyCeremony alone.
		return new MasterKeyCeremony(masterBean).computeMasterKey();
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
		// A null result means the container holds nothing; the message always quotes 6A82 whatever
		// the card answered.
		X509Certificate certificate = pivCertificates.readCertificate(channel, aid);
		if (certificate == null)
			throw new MiddleWareException("The card holds no certificate in " + aid + ". Error Code = 6A82");
		return certificateBean(aid, certificate);
	}

	/**
	 * Reads EF.DG2 of the ICAO application (READ BINARY by short file identifier 02, extended length) after
	 * VERIFY of pin, the PIV application PIN, as writeFacialImage: the image of its first biometric instance with
	 * its format owner and type. aid is not read: the application is the one writeFacialImage writes.
	 * 
	 * @throws MiddleWareException
	 *             when the card refuses the PIN or holds no facial image
	 */
	public FacialBean readFacialImage(CardChannel channel, String pin, String aid) throws MiddleWareException {
		// Unlike writeFacialImage, a refused PIN throws here instead of returning false.
		if (!verifyIcaoPin(channel, pin))
			throw new MiddleWareException("The card refused the PIN.");
		StringBuffer sb = new StringBuffer();
		// P1 82 sets the short-file-identifier bit with identifier 02, and Le 65536 asks for an
		// extended-length answer of up to 64 KB.
		byte[] dg2 = cardData.send(channel, new CommandAPDU(0x00, 0xB0, 0x82, 0x00, 65536), sb);
		// Goes down DG2 (75), then the biometric information group template (7F61), then its first
		// biometric information template (7F60).
		byte[] instance = cardData.find(cardData.find(cardData.find(dg2, 0x75), 0x7F61), 0x7F60);
		byte[] image = cardData.find(instance, 0x5F2E);
		// The status is checked after parsing, so a failing status and a missing 5F2E give the
		// same error.
		if (!sb.toString().equals("9000") || image == null)
			throw new MiddleWareException("Error reading the facial image. Error Code = " + sb);
		FacialBean facial = new FacialBean();
		facial.setImage(image);
		// The format owner and format type are turned into hex from the tags found in the same
		// template.
		facial.setFormatOwner(util.arrayToHex(cardData.find(instance, 0x87)));
		facial.setFormatType(util.arrayToHex(cardData.find(instance, 0x88)));
		return facial;
	}

	/** SELECT of the ICAO application, then VERIFY of the PIV application PIN there; see pinResult. */
	private boolean verifyIcaoPin(CardChannel channel, String pin) throws MiddleWareException {
		// padPin runs before SELECT, so an invalid PIN throws before any command reaches the card.
		byte[] padded = padPin(pin);
		StringBuffer sb = new StringBuffer();
		// P2 0C asks for no answer data, so no Le is set.
		cardData.send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x0C, UcmsMiddlewareConstantsNXP.BAC_CARD_MANAGER_AID), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the ICAO application. Error Code = " + sb);
		// The same local PIN reference as in the PIV application, now sent to the ICAO application
		// just selected.
		cardData.send(channel, new CommandAPDU(0x00, 0x20, 0x00, LOCAL_PIN_REF, padded), sb);
		return pinResult(sb);
	}

	/**
	 * Writes certificateObject, an X.509 certificate (DER), into the container certificateType names (a key reference
	 * 9A, 9C, 9D, 9E or its certificate object), with CertInfo 00 (not compressed). Access: PUT DATA asks for the
	 * admin key, and no parameter carries it: the write follows GeneralAuth with the admin key of the CredentialKeys
	 * last given to this instance (see adminKey). pin is not needed.
	 * 
	 * @return true once written
	 */
	public boolean loadCertificate(CardChannel channel, String certificateType, byte[] certificateObject, String pin)
			throws MiddleWareException {
		// adminKey() throws before authentication when no keys have been given; a refused admin
		// key throws from GeneralAuth before the write.
		generalAuth.generalAuth(channel, util.hex1ToByteArray(adminKey()));
		// The DER bytes are passed as they are; the container name is resolved by putCertificate.
		pivCertificates.putCertificate(channel, certificateType, certificateObject);
		return true;
	}

	/**
	 * Captures a finger with the first scanner of vendorId and productId, the codes getFPTerminalsID3 takes,
	 * waiting up to timeOut seconds for each image (null: no limit), and returns its finger minutiae record. No
	 * card is involved, so pinValue is not read. The SDK's refusal is a MiddleWareException carrying
	 * FingerException's message.
	 */
	public BiometricBean readFingerPrintID3(int vendorId, int productId, String pinValue, Integer timeOut)
			throws MiddleWareException {
		BiometricBean biometric = new BiometricBean();
		// The raw minutiae record from the SDK becomes the bean's template; no APDU is sent.
		biometric.setTemplate(new SecuBioCapture().captureTemplate(vendorId, productId, timeOut));
		return biometric;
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
		// Results are discarded: these calls only check the names, so an unknown algorithm throws
		// before the PIN or any read.
		PivCertificates.hashOid(infoValidateAlgo1);
		PivCertificates.hashOid(infoValidateAlgo2);
		// The PIN comes first because building the object reads the PIN-protected containers.
		requirePin(channel, contentCertificateBean.getPin());
		byte[] securityObject = pivCertificates.securityObject(channel, contentCertificateBean.getCertificate(),
				contentCertificateBean.getPrivateKey(), registrationDate, infoValidateAlgo1, infoValidateAlgo2);
		// Authenticates only after the object is built, just before the PUT DATA of 5FC106.
		authenticate(channel, contentCertificateBean.getAdminKey());
		cardData.write(channel, "5FC106", securityObject);
		return true;
	}

	/**
	 * The card model, read as the chip and its operating system that the CPLC (GET DATA 9F7F of the security
	 * domain) names: the IC fabricator, IC type and operating system identifier, its first six bytes, as hex.
	 * Access: none needed.
	 */
	public String readCardModel(CardChannel channel) throws MiddleWareException {
		// Bytes 0 to 5 of the CPLC become 12 hex characters.
		return util.arrayToHex(util.extract_data(cardData.readCardData(channel, 0x9F7F), 0, 6));
	}

	/**
	 * The names of the readers of TerminalFactory.getDefault().
	 */
	public List<String> getTerminalsList() throws MiddleWareException {
		List<String> names = new ArrayList<String>();
		try {
			// With no readers connected the list is empty; only a CardException from listing turns
			// into the no-terminal message.
			for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list())
				names.add(terminal.getName());
		} catch (CardException e) {
			throw new MiddleWareException(ExceptionMessages.NO_CARD_TERMINAL_EXCEPTION);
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
		byte[] discovery = cardData.send(channel,
				new CommandAPDU(0x00, 0xCB, 0x3F, 0xFF, new byte[] { 0x5C, 0x01, 0x7E }, 256), sb);
		String hex = util.arrayToHex(discovery);
		// at marks where the two policy bytes begin in the hex string, and they are read as the
		// four hex characters from there.
		int at = util.findEndLocation(hex, "5F2F02");
		if (!sb.toString().equals("9000") || at == 0)
			throw new MiddleWareException("Error reading the PIN usage policy. Error Code = " + sb);
		byte[] policy = util.hex1ToByteArray(hex.substring(at, at + 4));
		PinPolicyBean pinPolicy = new PinPolicyBean();
		pinPolicy.setPinPolicy(util.arrayToHex(policy));
		// For example 70 20: the PIV PIN, Global PIN and OCC are all true and the Global PIN is
		// primary; 40 10 gives only the PIV PIN, since 10 is not 20.
		pinPolicy.setLocalPin((policy[0] & 0x40) != 0);
		pinPolicy.setGlobalPin((policy[0] & 0x20) != 0);
		pinPolicy.setOcc((policy[0] & 0x10) != 0);
		pinPolicy.setGlobalPinPrimary(policy[1] == 0x20);
		return pinPolicy;
	}

	/**
	 * The printed information (5FC109), under the tags UcmsMiddlewareConstants names (NAMETAG to ORG2TAG), as
	 * text. Access: the object needs the PIN: aid carries the PIV application PIN, as TestingCardReader passes
	 * it, or pin when aid is null; it is verified before the read. With neither, the card refuses the read
	 * (6982).
	 * 
	 * @throws MiddleWareException
	 *             when the card refuses the PIN or the read, or holds no printed information (6A82)
	 */
	public PrintedInfoBean readPrintedInfo(CardChannel channel, String aid, String pin) throws MiddleWareException {
		// aid wins over pin; with both null the PIV application is only selected and the read goes
		// ahead without a PIN.
		openPiv(channel, aid != null ? aid : pin);
		byte[] printed = cardData.read(channel, PRINTED_INFO_TAG);
		PrintedInfoBean printedInfo = new PrintedInfoBean();
		printedInfo.setName(text(printed, UcmsMiddlewareConstants.NAMETAG));
		printedInfo.setEmployeeAffiliation(text(printed, UcmsMiddlewareConstants.EMPLOYEETAG));
		printedInfo.setExpirationDate(text(printed, UcmsMiddlewareConstants.EXPDTTAG));
		printedInfo.setAgencyCardSerialNumber(text(printed, UcmsMiddlewareConstants.AGENCYCARDTAG));
		printedInfo.setIssuerIdentification(text(printed, UcmsMiddlewareConstants.ISSUERTAG));
		printedInfo.setOrganizationAffiliation1(text(printed, UcmsMiddlewareConstants.ORG1TAG));
		printedInfo.setOrganizationAffiliation2(text(printed, UcmsMiddlewareConstants.ORG2TAG));
		return printedInfo;
	}

	/**
	 * CHANGE REFERENCE DATA of the Global PIN; false when the card refuses the old value.
	 */
	public boolean changeGlobalPin(CardChannel channel, String pinOldValue, String pinNewValue)
			throws MiddleWareException {
		// INS 24 with reference 00; both values are padded to 8 bytes, which gives 16 bytes of
		// data.
		return referenceData(channel, 0x24, GLOBAL_PIN_REF, pinOldValue, pinNewValue);
	}

	/**
	 * Writes the printed information (5FC109) of the bean, under the tags UcmsMiddlewareConstants names (NAMETAG
	 * to ORG2TAG), the fields it holds, then the error detection code (FE). Access: a write needs the card
	 * administration key, and this method has no password parameter to carry it: it writes after GeneralAuth with
	 * the admin key of the CredentialKeys last given to this instance (see adminKey). aid, which carries the PIN,
	 * is not needed: PUT DATA asks for the admin key alone.
	 * 
	 * @return true once written
	 */
	public boolean writePrintedInfo(CardChannel channel, PrintedInfoBean printedInfo, String aid)
			throws MiddleWareException {
		// adminKey() is evaluated before writeObject runs, so when no keys have been given nothing
		// is built or sent; aid is never read.
		writeObject(channel, adminKey(), PRINTED_INFO_TAG,
				field(UcmsMiddlewareConstants.NAMETAG, ascii(printedInfo.getName())),
				field(UcmsMiddlewareConstants.EMPLOYEETAG, ascii(printedInfo.getEmployeeAffiliation())),
				field(UcmsMiddlewareConstants.EXPDTTAG, ascii(printedInfo.getExpirationDate())),
				field(UcmsMiddlewareConstants.AGENCYCARDTAG, ascii(printedInfo.getAgencyCardSerialNumber())),
				field(UcmsMiddlewareConstants.ISSUERTAG, ascii(printedInfo.getIssuerIdentification())),
				field(UcmsMiddlewareConstants.ORG1TAG, ascii(printedInfo.getOrganizationAffiliation1())),
				field(UcmsMiddlewareConstants.ORG2TAG, ascii(printedInfo.getOrganizationAffiliation2())));
		return true;
	}

	/**
	 * The card unique identifier, from the CPLC (GET DATA 9F7F of the security domain): the IC fabricator and IC
	 * type (its bytes 0 to 3) then the IC serial number (bytes 12 to 15), eight bytes as hex, one DES block as
	 * PivAdminDiversify enciphers it. Access: none needed.
	 */
	public String readCUID(CardChannel userchannel) throws MiddleWareException {
		byte[] cplc = cardData.readCardData(userchannel, 0x9F7F);
		// Bytes 0-3 and 12-15 of the CPLC joined together: 8 bytes, 16 hex characters.
		return util.arrayToHex(util.combine_data(util.extract_data(cplc, 0, 4), util.extract_data(cplc, 12, 4)));
	}

	/**
	 * Stores the finger minutiae record (ISO/IEC 19794-2) sbouts as the card's reference for its finger, as
	 * enrollUserFingerPrints does. aid carries the PIN, as in verifyLocalPin; password is not read: the card asks
	 * for the PIN only.
	 */
	public boolean enrollFingerPrint(CardChannel devicechannel, byte[] sbouts, String password, String aid)
			throws MiddleWareException {
		// Wraps the single record so it follows the same path as a batch enrolment.
		return enrollFingers(devicechannel, Collections.singletonList(sbouts), aid);
	}

	/**
	 * The FASC-N: tag 30 of the CHUID (5FC102), 25 bytes. Access: none needed.
	 */
	public byte[] readFASCN(CardChannel userchannel) throws MiddleWareException {
		selectPiv(userchannel);
		// The whole CHUID is read, and only the value of tag 30 is returned; it is null when that
		// tag is not found.
		return cardData.find(cardData.read(userchannel, CHUID_TAG), 0x30);
	}

	/**
	 * On-card comparison: captures a finger as readFingerPrintID3 does (with any scanner the SDK finds), then asks
	 * the card to compare it with the reference enrolled for that finger (see enrollUserFingerPrints) by VERIFY:
	 * {@code 00 20 00 reference Lc compact template}. Up to maxRetries (a decimal number) captures until the card
	 * answers 9000; 63Cx refuses one. The SDK's refusal is a MiddleWareException carrying FingerException's
	 * message.
	 * 
	 * @return true when the card matches a capture, false when it refused them all
	 */
	public boolean verifyFingerPrint(CardChannel userchannel, String maxRetries) throws MiddleWareException {
		int tries;
		try {
			// Parsed before any capture, so a value that is not a number throws at once; 0 or a
			// negative number skips the loop and returns false.
			tries = Integer.parseInt(maxRetries);
		} catch (NumberFormatException e) {
			throw new MiddleWareException("Invalid number of tries: " + maxRetries);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tries; i++) {
			// Null vendor, product and timeout: any scanner the SDK finds, with no time limit.
			byte[] template = new SecuBioCapture().captureTemplate(null, null, null);
			// Selects PIV again on every round, so each VERIFY goes to the PIV application.
			selectPiv(userchannel);
			// The finger reference is a byte; & 0xFF gives P2 a value from 0 to 255.
			cardData.send(userchannel, new CommandAPDU(0x00, 0x20, 0x00, SecuBioCapture.fingerReference(template) & 0xFF,
					SecuBioCapture.toCompactCard(template)), sb);
			if (sb.toString().equals("9000"))
				return true;
			// A 63Cx answer lets the loop take another capture; any other status ends it with an
			// error.
			if (!sb.toString().startsWith("63C"))
				throw new MiddleWareException("The card refused the fingerprint. Error Code = " + sb);
		}
		return false;
	}

	/**
	 * The issuer identification number: GET DATA 42 of the security domain, as hex. Access: none needed.
	 */
	public String readIIN(CardChannel userchannel) throws MiddleWareException {
		return util.arrayToHex(cardData.readCardData(userchannel, 0x42));
	}

	/**
	 * CHANGE REFERENCE DATA of the PUK (reference 81): pukRetires is the current PUK, pukNewValue the new one.
	 * 
	 * @return true once changed, false when the card refuses the current PUK
	 */
	public boolean changePUK(CardChannel usercardchannel, String pukRetires, String pukNewValue)
			throws MiddleWareException {
		// INS 24 with reference 81; same padding and result rules as for the PINs.
		return referenceData(usercardchannel, 0x24, PUK_REF, pukRetires, pukNewValue);
	}

	/**
	 * Writes the cardholder's data the bean holds, one step after another until one fails: the CHUID (writeChuid),
	 * the printed information (writePrintedInfo), the facial image (writeFacialImage) and the fingerprints
	 * (enrollUserFingerPrints), each only when the bean holds it, then the use phase (EndOfPerso, with the security
	 * domain keys of credentialKeys). Parameters for a PIN (pin, userPin, and aid as TestingCardReader passes it)
	 * get the bean's PIN, those named password the admin key of credentialKeys; writePrintedInfo, which takes no
	 * key, writes with it too, credentialKeys being the keys last given (see adminKey).
	 * 
	 * @return one String per step run: its name, then "OK", "refused" or the error
	 */
	public List cardPersonalization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			PersonalizationBean personalizationBean) throws MiddleWareException {
		List<String> results = new ArrayList<String>();
		// The shared results list fills as the steps run; see personalize.
		personalize(usercardchannel, credentialKeys, personalizationBean, results);
		return results;
	}

	/**
	 * Sets the card up, one step after another until one fails: the PIV PIN, the Global PIN and the PUK with their
	 * try limits (as resetGlobalPin, with the admin key of credentialKeys), then the new admin key and its
	 * algorithm over the secure channel of the security domain cardManagerAid names (setAdminKey).
	 * 
	 * @return one String per step run: its name, then "OK", "refused" or the error
	 */
	public List cardInitialization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			InitializationBean initializationData) throws MiddleWareException {
		List<String> results = new ArrayList<String>();
		// The shared results list fills as the steps run; see initialize.
		initialize(usercardchannel, credentialKeys, initializationData, results);
		return results;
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
		// Authenticates once for all the writes; a null admin key keeps whatever authentication
		// the channel already has.
		authenticate(channel, loadUserCertificates.getAdminKey());
		List<String> written = new ArrayList<String>();
		// The certificates go in the bean's list order; one that fails throws and stops the rest,
		// while the earlier ones stay written.
		for (CertificateBean certificate : loadUserCertificates.getCertificates())
			written.add(pivCertificates.putCertificate(channel,
					certificate.getContainer() != null ? certificate.getContainer() : container,
					pivCertificates.encoded(certificate.getCertificate())));
		return written;
	}

	/**
	 * Stores each finger minutiae record (ISO/IEC 19794-2) of aTerminalFingerPrint as the card's on-card
	 * comparison reference for its finger, after VERIFY of pin, the PIV application PIN, which the card requires.
	 * Each record goes in the card's compact format (SecuBioCapture.toCompactCard) by CHANGE REFERENCE DATA with
	 * P1 = 01 (new reference data only) and the finger's reference (SecuBioCapture.fingerReference, one of
	 * UcmsMiddlewareConstantsNXP.fp_upid): {@code 00 24 01 reference Lc compact template}.
	 * 
	 * @return true once all are stored, false when the card refuses the PIN
	 * @throws MiddleWareException
	 *             for a record that is not a finger minutiae record (before anything is sent) and for any status
	 *             other than 9000
	 */
	public boolean enrollUserFingerPrints(CardChannel channel, UserFingerPintBean aTerminalFingerPrint, String pin)
			throws MiddleWareException {
		return enrollFingers(channel, aTerminalFingerPrint.getTemplates(), pin);
	}

	private boolean enrollFingers(CardChannel channel, List<byte[]> records, String pin) throws MiddleWareException {
		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();
		// All commands are built before the PIN is verified, so a record that is not a finger
		// minutiae record throws before anything reaches the card.
		for (byte[] record : records)
			commands.add(new CommandAPDU(0x00, 0x24, 0x01, SecuBioCapture.fingerReference(record) & 0xFF,
					SecuBioCapture.toCompactCard(record)));
		if (!verifyLocalPin(channel, pin))
			return false;
		StringBuffer sb = new StringBuffer();
		// Stops at the first status other than 9000; references stored before it stay on the card.
		for (CommandAPDU command : commands) {
			cardData.send(channel, command, sb);
			if (!sb.toString().equals("9000"))
				throw new MiddleWareException("The card refused the fingerprint reference. Error Code = " + sb);
		}
		return true;
	}

	/**
	 * Checks the card's keys: the admin key (9B) through GeneralAuth; ENC and MAC by opening the secure channel of
	 * the security domain cardManagerAid names; DEK by giving the PIV application, over that channel, the admin key
	 * just proved (setAdminKey), which the card refuses when its DEK deciphers another key.
	 * 
	 * @return true when the card accepts all of them, false when it refuses one
	 */
	public boolean CardKeysVerification(CardChannel channel, CredentialKeys credentialKeys) throws MiddleWareException {
		String adminKey = credentialKeys.getAdminKey();
		// Remembered before any check, so later key-less writes use these keys even when
		// verification fails.
		givenKeys = credentialKeys;
		try {
			// The admin key is proved first; a failure here or in any later step is caught and
			// returns false.
			generalAuth.generalAuth(channel, util.hex1ToByteArray(adminKey));
			SecureChannel03 secureChannel = openSecureChannel(channel, credentialKeys, credentialKeys.getCardManagerAid());
			// 32 hex characters are 16 bytes and mean AES-128; any other length, for example 48,
			// is sent as Triple DES.
			return setAdminKey(channel, secureChannel,
					adminKey.length() == 32 ? UcmsMiddlewareConstants.AES128ECB : UcmsMiddlewareConstants.TripleDESECB, adminKey);
		} catch (MiddleWareException e) {
			return false;
		}
	}

	/** SELECT of the security domain aid names, then SecureChannel03 with the static keys of credentialKeys. */
	private SecureChannel03 openSecureChannel(CardChannel channel, CredentialKeys credentialKeys, String aid)
			throws MiddleWareException {
		// Set before SELECT, which makes a failed attempt count as the last one for
		// verifySecureChannel.
		secureChannelKeys = credentialKeys;
		StringBuffer sb = new StringBuffer();
		// aid is hex; Le 256 lets the security domain return its answer to SELECT.
		cardData.send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, util.hex1ToByteArray(aid), 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the security domain. Error Code = " + sb);
		// The diversified keys are empty because openSecureChannel03 is called with false and
		// never reads them.
		SecureChannel03 secureChannel = new SecureChannel03(credentialKeys, new DiversifiedCredentialKeys());
		secureChannel.openSecureChannel03(channel, false);
		return secureChannel;
	}

	/**
	 * GlobalPlatform SET STATUS of the card's life cycle over the secure channel of the security domain
	 * cardManagerAid names: {@code 84 F0 80 state 08 <MAC>}; 7F locks a card in its use phase, 0F unlocks it.
	 * 
	 * @return true once set; a refusal (6985 from another state) is a MiddleWareException
	 */
	private boolean setCardState(CardChannel channel, CredentialKeys credentialKeys, int state) throws MiddleWareException {
		// The keys also become givenKeys for the later key-less writes.
		givenKeys = credentialKeys;
		SecureChannel03 secureChannel = openSecureChannel(channel, credentialKeys, credentialKeys.getCardManagerAid());
		StringBuffer sb = new StringBuffer();
		// Empty data makes Lc 08, which covers just the MAC; P1 80 and the state go in the header.
		secureChannel.sendSecureCommand(channel, new byte[] { (byte) 0x84, (byte) 0xF0, (byte) 0x80, (byte) state },
				new byte[0], sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused its new life cycle state. Error Code = " + sb);
		return true;
	}

	/**
	 * The setup command that gives the PIV application its admin key (9B), over the secure channel, built as
	 * EndOfPerso builds the use phase command:
	 * 
	 * <pre>
	 * 04 D8 3F FF Lc 5C 02 3F 9B 53 L | algorithm | key under the DEK | check value (3) | MAC
	 * </pre>
	 * 
	 * The check value is the first 3 bytes of sixteen zero bytes enciphered under the key with AES, as
	 * MasterKeyCeremony computes it. The card answers 6A80 when it does not match the key its DEK deciphers.
	 */
	private boolean setAdminKey(CardChannel channel, SecureChannel03 secureChannel, String algorithm, String adminKey)
			throws MiddleWareException {
		// The key's hex string is turned into the bytes that are both enciphered under the DEK and
		// used for the check value.
		byte[] key = util.hex1ToByteArray(adminKey);
		// value is the algorithm, then the key under the DEK, then the 3-byte check value; a
		// 16-byte AES key gives 1 + 16 + 3 bytes for a one-byte algorithm.
		byte[] value = util.combine_data(util.hex1ToByteArray(algorithm), secureChannel.encryptSensitiveData(key),
				util.extract_data(new AesEncrypter(key).encrypt(new byte[16]), 0, 3));
		// Tag list 5C naming 3F 9B, followed by the 53 template that holds value.
		byte[] data = util.combine_data(cardData.tlv(0x5C, new byte[] { 0x3F, (byte) 0x9B }), cardData.tlv(0x53, value));
		StringBuffer sb = new StringBuffer();
		// CLA 04 carries the secure messaging bit, and sendSecureCommand appends Lc and the
		// chained MAC.
		secureChannel.sendSecureCommand(channel, new byte[] { 0x04, (byte) 0xD8, 0x3F, (byte) 0xFF }, data, sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused the admin key. Error Code = " + sb);
		return true;
	}

	/** A step of cardInitialization, cardPersonalization or cardPersoWithInitialization. */
	private interface Step {
		boolean run() throws MiddleWareException;
	}

	/** Runs the step and adds its result: "OK" when it returns true, "refused" when false, the error when it throws. */
	private boolean step(List<String> results, String name, Step step) {
		try {
			// Only MiddleWareException is caught; an unchecked exception from a step leaves this
			// method, and no result line is added for it.
			boolean done = step.run();
			results.add(name + ": " + (done ? "OK" : "refused"));
			return done;
		} catch (MiddleWareException e) {
			results.add(name + ": " + e.getMessage());
			return false;
		}
	}

	private boolean initialize(CardChannel channel, CredentialKeys keys, InitializationBean data, List<String> results) {
		// && stops at the first step that returns false or throws, so the PIN steps run in order
		// and the admin key step runs last.
		return step(results, "PIV PIN",
				() -> adminReset(channel, keys, LOCAL_PIN_REF, String.valueOf(data.getPivPinTries()), data.getPivPin()))
				&& step(results, "Global PIN", () -> adminReset(channel, keys, GLOBAL_PIN_REF,
						String.valueOf(data.getGlobalPinTries()), data.getGlobalPin()))
				&& step(results, "PUK",
						() -> adminReset(channel, keys, PUK_REF, String.valueOf(data.getPukTries()), data.getPuk()))
				&& step(results, "Admin key", () -> setAdminKey(channel,
						openSecureChannel(channel, keys, keys.getCardManagerAid()), data.getAdminAlgorithm(), data.getAdminKey()));
	}

	private boolean personalize(CardChannel channel, CredentialKeys keys, PersonalizationBean data, List<String> results) {
		// Set before the steps so that writePrintedInfo, through adminKey(), authenticates with
		// these keys.
		givenKeys = keys;
		String pin = data.getPin();
		String adminKey = keys.getAdminKey();
		// A part the bean lacks is skipped without a result line, while "Use phase" always runs
		// once the earlier steps pass.
		return (data.getChuid() == null || step(results, "CHUID", () -> writeChuid(channel, data.getChuid(), pin, adminKey)))
				&& (data.getPrintedInfo() == null
						|| step(results, "Printed information", () -> writePrintedInfo(channel, data.getPrintedInfo(), pin)))
				&& (data.getFacialImage() == null || step(results, "Facial image",
						() -> writeFacialImage(channel, data.getFacialImage(), pin, adminKey)))
				&& (data.getFingerPrints() == null
						|| step(results, "Fingerprints", () -> enrollUserFingerPrints(channel, data.getFingerPrints(), pin)))
				&& step(results, "Use phase", () -> new EndOfPerso(keys, new DiversifiedCredentialKeys()).endPerso(channel));
	}

	/**
	 * Sets the PUK to pukNewValue with the try limit pukLeftRetries (a decimal number), after authentication with
	 * the admin key of credentialKeys; see adminReset.
	 */
	public boolean resetPUK(CardChannel usercardchannel, CredentialKeys credentialKeys, String pukLeftRetries,
			int pukNewValue) throws MiddleWareException {
		// The int becomes its decimal text, so leading zeros are not kept: 1234 is sent as "1234".
		return adminReset(usercardchannel, credentialKeys, PUK_REF, pukLeftRetries, String.valueOf(pukNewValue));
	}

	/**
	 * Sets the Global PIN to pinNewValue with the try limit pinLeftRetries (a decimal number), after
	 * authentication with the admin key of credentialKeys; see adminReset.
	 */
	public boolean resetGlobalPin(CardChannel usercardchannel, CredentialKeys credentialKeys, String pinLeftRetries,
			int pinNewValue) throws MiddleWareException {
		// Same conversion as resetPUK: String.valueOf of the int.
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
		// The key usages are fixed to digitalSignature and PIVContentSigning, whatever csrBean
		// holds.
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
		// Called only to check the container name, so an unknown one throws before authentication
		// or generation.
		PivCertificates.container(container);
		// Resolved before authentication, so an unknown algorithm code throws with nothing sent.
		byte[] algorithm = PivCertificates.keyAlgorithm(keyAlgorithm);
		authenticate(channel, adminKey);
		return pivCertificates.generateKeyPair(channel, container, algorithm);
	}

	/** A request for the key of container, signed by the card after VERIFY of pin unless it is null. */
	private byte[] cardRequest(CardChannel channel, String container, RSAPublicKey key, String pin, String subject,
			List<String> keyUsages, List<String> extendedKeyUsages) throws MiddleWareException {
		// The PIN is verified after the key pair exists and before the card signs.
		requirePin(channel, pin);
		return pivCertificates.request(channel, container, key, subject, keyUsages, extendedKeyUsages);
	}

	private CertificateBean certificateBean(String container, X509Certificate certificate) {
		CertificateBean certificateBean = new CertificateBean();
		certificateBean.setContainer(container);
		certificateBean.setCertificate(certificate);
		return certificateBean;
	}

	/**
	 * Locks a card in its use phase (life cycle 7F; see setCardState): its applications then answer 6283 until
	 * cardUnlock.
	 */
	public boolean cardLock(CardChannel devicechannel, CredentialKeys credentialKeys) throws MiddleWareException {
		return setCardState(devicechannel, credentialKeys, 0x7F);
	}

	/**
	 * cardInitialization, then cardPersonalization with the admin key just set, then the user's certificate request
	 * (generateUserCSR with the new PIV PIN and its try limit as the tries left), each once the steps before it
	 * passed.
	 * 
	 * @return the results of the steps run, as those of cardInitialization and cardPersonalization, and the request
	 */
	public UserCSRResponse cardPersoWithInitialization(CardChannel devicechannel, CredentialKeys credentialKeys,
			InitializationBean initializationData, PersonalizationBean personalizationBean, UserCSR userCSR)
			throws MiddleWareException {
		UserCSRResponse response = new UserCSRResponse();
		List<String> results = new ArrayList<String>();
		// A copy of credentialKeys with the new admin key, because personalization runs after the
		// Admin key step has replaced the old one.
		CredentialKeys initializedKeys = new CredentialKeys();
		initializedKeys.setAdminKey(initializationData.getAdminKey());
		initializedKeys.setEncKey(credentialKeys.getEncKey());
		initializedKeys.setMacKey(credentialKeys.getMacKey());
		initializedKeys.setDekKey(credentialKeys.getDekKey());
		initializedKeys.setCardManagerAid(credentialKeys.getCardManagerAid());
		// Initialization uses the old admin key and personalization the new one; personalization
		// runs only if every initialization step passed.
		if (initialize(devicechannel, credentialKeys, initializationData, results)
				&& personalize(devicechannel, initializedKeys, personalizationBean, results))
			step(results, "User CSR", () -> {
				// The PIV PIN's try limit serves as its tries left: a limit of 0 becomes "0", and
				// generateUserCSR throws for it.
				response.setUserCSR(generateUserCSR(devicechannel, initializationData.getPivPin(),
						String.valueOf(initializationData.getPivPinTries()), userCSR));
				return response.getUserCSR() != null;
			});
		// The results are attached even when a step failed, so the caller sees how far the run
		// got.
		response.setResults(results);
		return response;
	}

	private void selectPiv(CardChannel channel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// Le 256 lets the card return its answer to SELECT; only the status word is checked.
		cardData.send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, PIV_AID, 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the PIV application. Error Code = " + sb);
	}

	/**
	 * A PIN or PUK as SP 800-73-4 sends it: its characters, then FF up to eight bytes. It must pass PinValidator.
	 */
	private byte[] padPin(String pin) throws MiddleWareException {
		// Validation comes first, so a rejected PIN throws before any padding or sending.
		if (!pinValidator.validatePin(pin))
			throw new MiddleWareException("Invalid PIN: it must have 1 to 8 characters.");
		byte[] padded = new byte[8];
		Arrays.fill(padded, (byte) 0xFF);
		// Characters outside ASCII are encoded as '?'. "1234" gives 31 32 33 34 FF FF FF FF.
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
		// 63C2, for example, returns false with two tries left.
		if (sw.startsWith("63C"))
			return false;
		if (sw.equals("6983"))
			throw new MiddleWareException("The PIN is blocked. Error Code = " + sw);
		throw new MiddleWareException("The card refused the PIN. Error Code = " + sw);
	}

	private boolean verifyPin(CardChannel channel, int reference, String pin) throws MiddleWareException {
		// Padding runs before SELECT, so an invalid PIN sends nothing.
		byte[] padded = padPin(pin);
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		cardData.send(channel, new CommandAPDU(0x00, 0x20, 0x00, reference, padded), sb);
		return pinResult(sb);
	}

	/**
	 * CHANGE REFERENCE DATA (ins 24: the current value then the new one) or RESET RETRY COUNTER (ins 2C: the PUK then
	 * the new PIN) of the reference, in the PIV application; see pinResult.
	 */
	private boolean referenceData(CardChannel channel, int ins, int reference, String oldValue, String newValue)
			throws MiddleWareException {
		// Both values are padded before SELECT: 16 bytes of data, the old value first.
		byte[] data = util.combine_data(padPin(oldValue), padPin(newValue));
		selectPiv(channel);
		StringBuffer sb = new StringBuffer();
		cardData.send(channel, new CommandAPDU(0x00, ins, 0x00, reference, data), sb);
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
		// Remembered before any check, like CardKeysVerification.
		givenKeys = credentialKeys;
		byte[] value = padPin(newValue);
		byte[] limit;
		try {
			// The decimal limit becomes a single byte: "5" gives 05 and "15" gives 0F.
			limit = new byte[] { (byte) Integer.parseInt(tryLimit) };
		} catch (NumberFormatException e) {
			throw new MiddleWareException("Invalid try limit: " + tryLimit);
		}
		// Authenticates only after both inputs have been parsed, so bad input fails before any
		// command reaches the card.
		generalAuth.generalAuth(channel, util.hex1ToByteArray(credentialKeys.getAdminKey()));
		StringBuffer sb = new StringBuffer();
		// 8 bytes of padded value plus 1 byte of limit make Lc 09.
		cardData.send(channel, new CommandAPDU(0x00, 0x2C, 0x02, reference, util.combine_data(value, limit)), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused the new value. Error Code = " + sb);
		return true;
	}

	/**
	 * The admin key (hex) of the CredentialKeys last given to this instance, for the writes whose signature names
	 * none; GeneralAuth with it selects the PIV application first.
	 * 
	 * @throws MiddleWareException
	 *             when no keys have been given yet
	 */
	private String adminKey() throws MiddleWareException {
		// Nothing sets givenKeys back to null, so once any keys are given this check passes for
		// the life of the object.
		if (givenKeys == null)
			throw new MiddleWareException("No credential keys given yet.");
		return givenKeys.getAdminKey();
	}

	/**
	 * Selects the PIV application and, when pin is given, verifies it as the PIV application PIN, for the reads
	 * of objects that need it.
	 */
	private void openPiv(CardChannel channel, String pin) throws MiddleWareException {
		// A null pin only selects PIV; requirePin's VERIFY goes through verifyPin, which selects
		// PIV itself.
		if (pin == null)
			selectPiv(channel);
		else
			requirePin(channel, pin);
	}

	/** VERIFY of pin as the PIV application PIN unless it is null; a MiddleWareException when the card refuses it. */
	private void requirePin(CardChannel channel, String pin) throws MiddleWareException {
		// A 63Cx refusal turns from false into this exception; 6983 and other statuses already
		// throw from pinResult.
		if (pin != null && !verifyLocalPin(channel, pin))
			throw new MiddleWareException("The card refused the PIN.");
	}

	/** GeneralAuth with the admin key (hex) unless it is null, which leaves the channel's authentication as it is. */
	private void authenticate(CardChannel channel, String adminKey) throws MiddleWareException {
		// The admin key is hex and is turned into bytes for GeneralAuth.
		if (adminKey != null)
			generalAuth.generalAuth(channel, util.hex1ToByteArray(adminKey));
	}

	/**
	 * PUT DATA of an object made of the fields given then the error detection code (FE 00), once the admin key
	 * (hex) has authenticated through GeneralAuth; a null key leaves the channel's authentication as it is.
	 */
	private void writeObject(CardChannel channel, String adminKey, String tag, byte[]... fields)
			throws MiddleWareException {
		authenticate(channel, adminKey);
		// The fields are joined in argument order (empty ones add nothing), then FE 00 is appended
		// after them.
		cardData.write(channel, tag, util.combine_data(util.combine_data(fields), new byte[] { (byte) 0xFE, 0x00 }));
	}

	/** The TLV of a field with its tag (hex), or nothing for a field not given. */
	private byte[] field(String tag, byte[] value) {
		// The tag is parsed as hex: "3E" becomes 0x3E.
		return value == null ? new byte[0] : cardData.tlv(Integer.parseInt(tag, 16), value);
	}

	private static byte[] ascii(String text) {
		// A null stays null, so field() leaves the value out.
		return text == null ? null : text.getBytes(StandardCharsets.US_ASCII);
	}

	/** The text of the field with the tag (hex) among the TLVs of an object, or null when it has none. */
	private String text(byte[] object, String tag) {
		// The tag is parsed as hex, then looked up among the object's TLVs; the value is decoded
		// as US-ASCII.
		byte[] value = cardData.find(object, Integer.parseInt(tag, 16));
		return value == null ? null : new String(value, StandardCharsets.US_ASCII);
	}
}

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
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;
import com.dalvoria.middleware.cardreader.validate.PinValidator;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;
import com.dalvoria.middleware.core.piv.EndOfPerso;
import com.dalvoria.middleware.core.piv.GeneralAuth;
import com.dalvoria.middleware.core.piv.MasterKeyCeremony;
import com.dalvoria.middleware.core.piv.SecureChannel03;

import java.nio.charset.StandardCharsets;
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
	/** The keys of the last secure channel this instance opened or tried to open, which verifySecureChannel uses. */
	private CredentialKeys secureChannelKeys;

	public List<String> getFPTerminalsID3(int vendorNumber, int productNumber) throws MiddleWareException {
		throw new MiddleWareException("getFPTerminalsID3 is not available yet");
	}

	public CredentialInformationBean readCredentialInformation(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readCredentialInformation is not available yet");
	}

	public UserCSR generateUserCSR(CardChannel channel, String pin, String retriesLeft, UserCSR userCSR)
			throws MiddleWareException {
		throw new MiddleWareException("generateUserCSR is not available yet");
	}

	public UserCertificates readUserCertificates(CardChannel channel) throws MiddleWareException {
		throw new MiddleWareException("readUserCertificates is not available yet");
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

	public String generateContentCertificate(CardChannel channel, String pin, String aid, String cipherAlgo)
			throws MiddleWareException {
		throw new MiddleWareException("generateContentCertificate is not available yet");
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

	/**
	 * Whether the card is locked: its PIV application answers SELECT with 6283 (UcmsMiddlewareConstants.CARDUNLOCK)
	 * while it is, with 9000 otherwise; any other status is a MiddleWareException.
	 */
	public boolean isCardLocked(CardChannel userChannel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		send(userChannel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, PIV_AID, 256), sb);
		if (!sb.toString().equals("9000") && !sb.toString().equals(UcmsMiddlewareConstants.CARDUNLOCK))
			throw new MiddleWareException("Error selecting the PIV application. Error Code = " + sb);
		return sb.toString().equals(UcmsMiddlewareConstants.CARDUNLOCK);
	}

	/**
	 * Unlocks a card cardLock locked: its life cycle goes back to its use phase (0F); see setCardState.
	 */
	public boolean cardUnlock(CardChannel userChannel, CredentialKeys credentialkeys) throws MiddleWareException {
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
		return verifyLocalPin(channel, aid) ? Integer.valueOf(aid.length()) : null;
	}

	public UserCSR generateUserCertificate(CardChannel userChannel, UserCSR usercsr, String usercertContainer,
			String usercertRquested) throws MiddleWareException {
		throw new MiddleWareException("generateUserCertificate is not available yet");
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
		if (secureChannelKeys == null)
			throw new MiddleWareException("No secure channel keys given yet.");
		try {
			openSecureChannel(channel, secureChannelKeys, aid);
			return true;
		} catch (MiddleWareException e) {
			return false;
		}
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

	/**
	 * The master key from its three components and its cryptogram, or the flags of the checks that failed, through
	 * MasterKeyCeremony; the channel is not used.
	 */
	public MasterKeyCeremonyResultBean masterKeyCeremony(CardChannel devicechannel, MasterKeyCeremonyBean masterBean)
			throws MiddleWareException {
		return new MasterKeyCeremony(masterBean).computeMasterKey();
	}

	public CertificateBean readCertificate(CardChannel channel, String aid) throws MiddleWareException {
		throw new MiddleWareException("readCertificate is not available yet");
	}

	public FacialBean readFacialImage(CardChannel channel, String pin, String aid) throws MiddleWareException {
		throw new MiddleWareException("readFacialImage is not available yet");
	}

	public boolean loadCertificate(CardChannel channel, String certificateType, byte[] certificateObject, String pin)
			throws MiddleWareException {
		throw new MiddleWareException("loadCertificate is not available yet");
	}

	public BiometricBean readFingerPrintID3(int vendorId, int productId, String pinValue, Integer timeOut)
			throws MiddleWareException {
		throw new MiddleWareException("readFingerPrintID3 is not available yet");
	}

	public boolean loadSecurityObject(CardChannel channel, ContentCertificateBean contentCertificateBean,
			Date registrationDate, String infoValidateAlgo1, String infoValidateAlgo2) throws MiddleWareException {
		throw new MiddleWareException("loadSecurityObject is not available yet");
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

	/**
	 * Writes the cardholder's data the bean holds, one step after another until one fails: the CHUID (writeChuid),
	 * the printed information (writePrintedInfo), the facial image (writeFacialImage) and the fingerprints
	 * (enrollUserFingerPrints), each only when the bean holds it, then the use phase (EndOfPerso, with the security
	 * domain keys of credentialKeys). Parameters for a PIN (pin, userPin, and aid as TestingCardReader passes it)
	 * get the bean's PIN, those named password the admin key of credentialKeys.
	 * 
	 * @return one String per step run: its name, then "OK", "refused" or the error
	 */
	public List cardPersonalization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			PersonalizationBean personalizationBean) throws MiddleWareException {
		List<String> results = new ArrayList<String>();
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
		initialize(usercardchannel, credentialKeys, initializationData, results);
		return results;
	}

	public List loadUserCertificate(CardChannel channel, String container, LoadUserCertificates loadUserCertificates)
			throws MiddleWareException {
		throw new MiddleWareException("loadUserCertificate is not available yet");
	}

	public boolean enrollUserFingerPrints(CardChannel channel, UserFingerPintBean aTerminalFingerPrint, String pin)
			throws MiddleWareException {
		throw new MiddleWareException("enrollUserFingerPrints is not available yet");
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
		try {
			generalAuth.generalAuth(channel, util.hex1ToByteArray(adminKey));
			SecureChannel03 secureChannel = openSecureChannel(channel, credentialKeys, credentialKeys.getCardManagerAid());
			return setAdminKey(channel, secureChannel,
					adminKey.length() == 32 ? UcmsMiddlewareConstants.AES128ECB : UcmsMiddlewareConstants.TripleDESECB, adminKey);
		} catch (MiddleWareException e) {
			return false;
		}
	}

	/** SELECT of the security domain aid names, then SecureChannel03 with the static keys of credentialKeys. */
	private SecureChannel03 openSecureChannel(CardChannel channel, CredentialKeys credentialKeys, String aid)
			throws MiddleWareException {
		secureChannelKeys = credentialKeys;
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, util.hex1ToByteArray(aid), 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the security domain. Error Code = " + sb);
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
		SecureChannel03 secureChannel = openSecureChannel(channel, credentialKeys, credentialKeys.getCardManagerAid());
		StringBuffer sb = new StringBuffer();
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
		byte[] key = util.hex1ToByteArray(adminKey);
		byte[] value = util.combine_data(util.hex1ToByteArray(algorithm), secureChannel.encryptSensitiveData(key),
				util.extract_data(new AesEncrypter(key).encrypt(new byte[16]), 0, 3));
		byte[] data = util.combine_data(new byte[] { 0x5C, 0x02, 0x3F, (byte) 0x9B, 0x53 },
				util.calcBertValue(value.length, false, false), value);
		StringBuffer sb = new StringBuffer();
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
			boolean done = step.run();
			results.add(name + ": " + (done ? "OK" : "refused"));
			return done;
		} catch (MiddleWareException e) {
			results.add(name + ": " + e.getMessage());
			return false;
		}
	}

	private boolean initialize(CardChannel channel, CredentialKeys keys, InitializationBean data, List<String> results) {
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
		String pin = data.getPin();
		String adminKey = keys.getAdminKey();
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

	public UserContentCSR generateContentCSR(CardChannel usercardchannel, CSRBean csrBean) throws MiddleWareException {
		throw new MiddleWareException("generateContentCSR is not available yet");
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
		CredentialKeys initializedKeys = new CredentialKeys();
		initializedKeys.setAdminKey(initializationData.getAdminKey());
		initializedKeys.setEncKey(credentialKeys.getEncKey());
		initializedKeys.setMacKey(credentialKeys.getMacKey());
		initializedKeys.setDekKey(credentialKeys.getDekKey());
		initializedKeys.setCardManagerAid(credentialKeys.getCardManagerAid());
		if (initialize(devicechannel, credentialKeys, initializationData, results)
				&& personalize(devicechannel, initializedKeys, personalizationBean, results))
			step(results, "User CSR", () -> {
				response.setUserCSR(generateUserCSR(devicechannel, initializationData.getPivPin(),
						String.valueOf(initializationData.getPivPinTries()), userCSR));
				return response.getUserCSR() != null;
			});
		response.setResults(results);
		return response;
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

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
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstantsNXP;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;
import com.dalvoria.middleware.cardreader.validate.PinValidator;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;
import com.dalvoria.middleware.core.nxp.ManageFacialData;
import com.dalvoria.middleware.core.piv.GeneralAuth;
import com.dalvoria.middleware.core.piv.SecuBioCapture;

import java.nio.charset.StandardCharsets;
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

	private static final byte[] PIV_AID = { (byte) 0xA0, 0x00, 0x00, 0x03, 0x08, 0x00, 0x00, 0x10, 0x00, 0x01, 0x00 };
	/** Key references of SP 800-73-4: the PIV application PIN, the Global PIN and the PUK. */
	private static final int LOCAL_PIN_REF = 0x80, GLOBAL_PIN_REF = 0x00, PUK_REF = 0x81;

	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();
	private PinValidator pinValidator = new PinValidator();
	private GeneralAuth generalAuth = new GeneralAuth();

	/**
	 * The names of the fingerprint scanners the SDK finds (FingerCapture): vendorNumber is a
	 * FingerCaptureDeviceVendor code and productNumber a FingerCaptureDeviceModel code. The SDK's refusal is a
	 * MiddleWareException carrying FingerException's message.
	 */
	public List<String> getFPTerminalsID3(int vendorNumber, int productNumber) throws MiddleWareException {
		return new SecuBioCapture().getDeviceNames(vendorNumber, productNumber);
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
		if (!verifyIcaoPin(channel, aid))
			return false;
		byte[] image = facialImage.getImage();
		return new ManageFacialData().updateFacialData(channel, util.arrayToHex(image), image.length);
	}

	public PersonalInformationBean readPersonalInformation(CardChannel channel, String aid, String password)
			throws MiddleWareException {
		throw new MiddleWareException("readPersonalInformation is not available yet");
	}

	public MasterKeyCeremonyResultBean masterKeyCeremony(CardChannel devicechannel, MasterKeyCeremonyBean masterBean)
			throws MiddleWareException {
		throw new MiddleWareException("masterKeyCeremony is not available yet");
	}

	public CertificateBean readCertificate(CardChannel channel, String aid) throws MiddleWareException {
		throw new MiddleWareException("readCertificate is not available yet");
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
		if (!verifyIcaoPin(channel, pin))
			throw new MiddleWareException("The card refused the PIN.");
		StringBuffer sb = new StringBuffer();
		byte[] dg2 = send(channel, new CommandAPDU(0x00, 0xB0, 0x82, 0x00, 65536), sb);
		byte[] instance = tlvValue(tlvValue(tlvValue(dg2, 0x75), 0x7F61), 0x7F60);
		byte[] image = tlvValue(instance, 0x5F2E);
		if (!sb.toString().equals("9000") || image == null)
			throw new MiddleWareException("Error reading the facial image. Error Code = " + sb);
		FacialBean facial = new FacialBean();
		facial.setImage(image);
		facial.setFormatOwner(util.arrayToHex(tlvValue(instance, 0x87)));
		facial.setFormatType(util.arrayToHex(tlvValue(instance, 0x88)));
		return facial;
	}

	/** SELECT of the ICAO application, then VERIFY of the PIV application PIN there; see pinResult. */
	private boolean verifyIcaoPin(CardChannel channel, String pin) throws MiddleWareException {
		byte[] padded = padPin(pin);
		StringBuffer sb = new StringBuffer();
		send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x0C, UcmsMiddlewareConstantsNXP.BAC_CARD_MANAGER_AID), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the ICAO application. Error Code = " + sb);
		send(channel, new CommandAPDU(0x00, 0x20, 0x00, LOCAL_PIN_REF, padded), sb);
		return pinResult(sb);
	}

	/** The value of the first BER-TLV with the tag in a list of them; null when there is none (or no list). */
	private static byte[] tlvValue(byte[] tlvs, int tag) {
		for (int i = 0; tlvs != null && i + 1 < tlvs.length;) {
			int t = tlvs[i++] & 0xFF;
			if ((t & 0x1F) == 0x1F && i + 1 < tlvs.length)
				t = t << 8 | tlvs[i++] & 0xFF;
			int length = tlvs[i++] & 0xFF;
			if (length > 0x80) {
				int n = length - 0x80;
				for (length = 0; n > 0 && i < tlvs.length; n--)
					length = length << 8 | tlvs[i++] & 0xFF;
			}
			if (i + length > tlvs.length)
				return null;
			if (t == tag)
				return Arrays.copyOfRange(tlvs, i, i + length);
			i += length;
		}
		return null;
	}

	public boolean loadCertificate(CardChannel channel, String certificateType, byte[] certificateObject, String pin)
			throws MiddleWareException {
		throw new MiddleWareException("loadCertificate is not available yet");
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
		biometric.setTemplate(new SecuBioCapture().captureTemplate(vendorId, productId, timeOut));
		return biometric;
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

	/**
	 * Stores the finger minutiae record (ISO/IEC 19794-2) sbouts as the card's reference for its finger, as
	 * enrollUserFingerPrints does. aid carries the PIN, as in verifyLocalPin; password is not read: the card asks
	 * for the PIN only.
	 */
	public boolean enrollFingerPrint(CardChannel devicechannel, byte[] sbouts, String password, String aid)
			throws MiddleWareException {
		return enrollFingers(devicechannel, Collections.singletonList(sbouts), aid);
	}

	public byte[] readFASCN(CardChannel userchannel) throws MiddleWareException {
		throw new MiddleWareException("readFASCN is not available yet");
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
			tries = Integer.parseInt(maxRetries);
		} catch (NumberFormatException e) {
			throw new MiddleWareException("Invalid number of tries: " + maxRetries);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tries; i++) {
			byte[] template = new SecuBioCapture().captureTemplate(null, null, null);
			selectPiv(userchannel);
			send(userchannel, new CommandAPDU(0x00, 0x20, 0x00, SecuBioCapture.fingerReference(template) & 0xFF,
					SecuBioCapture.toCompactCard(template)), sb);
			if (sb.toString().equals("9000"))
				return true;
			if (!sb.toString().startsWith("63C"))
				throw new MiddleWareException("The card refused the fingerprint. Error Code = " + sb);
		}
		return false;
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

	public List loadUserCertificate(CardChannel channel, String container, LoadUserCertificates loadUserCertificates)
			throws MiddleWareException {
		throw new MiddleWareException("loadUserCertificate is not available yet");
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
		for (byte[] record : records)
			commands.add(new CommandAPDU(0x00, 0x24, 0x01, SecuBioCapture.fingerReference(record) & 0xFF,
					SecuBioCapture.toCompactCard(record)));
		if (!verifyLocalPin(channel, pin))
			return false;
		StringBuffer sb = new StringBuffer();
		for (CommandAPDU command : commands) {
			send(channel, command, sb);
			if (!sb.toString().equals("9000"))
				throw new MiddleWareException("The card refused the fingerprint reference. Error Code = " + sb);
		}
		return true;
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

	public UserContentCSR generateContentCSR(CardChannel usercardchannel, CSRBean csrBean) throws MiddleWareException {
		throw new MiddleWareException("generateContentCSR is not available yet");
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

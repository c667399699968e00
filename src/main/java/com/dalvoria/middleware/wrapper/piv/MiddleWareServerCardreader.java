/*
 * Declares the card operations that applications call on a smart card, with nearly every method
 * taking a javax.smartcardio CardChannel that the caller has already opened. The operations cover
 * reads of card data objects, PIN and PUK verification, change and reset, certificate and CSR
 * handling, fingerprint capture and enrollment, and whole-card steps such as initialization,
 * personalization, locking and unlocking, several of which take CredentialKeys. Every method
 * declares MiddleWareException, so callers handle failures through that one checked type. The
 * interface fixes no call order; any required sequence is left to implementations.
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
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.util.Date;
import java.util.List;

import javax.smartcardio.CardChannel;

/**
 * This is an interface which includes the methods which can be used by the applications to communicate with card 
 * 
 */
public interface MiddleWareServerCardreader {


	
	
	/**
	 * Takes a vendor and product number instead of a CardChannel, so the fingerprint devices are
	 * chosen by those identifiers rather than by an open card connection.
	 */
	public abstract List<String> getFPTerminalsID3(int vendorNumber,
			int productNumber) throws MiddleWareException;


	
	public abstract CredentialInformationBean readCredentialInformation(
			CardChannel channel) throws MiddleWareException;

	
	/**
	 * Both takes and returns a UserCSR; whether the same object comes back is up to the
	 * implementation. The pin and retriesLeft values are both passed as strings.
	 */
	public abstract UserCSR generateUserCSR(CardChannel channel, String pin, String retriesLeft, UserCSR userCSR) throws MiddleWareException;


	
	
	public abstract UserCertificates readUserCertificates(CardChannel channel) throws MiddleWareException;

	/**
	 * Methods that take an aid string need it on every call, because an interface holds no
	 * instance state that could remember a previous selection.
	 */
	public abstract ContainerInfoBean readContainerInfo(CardChannel channel,
			String aid) throws MiddleWareException;


	public abstract boolean changeLocalPin(CardChannel channel, String pin,
			String aid) throws MiddleWareException;

	public abstract String generateContentCertificate(CardChannel channel, String pin,
			String aid, String cipherAlgo) throws MiddleWareException;

	/**
	 * Reset methods differ from change methods in their inputs: this one takes the PUK retries and
	 * new value as strings, while resetPUK and resetGlobalPin take CredentialKeys and an int new
	 * value.
	 */
	public abstract boolean resetLocalPin(CardChannel channel,
			String pukLeftRetries, String pukNewValue) throws MiddleWareException;

	public abstract boolean isCardLocked(CardChannel userChannel)
			throws MiddleWareException;



	public abstract boolean cardUnlock(CardChannel userChannel,
			CredentialKeys credentialkeys) throws MiddleWareException;

	public abstract Integer readPinLength(CardChannel channel, String aid) throws MiddleWareException;

	public abstract UserCSR generateUserCertificate(CardChannel userChannel,
			UserCSR usercsr, String usercertContainer, String usercertRquested)
			throws MiddleWareException;

	
	public abstract ChuidBean readChuid(CardChannel channel)
			throws MiddleWareException;


	public abstract boolean writeChuid(CardChannel channel, ChuidBean chuidBean, String userPin, String oldPassword)
			throws MiddleWareException;

	public abstract CardInfoBean readCardInfo(CardChannel userChannel)
			throws MiddleWareException;

	
	/**
	 * Returns the value as a String, whereas readFASCN hands back a byte array.
	 */
	public abstract String readATR(CardChannel channel)
			throws MiddleWareException;


	public abstract boolean verifySecureChannel(CardChannel channel, String aid) throws MiddleWareException;

	public abstract String readCIN(CardChannel channel)
			throws MiddleWareException;

	public abstract boolean verifyGlobalPin(CardChannel channel, String aid) throws MiddleWareException;

	public abstract boolean verifyLocalPin(CardChannel channel, String aid)
			throws MiddleWareException;

	public abstract String readBAP(CardChannel channel) throws MiddleWareException;

	public abstract boolean writeFacialImage(CardChannel channel,
			FacialImageBean facialImage, String aid, String password) throws MiddleWareException;

	public abstract PersonalInformationBean readPersonalInformation(
			CardChannel channel, String aid, String password) throws MiddleWareException;

	public abstract MasterKeyCeremonyResultBean masterKeyCeremony(
			CardChannel devicechannel, MasterKeyCeremonyBean masterBean) throws MiddleWareException;
	
	public abstract CertificateBean readCertificate(CardChannel channel,
			String aid) throws MiddleWareException;
	
	public abstract FacialBean readFacialImage(CardChannel channel, String pin,
			String aid) throws MiddleWareException;

	
	public abstract boolean loadCertificate(CardChannel channel,
			String certificateType, byte[] certificateObject, String pin) throws MiddleWareException;

	/**
	 * Like getFPTerminalsID3, this identifies the device by vendorId and productId rather than a
	 * channel. The timeOut parameter is a boxed Integer rather than an int.
	 */
	public abstract BiometricBean readFingerPrintID3(int vendorId,
			int productId, String pinValue, Integer timeOut) throws MiddleWareException;

	
	/**
	 * The caller supplies the content certificate, a registration Date and two algorithm strings.
	 * Nothing is read back; the boolean is the only result.
	 */
	public abstract boolean loadSecurityObject(CardChannel channel,
			ContentCertificateBean contentCertificateBean,
			Date registrationDate, String infoValidateAlgo1,
			String infoValidateAlgo2) throws MiddleWareException;

	public abstract String readCardModel(CardChannel channel)
			throws MiddleWareException;

	/**
	 * Needs no channel, so it can be called before any CardChannel has been obtained.
	 */
	public abstract List<String> getTerminalsList()
			throws MiddleWareException;

	public abstract PinPolicyBean readPinPolicy(CardChannel channel)
			throws MiddleWareException;

	public abstract PrintedInfoBean readPrintedInfo(CardChannel channel, String aid, String pin)
			throws MiddleWareException;

	public abstract boolean changeGlobalPin(CardChannel channel,
			String pinOldValue, String pinNewValue) throws MiddleWareException;

	public abstract boolean writePrintedInfo(CardChannel channel,
			PrintedInfoBean printedInfo, String aid) throws MiddleWareException;

	public abstract String readCUID(CardChannel userchannel)
			throws MiddleWareException;

	public abstract boolean enrollFingerPrint(CardChannel devicechannel,
			byte[] sbouts, String password, String aid) throws MiddleWareException;

	public abstract byte[] readFASCN(CardChannel userchannel)
			throws MiddleWareException;

	public abstract boolean verifyFingerPrint(CardChannel userchannel,
			String maxRetries) throws MiddleWareException;

	public abstract String readIIN(CardChannel userchannel)
			throws MiddleWareException;

	public abstract boolean changePUK(CardChannel usercardchannel,
			String pukRetires, String pukNewValue) throws MiddleWareException;

	/**
	 * Returns a raw List, as do cardInitialization and loadUserCertificate, so the element type is
	 * not fixed by the signature and callers must cast each element.
	 */
	public abstract List cardPersonalization(CardChannel usercardchannel,
			CredentialKeys credentialKeys,
			PersonalizationBean personalizationBean) throws MiddleWareException;


	public abstract List cardInitialization(CardChannel usercardchannel, CredentialKeys credentialKeys,
			InitializationBean initializationData)
			throws MiddleWareException;

	public abstract List loadUserCertificate(CardChannel channel,
			String container, LoadUserCertificates loadUserCertificates) throws MiddleWareException;

	public abstract boolean enrollUserFingerPrints(CardChannel channel,
			UserFingerPintBean aTerminalFingerPrint, String pin) throws MiddleWareException;

	/**
	 * Takes the same CredentialKeys bean as cardUnlock, cardLock, resetPUK, resetGlobalPin and the
	 * initialization and personalization methods, and reports its outcome only as a boolean.
	 */
	public abstract boolean CardKeysVerification(CardChannel channel,
			CredentialKeys credentialKeys) throws MiddleWareException;

	public abstract boolean resetPUK(CardChannel usercardchannel,
			CredentialKeys credentialKeys, String pukLeftRetries,
			int pukNewValue) throws MiddleWareException;

	public abstract boolean resetGlobalPin(CardChannel usercardchannel,
			CredentialKeys credentialKeys, String pinLeftRetries,
			int pinNewValue) throws MiddleWareException;

	public abstract UserContentCSR generateContentCSR(
			CardChannel usercardchannel, CSRBean csrBean) throws MiddleWareException;

	public abstract boolean cardLock(CardChannel devicechannel,
			CredentialKeys credentialKeys) throws MiddleWareException;

	/**
	 * Combines the inputs of cardInitialization and cardPersonalization with a UserCSR in one
	 * call. It returns a UserCSRResponse instead of the raw List the separate methods return.
	 */
	public abstract UserCSRResponse cardPersoWithInitialization(
			CardChannel devicechannel, CredentialKeys credentialKeys,
			InitializationBean initializationData,
			PersonalizationBean personalizationBean, UserCSR userCSR) throws MiddleWareException;


}

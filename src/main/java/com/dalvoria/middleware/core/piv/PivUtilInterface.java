/*
 * Declares the card operations over a javax.smartcardio CardChannel: selecting an applet, reading
 * identifiers, data objects and PIN policy, reading and writing facial, fingerprint and custom
 * data, changing, verifying and resetting PINs and the PUK, and deleting an instance. Every method
 * receives the channel as an argument.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.FacialBean;
import com.dalvoria.middleware.beans.piv.FingerPrintBean;
import com.dalvoria.middleware.beans.piv.PinPolicyBean;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import java.security.PrivateKey;
import java.util.Date;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

public interface PivUtilInterface {

	/**
	 * The one method declared to throw CardException; every other method declares
	 * MiddleWareException.
	 */
	public void select(CardChannel channel, byte[] appletId) throws CardException;

	public String readCIN(CardChannel channel)  throws MiddleWareException;
	public String readIIN(CardChannel channel)  throws MiddleWareException;
	public byte[] readCustomInfo(CardChannel channel,char fieldID) throws MiddleWareException;

	public String getFacialinfo(CardChannel channel)  throws MiddleWareException;
	public FacialBean readFacialinfo(CardChannel channel)  throws MiddleWareException;

	public byte[] getCardData(CardChannel channel)  throws MiddleWareException;
	public byte[] getFASCN(CardChannel channel)  throws MiddleWareException;

	public boolean updateFingerPrint(CardChannel channel,byte[] Header,byte[] FingerIndex,byte[] Template,String password,byte[] FingerRefLen)  throws MiddleWareException;
	public FingerPrintBean getBioInfo(CardChannel channel)  throws MiddleWareException;

	public boolean verifyFingerPrint(CardChannel channel, byte[] payload, byte[] biodata)  throws MiddleWareException;

	/**
	 * The change methods take the new value first, then the current one, then an Integer type.
	 */
	public boolean changePUK(CardChannel channel,String Newpuk, String puk, Integer type)  throws MiddleWareException;

	public boolean changeLocalPin(CardChannel channel,String Newpin, String pin, Integer type)  throws MiddleWareException;
	public boolean changeGlobalPin(CardChannel channel,String Newpin, String pin, Integer type)  throws MiddleWareException;

	public boolean verifyLocalPin(CardChannel channel, String pin, Integer pinType)  throws MiddleWareException;
	public boolean verifyGlobalPin(CardChannel channel, String pin, Integer pinType)  throws MiddleWareException;

	public boolean resetLockPin(CardChannel channel, String puk,String pin, Integer pinType)  throws MiddleWareException;
	public PinPolicyBean readPinPolicy(CardChannel channel)  throws MiddleWareException;
	public String readBAP(CardChannel channel)  throws MiddleWareException;
	public String readCUID(CardChannel channel)  throws MiddleWareException;

	/**
	 * This overload returns nothing and takes an array of applet ids; the other returns a boolean
	 * and takes a reader name first, with the channel third.
	 */
	public void writeCustomInfo(CardChannel channel, char tlvTag,String AppletId[],byte[]data,byte[]rid)  throws MiddleWareException;
	public boolean writeCustomInfo(String readername, char tlvTag, CardChannel channel, byte[]data,byte[]rid)  throws MiddleWareException;

	public void deleteInstance(CardChannel channel )  throws MiddleWareException;
	/**
	 * The issue date comes as a Date but the expiry date as bytes.
	 */
	public boolean writeFacialinfo(CardChannel channel,byte[] template,byte[] image,byte[] header, 
								   String nationality, String placeOfBirth, String gender,String hairColor,
								   String eyeColor,Date issueDate,byte[] expiryDate,
								   PrivateKey privatekey, String AdminKey	
			)throws MiddleWareException;
}

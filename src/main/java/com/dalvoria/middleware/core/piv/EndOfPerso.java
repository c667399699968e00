/*
 * Opens an authenticated session with the card and sends one MAC-protected command over it.
 * endPerso selects two applications, opens the session through SecureChannel03 with the
 * constructor's keys, and copies the session's MAC key and chaining value into fields. Only then
 * does it call setUsePhase, which reads those fields. The MAC is AES over the chaining value, a
 * pad constant, the header, Lc and data, padded to 16-byte blocks. Eight bytes of the last
 * ciphertext block become both the appended MAC and the new chaining value.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.DiversifiedCredentialKeys;
import com.dalvoria.middleware.beans.piv.SecureChannelBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.cardreader.exceptions.ExceptionMessages;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

public class EndOfPerso {

	CommonUtil util = new CommonUtil();
	SendCommand sendCard = new SendCommand();
	CredentialKeys credentialKeys = new CredentialKeys();
	DiversifiedCredentialKeys diversifiedCredentialKeys = new DiversifiedCredentialKeys();
	SecureChannelBean scbean = new SecureChannelBean();
	/**
	 * Chaining value taken from the secure channel; it is replaced by the command's MAC once that
	 * MAC is computed.
	 */
	private byte[] PREV_MAC;
	private byte[] S_MAC_KEY;
	/**
	 * Number of MAC bytes appended to the command; they are also counted in its Lc.
	 */
	int macLength = 8;

	/*****************************************************************************
	 * The keys are used to open the secure channel.
	 * 
	 * @param crKeys
	 * @param dCrKeys
	 ****************************************************************************/
	public EndOfPerso(CredentialKeys crKeys, DiversifiedCredentialKeys dCrKeys) {

		this.credentialKeys = crKeys;
		this.diversifiedCredentialKeys = dCrKeys;
	}

	/*************************************************************************
	 * Opens a secure channel and sends the use phase command.
	 * 
	 * @return true on success
	 * @throws MiddleWareException
	 *************************************************************************/
	public boolean endPerso(CardChannel channel) throws MiddleWareException {
		try {
			/** Start Communication with PIV App **/
			selectSecurityDomain(channel);
			scbean = new SecureChannel03(credentialKeys, diversifiedCredentialKeys).openSecureChannel03(channel, false);
			
			S_MAC_KEY = scbean.getS_MAC_KEY();
			PREV_MAC = scbean.getPREV_MAC();

			/*************************************
			 * Use Phase Command
			 *********************************/
			setUsePhase(channel);

			// The method returns true or throws; it never returns false.
			return true;
		} catch (MiddleWareException e) {
			// Rethrown as a new MiddleWareException that carries only the message.
			throw new MiddleWareException(e.getMessage());
		}
	}

	private void setUsePhase(CardChannel channel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// Header 04 D8 3F FF, used both in the MAC input and in the command that is sent.
		byte[] apdu_data = new byte[4];
		apdu_data[0] = 0x04;
		apdu_data[1] = (byte) 0xD8;
		apdu_data[2] = 0x3F;
		apdu_data[3] = (byte) 0xFF;

		byte[] usePhaseCmd = new byte[6];
		usePhaseCmd[0] = 0x5C;
		usePhaseCmd[1] = 0x02;
		usePhaseCmd[2] = 0x3F;
		usePhaseCmd[3] = (byte) 0xFF;
		// usePhaseCmd[5] stays zero, so the data ends with 53 00, tag 53 with an empty value.
		usePhaseCmd[4] = 0x53;

		// Lc counts the six data bytes plus the eight MAC bytes, 14 in all.
		byte[] apdu_len = util.calcBertValue(usePhaseCmd.length + macLength, false, true);

		byte[] mac_calc_data = util.combine_data(new byte[][] {PREV_MAC, UcmsMiddlewareConstants.ZERO_CARD_PAD, apdu_data, apdu_len,
				usePhaseCmd});

		mac_calc_data = add_securepad(mac_calc_data);
		byte[] encrypt_data = aesencrypt(S_MAC_KEY, mac_calc_data, true);

		// The offset points at the last 16-byte block, for example 32 for a 48-byte ciphertext;
		// extract_data takes 8 bytes from there as the new chaining value and MAC.
		int i_offset = getOffset(encrypt_data);

		PREV_MAC = util.extract_data(encrypt_data, i_offset, 8);

		byte[] apdu_command_data = util.combine_data(new byte[][] {apdu_data, apdu_len, usePhaseCmd, PREV_MAC});
		System.out.println("Use Phase command_data :" + util.arrayToHex(apdu_command_data));
		CommandAPDU USE_PHASE_APDU = new CommandAPDU(apdu_command_data);

		try {
			sendCard.sendCommand(channel, USE_PHASE_APDU, sb);

		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}

		// A status other than 9000 throws with the USE_PHASE_COMMAND text followed by the status
		// in parentheses.
		if (!sb.toString().equals("9000")) {
			StringBuilder errMsg = new StringBuilder();
			errMsg.append(ExceptionMessages.USE_PHASE_COMMAND);
			errMsg.append(" (").append(sb.toString()).append(")");
			throw new MiddleWareException(errMsg.toString());
		}
	}

	/**********************************************************************
	 * Selects the applications needed before the secure channel is opened.
	 * 
	 * @param channel
	 *            instance of current card connection
	 **********************************************************************/
	void selectSecurityDomain(CardChannel channel) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();

		// SELECT by AID: header 00 A4 04 00, Lc 0x10 and sixteen AID bytes, with no Le.
		byte[] apdu_security_piv = new byte[21];
		apdu_security_piv[0] = (byte) 0x00;
		apdu_security_piv[1] = (byte) 0xA4;
		apdu_security_piv[2] = 0x04;
		apdu_security_piv[3] = 0x00;

		apdu_security_piv[4] = (byte) 0x10;
		apdu_security_piv[5] = (byte) 0xA0;
		apdu_security_piv[6] = 0x00;
		apdu_security_piv[7] = 0x00;
		apdu_security_piv[8] = 0x00;
		apdu_security_piv[9] = 0x77;

		apdu_security_piv[10] = 0x01;
		apdu_security_piv[11] = 0x00;
		apdu_security_piv[12] = 0x00;

		apdu_security_piv[13] = 0x06;

		apdu_security_piv[14] = 0x10;
		apdu_security_piv[15] = 0x00;
		apdu_security_piv[16] = (byte) 0xFD;
		apdu_security_piv[17] = 0x00;
		apdu_security_piv[18] = 0x00;
		apdu_security_piv[19] = 0x00;
		apdu_security_piv[20] = 0x27;

		CommandAPDU SEC_APDU_PIV = new CommandAPDU(apdu_security_piv);
		try {
			sendCard.sendCommand(channel, SEC_APDU_PIV, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}

		// A second SELECT with Lc 07; the last two of its seven data bytes are the array's default
		// zeros.
		byte[] apdu_security = new byte[12];
		apdu_security[0] = (byte) 0x00;
		apdu_security[1] = (byte) 0xA4;
		apdu_security[2] = 0x04;
		apdu_security[3] = 0x00;

		apdu_security[4] = 0x07;
		apdu_security[5] = (byte) 0xA0;
		apdu_security[6] = 0x00;
		apdu_security[7] = 0x00;
		apdu_security[8] = 0x01;
		apdu_security[9] = 0x51;

		CommandAPDU SEC_APDU = new CommandAPDU(apdu_security);
		try {
			// The status of neither select is inspected, and sb is shared by both calls.
			sendCard.sendCommand(channel, SEC_APDU, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}

	/**
	 * vector true builds the encrypter with the constant IV_AES, and false builds it with the key
	 * alone; setUsePhase always passes true.
	 */
	public byte[] aesencrypt(byte[] key, byte[] from_card, boolean vector) throws MiddleWareException {
		try {
			AesEncrypter encrypter = null;

			if (vector)
				encrypter = new AesEncrypter(key, UcmsMiddlewareConstants.IV_AES);
			else
				encrypter = new AesEncrypter(key);
			return encrypter.encrypt(from_card);
		} catch (MiddleWareException e) {
			throw new MiddleWareException(e.getMessage());
		}

	}

	/**
	 * Pads to a multiple of 16 by appending 0x80 and then zeros. Input that is already a multiple
	 * of 16, including empty input, is returned unchanged with no extra block. Example: 29 bytes
	 * gives k 13 and i_cnt 3, so 80 00 00 is appended to reach 32.
	 */
	byte[] add_securepad(byte[] data) {
		byte[] append_80 = { (byte) 0x80 };
		byte[] append_00 = new byte[1];

		int i_len = data.length;
		int k = i_len % 16;
		int i_cnt = 16 - k;

		if (k == 0) {
			return data;
		} else {

			for (int j = 0; j < i_cnt; j++) {
				if (j == 0) {

					data = util.combine_data(data,append_80 );
				}
				else{
					data = util.combine_data(data, append_00);
			    }
				
			}
			return data;
		}
	}

	// offset of the last 16-byte block
	int getOffset(byte[] data) {
		// Input shorter than 16 bytes gives a negative offset.
		return data.length - 16;
	}

}

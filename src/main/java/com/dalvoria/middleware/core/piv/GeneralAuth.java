/*
 * Selects an application, then makes two INS 87 exchanges with the card: the first response is
 * encrypted with the caller's key, and the result is sent back in the second. The key length picks
 * the variant: 16 bytes means AES, with P1 08 and 16-byte fields. Any other length means DES, with
 * P1 03 and 8-byte fields. A CardException or a status other than 9000 on either exchange throws
 * MiddleWareException.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.DesEncrypter;
import com.dalvoria.middleware.core.common.SendCommand;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

public class GeneralAuth {

	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();

	/*****************************************************************************************************
	 * Requests a challenge from the card, encrypts it with the given key and
	 * sends the result back to the card
	 *******************************************************************************************************/
	public void generalAuth(CardChannel channel, byte[] key_p) throws MiddleWareException {

		StringBuffer sb = new StringBuffer();

		// Command 00 87 08 9B, Lc 04, data 7C 02 81 00, Le 0C; the DES form differs only in P1 03.
		byte[] command_AES = new byte[10];
		command_AES[0] = 0x00;
		command_AES[1] = (byte) 0x87;
		command_AES[2] = 0x08;
		command_AES[3] = (byte) 0x9B;

		command_AES[4] = 0x04;
		command_AES[5] = 0x7C;
		command_AES[6] = 0x02;
		command_AES[7] = (byte) 0x81;
		command_AES[8] = 0x00;
		command_AES[9] = 0x0C;

		byte[] command_DES = new byte[10];
		command_DES[0] = 0x00;
		command_DES[1] = (byte) 0x87;
		command_DES[2] = 0x03;
		command_DES[3] = (byte) 0x9B;

		command_DES[4] = 0x04;
		command_DES[5] = 0x7C;
		command_DES[6] = 0x02;
		command_DES[7] = (byte) 0x81;
		command_DES[8] = 0x00;
		command_DES[9] = 0x0C;

		byte[] command_data;

		if (key_p.length == 16)
			command_data = command_AES;
		else
			command_data = command_DES;

		/** For Instance Check **/
		checkPIVInstance(channel);
		CommandAPDU GENERAL_AUTH_APDU = new CommandAPDU(command_data);
		byte[] res;

		try {
			res = sendCard.sendCommand(channel, GENERAL_AUTH_APDU, sb);

			// This MiddleWareException is not a CardException, so it leaves the try unchanged,
			// with the status code in its message.
			if (!sb.toString().equals("9000")) {
				throw new MiddleWareException("Error Authenticating the Card. Error Code = " + sb);
			}
		} catch (CardException e) {

			throw new MiddleWareException("Error Authenticating the Card.");
		}

		// Reply header with Lc 0C: 7C 0A 82 08 and then eight DES bytes. The AES form below has Lc
		// 0x14, 20 bytes, for 7C 12 82 10 and sixteen bytes.
		byte[] command_ret_DES = new byte[9];
		command_ret_DES[0] = 0x00;
		command_ret_DES[1] = (byte) 0x87;
		command_ret_DES[2] = 0x03;
		command_ret_DES[3] = (byte) 0x9B;
		command_ret_DES[4] = 0x0C;
		command_ret_DES[5] = 0x7C;
		command_ret_DES[6] = 0x0A;
		command_ret_DES[7] = (byte) 0x82;
		command_ret_DES[8] = 0x08;

		byte[] command_ret_AES = new byte[9];
		command_ret_AES[0] = 0x00;
		command_ret_AES[1] = (byte) 0x87;
		command_ret_AES[2] = 0x08;
		command_ret_AES[3] = (byte) 0x9B;
		command_ret_AES[4] = 0x14;
		command_ret_AES[5] = 0x7C;
		command_ret_AES[6] = 0x12;
		command_ret_AES[7] = (byte) 0x82;
		command_ret_AES[8] = 0x10;

		byte[] ret_encrypt;
		byte[] command_ret;

		if (key_p.length == 16) {
			// The response after strip_data(res, 4) is what gets encrypted. The result must be 16
			// bytes here, or 8 bytes for DES, to match the fixed Lc of the reply header.
			ret_encrypt = aesencrypt(key_p, util.strip_data(res, 4));
			command_ret = command_ret_AES;
		} else {
			ret_encrypt = desencrypt(key_p, util.strip_data(res, 4));
			command_ret = command_ret_DES;
		}

		byte[] command_ret_auth = util.combine_data(command_ret, ret_encrypt);

		CommandAPDU GENERAL_AUTH_APDU_RET = new CommandAPDU(command_ret_auth);
		try {
			// sb is reused from the first exchange to read this status.
			sendCard.sendCommand(channel, GENERAL_AUTH_APDU_RET, sb);

			if (!sb.toString().equals("9000")) {
				throw new MiddleWareException("Error Authenticating the Card. Error Code = " + sb);

			}
		} catch (CardException e) {
			throw new MiddleWareException("Error Authenticating the Card.");
		}
	}

	/**
	 * Both encrypt helpers build a new encrypter from the key alone and rethrow its
	 * MiddleWareException with the same message.
	 */
	public byte[] desencrypt(byte[] key, byte[] from_card) throws MiddleWareException {
		try {
			DesEncrypter encrypter = null;
			encrypter = new DesEncrypter(key);

			return encrypter.encrypt(from_card);
		} catch (MiddleWareException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}

	public byte[] aesencrypt(byte[] key, byte[] from_card) throws MiddleWareException {
		try {
			AesEncrypter encrypter = null;
			encrypter = new AesEncrypter(key);

			return encrypter.encrypt(from_card);
		} catch (MiddleWareException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}

	private void checkPIVInstance(CardChannel channel) throws MiddleWareException {

		StringBuffer sb = new StringBuffer();

		// SELECT by AID: Lc 09, nine AID bytes, then a final zero Le that asks for up to 256
		// bytes.
		byte[] apdu_security_piv = new byte[15];
		apdu_security_piv[0] = (byte) 0x00;
		apdu_security_piv[1] = (byte) 0xA4;
		apdu_security_piv[2] = 0x04;
		apdu_security_piv[3] = 0x00;

		apdu_security_piv[4] = (byte) 0x09;
		apdu_security_piv[5] = (byte) 0xA0;
		apdu_security_piv[6] = 0x00;
		apdu_security_piv[7] = 0x00;

		apdu_security_piv[8] = (byte) 0x03;
		apdu_security_piv[9] = (byte) 0x08;
		apdu_security_piv[10] = 0x00;
		apdu_security_piv[11] = 0x00;

		apdu_security_piv[12] = 0x10;

		CommandAPDU SEC_APDU_PIV = new CommandAPDU(apdu_security_piv);
		try {
			sendCard.sendCommand(channel, SEC_APDU_PIV, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}

}

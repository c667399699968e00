/*
 * Builds GET DATA, PUT DATA and SELECT commands, sends each one through send and reads the answers
 * with find. The status word comes back in a StringBuffer. read, write and readCardData turn
 * anything but 9000 into a MiddleWareException, while getData leaves the check to its caller. find
 * and tlv read and write the BER-TLV that every command and answer is built from.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;

import java.util.Arrays;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

/**
 * GET DATA and PUT DATA: the data objects of the PIV application (SP 800-73-4), whose content GET DATA answers
 * in a 53 TLV, and the card data of the GlobalPlatform issuer security domain; with the BER-TLV they are made of.
 */
public class CardData {

	/** The GlobalPlatform issuer security domain. */
	private static final byte[] ISD_AID = { (byte) 0xA0, 0x00, 0x00, 0x01, 0x51, 0x00, 0x00, 0x00 };

	/**
	 * No state is kept between calls; each call's status word lives in its own StringBuffer.
	 */
	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();

	/**
	 * The content of the PIV data object with the tag (hex, e.g. 5FC102), the PIV application being selected.
	 * 
	 * @throws MiddleWareException
	 *             on any status but 9000: 6A82 when the card holds no such object, 6982 when it needs a PIN not
	 *             verified
	 */
	public byte[] read(CardChannel channel, String tag) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// 256 is the most a short command can ask for; PivCertificates.getObject asks for 65536 to
		// read larger objects.
		byte[] content = getData(channel, tag, 256, sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error reading the object " + tag + ". Error Code = " + sb);
		return content;
	}

	/**
	 * GET DATA of the PIV data object with the tag (hex), asking for up to ne bytes: its content (the value of its
	 * 53; null when the answer holds none), the status word into sb.
	 */
	public byte[] getData(CardChannel channel, String tag, int ne, StringBuffer sb) throws MiddleWareException {
		// The data is 5C L tag: tag 5FC102 gives 5C 03 5F C1 02. Answer data without a 53, an
		// empty answer included, gives null.
		return find(send(channel, new CommandAPDU(0x00, 0xCB, 0x3F, 0xFF, tlv(0x5C, util.hex1ToByteArray(tag)), ne), sb), 0x53);
	}

	/**
	 * Replaces the content of the PIV data object with the tag (hex), the PIV application being selected and
	 * its admin key authenticated.
	 * 
	 * @throws MiddleWareException
	 *             on any status but 9000, 6982 without the admin key authenticated
	 */
	public void write(CardChannel channel, String tag, byte[] content) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// The data is 5C tag followed by 53 content; CommandAPDU moves to an extended Lc by itself
		// once the data passes 255 bytes.
		send(channel, new CommandAPDU(0x00, 0xDB, 0x3F, 0xFF,
				util.combine_data(tlv(0x5C, util.hex1ToByteArray(tag)), tlv(0x53, content))), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error writing the object " + tag + ". Error Code = " + sb);
	}

	/**
	 * GlobalPlatform GET DATA from the issuer security domain, which it selects: the value of the data object
	 * with the tag (42 IIN, 45 CIN, 66 card recognition data, 9F7F CPLC).
	 */
	public byte[] readCardData(CardChannel channel, int tag) throws MiddleWareException {
		StringBuffer sb = new StringBuffer();
		// Selecting the security domain leaves the PIV application no longer selected on this
		// channel, so later PIV commands need it selected again.
		send(channel, new CommandAPDU(0x00, 0xA4, 0x04, 0x00, ISD_AID, 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error selecting the security domain. Error Code = " + sb);
		// P1 and P2 are the tag's two bytes: 9F7F gives 9F 7F, and 66 gives 00 66.
		byte[] data = send(channel, new CommandAPDU(0x80, 0xCA, tag >> 8, tag & 0xFF, 256), sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("Error reading the card data " + Integer.toHexString(tag) + ". Error Code = " + sb);
		return find(data, tag);
	}

	/**
	 * The value of the first TLV with the tag (one to three bytes) among the TLVs joined in tlvs; null when there is
	 * none, when tlvs is null or when the TLVs are cut short.
	 */
	public byte[] find(byte[] tlvs, int tag) {
		int i = 0;
		while (tlvs != null && i < tlvs.length) {
			int t = tlvs[i++] & 0xFF;
			// When the low five bits are all set, more tag bytes follow, and each one is added
			// while its top bit is set: 5F C1 02 reads as 0x5FC102, and 7F 49 as 0x7F49.
			if ((t & 0x1F) == 0x1F)
				while (i < tlvs.length) {
					t = t << 8 | tlvs[i] & 0xFF;
					if ((tlvs[i++] & 0x80) == 0)
						break;
				}
			if (i >= tlvs.length)
				return null;
			int length = tlvs[i++] & 0xFF;
			// A first length byte of 81 or 82 gives the number of length bytes that follow: 82 01
			// 2C is 300.
			if (length > 0x80) {
				int bytes = length - 0x80;
				length = 0;
				while (bytes-- > 0 && i < tlvs.length)
					length = length << 8 | tlvs[i++] & 0xFF;
			}
			// A value running past the end gives null, never part of a value.
			if (i + length > tlvs.length)
				return null;
			// Only the top level is searched, so a nested tag needs one find per level, as
			// CardSigner does for 7C and then 82.
			if (t == tag)
				return Arrays.copyOfRange(tlvs, i, i + length);
			i += length;
		}
		return null;
	}

	/** A BER-TLV of a tag (one to three bytes) and the values joined. */
	public byte[] tlv(int tag, byte[]... values) {
		byte[] value = util.combine_data(values);
		// The tag's width follows its value: 0x7F49 is written 7F 49, and 0x53 is written 53.
		byte[] tagBytes = tag > 0xFFFF ? new byte[] { (byte) (tag >> 16), (byte) (tag >> 8), (byte) tag }
				: tag > 0xFF ? new byte[] { (byte) (tag >> 8), (byte) tag } : new byte[] { (byte) tag };
		// The values are joined first, so tlv(0x7C, a, b) puts both a and b under one 7C.
		return util.combine_data(tagBytes, util.calcBertValue(value.length, false, false), value);
	}

	/** Sends a command (SendCommand): the response data, the status word into sb; a CardException as a MiddleWareException. */
	public byte[] send(CardChannel channel, CommandAPDU command, StringBuffer sb) throws MiddleWareException {
		try {
			return sendCard.sendCommand(channel, command, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}
	}
}

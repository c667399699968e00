/*
 * Opens a GlobalPlatform secure channel with AES keys and then sends MAC-protected commands over
 * it. openSecureChannel03 must run first: it runs INITIALIZE UPDATE, derives the session keys from
 * the card's sequence counter, checks the card cryptogram and sends EXTERNAL AUTHENTICATE. It
 * leaves the DEK, S-MAC and the running MAC in instance fields. sendSecureCommand and
 * encryptSensitiveData read those fields. Each secure command replaces PREV_MAC with its own MAC,
 * so commands must reach the card in the order they were MACed.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.DiversifiedCredentialKeys;
import com.dalvoria.middleware.beans.piv.SecureChannelBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;

/**
 * Opens a secure channel to the card's security domain (selected before) with the given keys, in the
 * GlobalPlatform way with AES-128 keys:
 * <ul>
 * <li>INITIALIZE UPDATE {@code 80 50 00 00 08 <host challenge>}: the card answers its key diversification data
 * (10 bytes), key version, 03, sequence counter (2), card challenge (6) and card cryptogram (8).</li>
 * <li>Session keys: the derivation data DER_ENC_KEY (S-ENC) and DER_MAC_KEY (S-MAC) with the sequence counter in
 * bytes 2 and 3, enciphered under the static ENC and MAC keys (AES CBC, zero IV).</li>
 * <li>Cryptograms, MACs under S-ENC: the card's of host challenge, counter and card challenge, checked here; the
 * host's of counter, card challenge and host challenge, sent in EXTERNAL AUTHENTICATE {@code 84 82 01 00 10
 * <host cryptogram> <MAC>} (security level 01: command MAC).</li>
 * <li>A command's MAC, as EndOfPerso computes it: under S-MAC, over the previous MAC (8 zero bytes for EXTERNAL
 * AUTHENTICATE), ZERO_CARD_PAD, the header, Lc (counting the MAC) and the data; the MAC of some data is the first
 * 8 bytes of the last block of AES CBC (zero IV) over the data padded as EndOfPerso pads it.</li>
 * </ul>
 * The SecureChannelBean it returns holds S-MAC and the MAC of EXTERNAL AUTHENTICATE, which the next command's MAC
 * chains on.
 */
public class SecureChannel03 {

	/**
	 * Header with Lc fixed at 08, because the host challenge that follows is always eight bytes.
	 */
	private static final byte[] INITIALIZE_UPDATE = { (byte) 0x80, 0x50, 0x00, 0x00, 0x08 };
	/**
	 * No Lc here: sendSecureCommand works out Lc from the data length plus the 8-byte MAC and
	 * appends it.
	 */
	private static final byte[] EXTERNAL_AUTHENTICATE = { (byte) 0x84, (byte) 0x82, 0x01, 0x00 };

	CommonUtil util = new CommonUtil();
	CardData cardData = new CardData();
	CredentialKeys credentialKeys;
	DiversifiedCredentialKeys diversifiedCredentialKeys;
	/**
	 * Stays null until openSecureChannel03 runs, so encryptSensitiveData needs an opened channel
	 * first.
	 */
	private byte[] DEK_KEY;
	/**
	 * Also null before openSecureChannel03; sendSecureCommand MACs with it, so it has the same
	 * precondition.
	 */
	private byte[] S_MAC_KEY;
	/**
	 * Starts as 8 zero bytes for EXTERNAL AUTHENTICATE, then holds the MAC of the last command
	 * sent, which the next MAC chains on.
	 */
	private byte[] PREV_MAC;

	public SecureChannel03(CredentialKeys credentialKeys, DiversifiedCredentialKeys diversifiedCredentialKeys) {
		this.credentialKeys = credentialKeys;
		this.diversifiedCredentialKeys = diversifiedCredentialKeys;
	}

	/**
	 * Mutual authentication with the security domain selected on the channel.
	 * 
	 * @param diversified
	 *            true for the keys of the DiversifiedCredentialKeys, false for the static keys of the
	 *            CredentialKeys
	 * @return S-MAC and the last MAC
	 * @throws MiddleWareException
	 *             when the card refuses a command or its cryptogram does not match the keys
	 */
	public SecureChannelBean openSecureChannel03(CardChannel channel, boolean diversified) throws MiddleWareException {
		// The flag picks the key source for all three keys together; each key is held as hex and
		// turned into bytes here.
		byte[] encKey = util.hex1ToByteArray(diversified ? diversifiedCredentialKeys.getEncKey() : credentialKeys.getEncKey());
		byte[] macKey = util.hex1ToByteArray(diversified ? diversifiedCredentialKeys.getMacKey() : credentialKeys.getMacKey());
		DEK_KEY = util.hex1ToByteArray(diversified ? diversifiedCredentialKeys.getDekKey() : credentialKeys.getDekKey());

		StringBuffer sb = new StringBuffer();
		byte[] hostChallenge = new byte[8];
		// A fresh challenge on every opening, so the card cryptogram checked below covers a value
		// this host chose for this session.
		new SecureRandom().nextBytes(hostChallenge);
		// The trailing zero byte is the Le of the case 4 APDU (00 means up to 256 bytes); the
		// status word comes back in sb.
		byte[] res = cardData.send(channel, new CommandAPDU(util.combine_data(INITIALIZE_UPDATE, hostChallenge, new byte[1])), sb);
		// 28 bytes is 10 of diversification data, 1 key version, 1 protocol byte, 2 of counter, 6
		// of card challenge and 8 of cryptogram.
		if (!sb.toString().equals("9000") || res.length != 28)
			throw new MiddleWareException("Error initializing the secure channel. Error Code = " + sb);

		// Offsets follow that layout: 10 + 1 + 1 = 12 puts the counter at 12-13, the card
		// challenge at 14-19 and the cryptogram at 20-27.
		byte[] counter = util.extract_data(res, 12, 2);
		byte[] cardChallenge = util.extract_data(res, 14, 6);
		byte[] sEncKey = sessionKey(encKey, UcmsMiddlewareConstants.DER_ENC_KEY, counter);
		S_MAC_KEY = sessionKey(macKey, UcmsMiddlewareConstants.DER_MAC_KEY, counter);
		// The card's cryptogram input is host challenge, counter, card challenge: 8 + 2 + 6 = 16
		// bytes, one whole block, so pad adds nothing; isEqual compares without stopping at the
		// first differing byte.
		if (!MessageDigest.isEqual(mac(sEncKey, util.combine_data(hostChallenge, counter, cardChallenge)),
				util.extract_data(res, 20, 8)))
			throw new MiddleWareException("The card cryptogram does not match the secure channel keys.");

		// The chain starts from zero for EXTERNAL AUTHENTICATE; every later command MACs over the
		// previous MAC.
		PREV_MAC = new byte[8];
		// Same 16 bytes as the card cryptogram but in the reverse order of challenges, so the two
		// cryptograms differ.
		byte[] hostCryptogram = mac(sEncKey, util.combine_data(counter, cardChallenge, hostChallenge));
		sendSecureCommand(channel, EXTERNAL_AUTHENTICATE, hostCryptogram, sb);
		if (!sb.toString().equals("9000"))
			throw new MiddleWareException("The card refused the secure channel. Error Code = " + sb);

		// The bean hands on S-MAC and the MAC of EXTERNAL AUTHENTICATE, so another object can
		// continue the same MAC chain.
		SecureChannelBean bean = new SecureChannelBean();
		bean.setS_MAC_KEY(S_MAC_KEY);
		bean.setPREV_MAC(PREV_MAC);
		return bean;
	}

	/**
	 * Sends a command of the open channel: header (CLA with the secure messaging bit, INS, P1, P2), Lc, the data
	 * and its MAC, which becomes the previous MAC. The status word goes into sb.
	 * 
	 * @return the response data
	 */
	public byte[] sendSecureCommand(CardChannel channel, byte[] header, byte[] data, StringBuffer sb)
			throws MiddleWareException {
		// Lc counts the MAC too: 16 bytes of data give a length of 24.
		byte[] lc = util.calcBertValue(data.length + 8, false, true);
		// The MAC covers the header exactly as sent (CLA with the secure messaging bit). PREV_MAC
		// is replaced before the card answers, so the chain moves on even when the card refuses
		// the command.
		PREV_MAC = mac(S_MAC_KEY, util.combine_data(PREV_MAC, UcmsMiddlewareConstants.ZERO_CARD_PAD, header, lc, data));
		// The command is header, Lc, data and then the new MAC.
		return cardData.send(channel, new CommandAPDU(util.combine_data(header, lc, data, PREV_MAC)), sb);
	}

	/**
	 * Sensitive data (a key) enciphered under the channel's DEK: AES CBC, zero IV, padded as a MAC's data.
	 */
	public byte[] encryptSensitiveData(byte[] data) throws MiddleWareException {
		// Uses the DEK chosen by the last openSecureChannel03. A 16-byte key is already a multiple
		// of 16, so pad leaves it as it is and the ciphertext is also 16 bytes.
		return new AesEncrypter(DEK_KEY).encrypt(pad(data));
	}

	private byte[] sessionKey(byte[] key, byte[] derivation, byte[] counter) throws MiddleWareException {
		// Works on a copy so the shared derivation constant keeps its original bytes for the next
		// session.
		byte[] data = derivation.clone();
		data[2] = counter[0];
		data[3] = counter[1];
		return new AesEncrypter(key).encrypt(data);
	}

	private byte[] mac(byte[] key, byte[] data) throws MiddleWareException {
		byte[] encrypted = new AesEncrypter(key).encrypt(pad(data));
		// Takes the first 8 bytes of the last 16-byte block: a 16-byte input yields offset 0,
		// while 20 bytes padded to 32 yield offset 16.
		return util.extract_data(encrypted, encrypted.length - 16, 8);
	}

	/** 0x80 then zeros up to a multiple of 16; data already a multiple of 16 stays as it is (EndOfPerso). */
	private byte[] pad(byte[] data) {
		// For example, 10 bytes get 6 bytes of padding (80 then five zeros) to make 16, while 16
		// or 32 bytes are returned unchanged.
		if (data.length % 16 == 0)
			return data;
		byte[] padding = new byte[16 - data.length % 16];
		padding[0] = (byte) 0x80;
		return util.combine_data(data, padding);
	}
}

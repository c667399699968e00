/*
 * Sends APDUs through ProtocolExtended over a CardCmd wired to a StandInReader, whose StandInCard
 * is built from its profile. connect gives each test a fresh reader and protocol. transmit parses
 * a hex APDU, asserts that protoTransmit returns 0 and gives the response, status word included,
 * as upper-case hex.
 */
package com.drarivia.reader.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;

import cardstub.StandInCard;
import readerstub.StandInReader;

import com.drarivia.reader.devicecontrol.CardCmd;
import com.drarivia.readerdk.Tool.DK;

/** APDUs through ProtocolExtended and CardCmd to the stand-in reader (stubs/reader) and card (stubs/card). */
public class ProtocolExtendedTest {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();
	private static final byte[] SELECT_PIV = HEX.parseHex("00A4040009A0000003080000100000");

	private ProtocolExtended protocol;
	/**
	 * Both arrays are shared by every transmit; protoTransmit sets length[0] to the number of
	 * bytes it wrote, and only those are read back.
	 */
	private final byte[] response = new byte[2048];
	private final int[] length = new int[1];

	@Before
	public void connect() throws Exception {
		StandInReader reader = new StandInReader(StandInCard.fromProfile());
		protocol = new ProtocolExtended(new CardCmd(reader.getInputStream(), reader.getOutputStream()));
	}

	private String transmit(String apdu) {
		byte[] command = HEX.parseHex(apdu);
		assertEquals(0, protocol.protoTransmit(command, command.length, response, length));
		return HEX.formatHex(response, 0, length[0]);
	}

	/** A short SELECT; then, as admin, a 600-byte object written and read back: chained blocks both ways. */
	@Test
	public void transmitsShortAndChainedApdus() throws Exception {
		String fci = transmit(HEX.formatHex(SELECT_PIV));
		assertTrue(fci, fci.startsWith("61") && fci.endsWith("9000"));

		// Skips the reply's first four bytes (eight hex digits) and keeps the next sixteen, one
		// AES block, as the challenge.
		String challenge = transmit("0087089B047C02810000").substring(8, 40);
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.parseHex("10848E964C4ACEC7E8816698A5A5ACAD"), "AES"));
		// This passes only if the card accepts the enciphered challenge; ECB without padding needs
		// whole 16-byte blocks, which the challenge is.
		assertEquals("9000", transmit("0087089B147C128210" + HEX.formatHex(aes.doFinal(HEX.parseHex(challenge)))));

		byte[] value = new byte[600];
		for (int i = 0; i < value.length; i++)
			value[i] = (byte) (i * 7);
		// The two-byte length 0x0258 counts the 600 value bytes; each byte is i*7 cut to eight
		// bits, so i=40 gives 280, stored as 0x18.
		String object = "538202" + "58" + HEX.formatHex(value);
		// The data field is 5 bytes of tag list plus the 604-byte object, 609 = 0x0261 in all,
		// sent as an extended Lc.
		assertEquals("9000", transmit("00DB3FFF000261" + "5C035FC105" + object));
		assertEquals(object + "9000", transmit("00CB3FFF0000055C035FC1050000"));
	}

	/** A reply cut short inside its header, and a response longer than the caller's buffer. */
	@Test
	public void refusesShortRepliesAndSmallBuffers() {
		// This CardCmd reads its replies from four fixed bytes and drops everything it writes, so
		// no card answers.
		ProtocolExtended cut = new ProtocolExtended(
				new CardCmd(new ByteArrayInputStream(HEX.parseHex("80020000")), OutputStream.nullOutputStream()));
		assertEquals(DK.TRANS_RETURN_ERROR, cut.protoTransmit(SELECT_PIV, SELECT_PIV.length, response, length));

		// The FCI with its status word does not fit in the 8-byte buffer.
		assertEquals(DK.BUFFER_NOT_ENOUGH, protocol.protoTransmit(SELECT_PIV, SELECT_PIV.length, new byte[8], length));
	}
}

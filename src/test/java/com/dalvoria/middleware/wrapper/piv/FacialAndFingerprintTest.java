/*
 * Checks that a facial image survives a write, a PIN change and a read, that fingerprint enrolment
 * works with the right PIN and returns false without it, and that each capture job stops at the
 * licence refusal. Two tests call the card-side helpers directly. A recording CardChannel captures
 * the command ManageFacialData builds, and SecuBioCapture's conversion runs on minutiae records
 * built by isoRecord.
 */
package com.dalvoria.middleware.wrapper.piv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvoria.middleware.beans.piv.FacialBean;
import com.dalvoria.middleware.beans.piv.FacialImageBean;
import com.dalvoria.middleware.beans.piv.UserFingerPintBean;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.nxp.ManageFacialData;
import com.dalvoria.middleware.core.piv.SecuBioCapture;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.junit.Test;

/**
 * The facial image and fingerprint jobs on the stand-in card of stubs/card and the unlicensed SDK of stubs/id3, and
 * the rules they rest on: the DG2 that ManageFacialData sends, and the compact card conversion.
 */
public class FacialAndFingerprintTest extends CardConnection {

	/** A finger minutiae record (ISO/IEC 19794-2) of one finger at 197 pixels per cm; minutiae {type, x, y, angle}. */
	static byte[] isoRecord(int position, int[]... minutiae) {
		// A 24-byte record header and a 4-byte finger view header make 28, each minutia adds 6
		// bytes, and a final 2-byte extended data length stays zero; one minutia gives 36 bytes.
		ByteBuffer record = ByteBuffer.allocate(28 + 6 * minutiae.length + 2);
		record.put("FMR\0 20\0".getBytes(StandardCharsets.US_ASCII)).putInt(record.capacity()).putShort((short) 0);
		// Image 400 by 500, resolution 197 on both axes, then one finger view and a zero reserved
		// byte.
		record.putShort((short) 400).putShort((short) 500).putShort((short) 197).putShort((short) 197).putShort((short) 0x0100);
		// Finger position, a zero view byte, quality 80, then the minutia count.
		record.put((byte) position).put((byte) 0).put((byte) 80).put((byte) minutiae.length);
		for (int[] minutia : minutiae)
			record.putShort((short) (minutia[0] << 14 | minutia[1])).putShort((short) minutia[2]).put((byte) minutia[3]).put((byte) 60);
		return record.array();
	}

	@Test
	public void writesThenReadsTheFacialImage() throws Exception {
		// Bytes follow i * 7 modulo 256, so a shifted or truncated read does not match.
		byte[] image = new byte[300];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);
		FacialImageBean facialImage = new FacialImageBean();
		facialImage.setImage(image);
		assertTrue(mws.writeFacialImage(channel, facialImage, "123456", null));
		FacialBean facial = mws.readFacialImage(channel, "123456", null);
		assertArrayEquals(image, facial.getImage());
		// The image written under the old PIN still reads with the new one.
		assertTrue(mws.changeLocalPin(channel, "123456", "24681357"));
		assertArrayEquals(image, mws.readFacialImage(channel, "24681357", null).getImage());
		// These match the 0101 and 0008 that ManageFacialData writes into the DG2 header, as
		// dg2LengthsForAShortAndALongImage shows.
		assertEquals("0101", facial.getFormatOwner());
		assertEquals("0008", facial.getFormatType());
	}

	@Test
	public void enrollsTemplates() throws Exception {
		UserFingerPintBean fingers = new UserFingerPintBean();
		fingers.getTemplates().add(isoRecord(2, new int[] { 1, 300, 400, 200 }, new int[] { 2, 100, 50, 8 }));
		fingers.getTemplates().add(isoRecord(7, new int[] { 1, 20, 400, 0 }));
		assertTrue(mws.enrollUserFingerPrints(channel, fingers, "123456"));
		assertTrue(mws.enrollFingerPrint(channel, isoRecord(0, new int[] { 2, 60, 70, 90 }), null, "123456"));
	}

	@Test
	public void anEnrollWithoutThePinStoresNothing() throws Exception {
		UserFingerPintBean fingers = new UserFingerPintBean();
		fingers.getTemplates().add(isoRecord(2, new int[] { 1, 300, 400, 200 }));
		// A wrong PIN makes both jobs return false rather than throw.
		assertFalse(mws.enrollUserFingerPrints(channel, fingers, "654321"));
		assertFalse(mws.enrollFingerPrint(channel, isoRecord(1, new int[] { 1, 20, 40, 0 }), null, "654321"));
		// Nothing is sent for a record that is not one.
		fingers.getTemplates().add(new byte[] { 'F', 'M', 'R' });
		// The batch now holds a valid record followed by the bad one, and the whole call throws.
		assertThrows(MiddleWareException.class, () -> mws.enrollUserFingerPrints(channel, fingers, "123456"));
	}

	@Test
	public void eachCaptureJobReachesTheLicenceRefusal() {
		String refusal = "No license was found.";
		// All three jobs, including verifyFingerPrint on the card channel, pass the same refusal
		// message through unchanged.
		assertEquals(refusal, assertThrows(MiddleWareException.class, () -> mws.getFPTerminalsID3(63, 0)).getMessage());
		assertEquals(refusal,
				assertThrows(MiddleWareException.class, () -> mws.readFingerPrintID3(63, 0, "123456", 5)).getMessage());
		assertEquals(refusal, assertThrows(MiddleWareException.class, () -> mws.verifyFingerPrint(channel, "3")).getMessage());
	}

	/** What ManageFacialData sends for an image of the length, through a channel that answers 9000. */
	private static byte[] facialCommand(int length) throws MiddleWareException {
		// A one-element array lets the anonymous channel keep the last command sent; only the
		// CommandAPDU transmit is supported.
		byte[][] sent = new byte[1][];
		CardChannel recorder = new CardChannel() {
			public ResponseAPDU transmit(CommandAPDU command) {
				sent[0] = command.getBytes();
				return new ResponseAPDU(new byte[] { (byte) 0x90, 0x00 });
			}

			public int transmit(ByteBuffer command, ByteBuffer response) {
				throw new UnsupportedOperationException();
			}

			public Card getCard() {
				return null;
			}

			public int getChannelNumber() {
				return 0;
			}

			public void close() {
			}
		};
		// The image is given as hex of zero bytes with its length. The last command sent must be
		// 37 header bytes plus the whole image, so the image is not split across commands.
		assertTrue(new ManageFacialData().updateFacialData(recorder, HEX.formatHex(new byte[length]), length));
		assertEquals(37 + length, sent[0].length);
		return sent[0];
	}

	@Test
	public void dg2LengthsForAShortAndALongImage() throws Exception {
		// Lc then the lengths of 75, 7F61, 7F60 and 5F2E: the image length plus 30, 26, 21, 13 and 0, in two bytes.
		assertEquals("00D68200000028" + "758200247F6182001F020101" + "7F608200178702010188020008" + "5F2E82000A",
				HEX.formatHex(facialCommand(10), 0, 37));
		// For 1000 bytes Lc is 000406 (1030) and the 75 length is 0402 (1026); the same three-byte
		// Lc and 82-prefixed two-byte lengths are used for 10 bytes too.
		assertEquals("00D68200000406" + "758204027F618203FD020101" + "7F608203F58702010188020008" + "5F2E8203E8",
				HEX.formatHex(facialCommand(1000), 0, 37));
	}

	@Test
	public void convertsIsoRecordsToTheCompactCardFormatInOrder() throws Exception {
		byte[] record = isoRecord(2, new int[] { 1, 300, 400, 200 }, new int[] { 2, 100, 50, 8 }, new int[] { 1, 20, 400, 0 });
		// 0.1 mm rounded from 197 pixels per cm (100 px is 51, not 50), ordered by Y then X; type << 6 | angle / 4.
		assertEquals("331982" + "0ACB40" + "98CB72", HEX.formatHex(SecuBioCapture.toCompactCard(record)));
		assertEquals((byte) 0x91, SecuBioCapture.fingerReference(record));
		assertEquals((byte) 0x9F, SecuBioCapture.fingerReference(isoRecord(0)));
	}
}

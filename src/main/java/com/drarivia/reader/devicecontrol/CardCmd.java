/*
 * BuildApdu, CmdSend and CmdRecv exchange CCID bulk messages with a card reader. BuildApdu writes
 * its message into the shared mCmdBuf, and CmdSend sends whatever mCmdBuf holds. A command
 * therefore needs BuildApdu before CmdSend, and a second CmdSend resends the same bytes. CmdRecv
 * reads straight from the input stream and does not touch mCmdBuf.
 */
package com.drarivia.reader.devicecontrol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.drarivia.readerdk.Tool.DK;

/**
 * Commands to a CCID card reader over the byte streams of its USB or Bluetooth connection. BuildApdu builds a
 * PC_to_RDR_XfrBlock message, CmdSend sends it and CmdRecv receives the reader's RDR_to_PC_DataBlock. Each message
 * has a 10-byte header: message type, dwLength (little-endian), slot, sequence number, then three bytes that are
 * bBWI and wLevelParameter in a command, bStatus, bError and bChainParameter in a reply. 0 is success; other
 * values are DK's.
 */
public class CardCmd
{
	static final int HEADER_LEN = 10;
	static final byte PC_TO_RDR_XFRBLOCK = (byte)0x6F;
	static final byte RDR_TO_PC_DATABLOCK = (byte)0x80;

	InputStream mIn;
	OutputStream mOut;
	byte[] mCmdBuf = new byte[HEADER_LEN];
	/**
	 * Sequence number of the next command; only its low byte is sent, so after 255 the sequence
	 * wraps to 0.
	 */
	int mSeq;

	public CardCmd(InputStream in, OutputStream out)
	{
		mIn = in;
		mOut = out;
	}

	/**
	 * Builds the message carrying the first len bytes of data (none when data is null) to the card in the slot, with
	 * chainPara as wLevelParameter: 00 a whole APDU, 01 its first block, 03 a further block, 02 its last block, 10
	 * an empty message asking for the next part of a response.
	 */
	public int BuildApdu(byte[] data, int len, int chainPara, int slot)
	{
		// A new buffer sized exactly header plus payload on each call, so CmdSend never writes
		// bytes left over from an earlier command.
		mCmdBuf = new byte[HEADER_LEN + len];
		mCmdBuf[0] = PC_TO_RDR_XFRBLOCK;
		// dwLength, least significant byte first: len 300 (0x12C) becomes 2C 01 00 00.
		for(int i = 0; i < 4; i++)
			mCmdBuf[1 + i] = (byte)(len >> (8 * i));
		mCmdBuf[5] = (byte)slot;
		// Post-increment: the first command carries 0, and each later one carries the next number.
		mCmdBuf[6] = (byte)mSeq++;
		// wLevelParameter, little-endian: chainPara 0x10 becomes 10 00; byte 7 (bBWI) stays 0 from
		// the new array.
		mCmdBuf[8] = (byte)chainPara;
		mCmdBuf[9] = (byte)(chainPara >> 8);
		// Guarded so a null data with len 0 never reaches arraycopy.
		if(len > 0)
			System.arraycopy(data, 0, mCmdBuf, HEADER_LEN, len);
		return DK.RETURN_SUCCESS;
	}

	/** Sends the message BuildApdu built. */
	public int CmdSend()
	{
		try
		{
			mOut.write(mCmdBuf);
			mOut.flush();
		}
		catch(IOException e)
		{
			return DK.IFD_COMMUNICATION_ERROR;
		}
		return DK.RETURN_SUCCESS;
	}

	/**
	 * Receives one message, header included, into rxBuf and the number of its bytes that came into rxBufLen[0]:
	 * fewer than the header says when the stream ends first. A message longer than rxBuf gives BUFFER_NOT_ENOUGH;
	 * a failed command status or a message of another type gives TRANS_RETURN_ERROR.
	 */
	public int CmdRecv(byte[] rxBuf, int[] rxBufLen)
	{
		try
		{
			// readNBytes blocks until the header is read or the stream ends, and returns how many
			// bytes came.
			rxBufLen[0] = mIn.readNBytes(rxBuf, 0, HEADER_LEN);
			// A short header still returns success; the caller has to compare rxBufLen[0] with
			// HEADER_LEN.
			if(rxBufLen[0] < HEADER_LEN)
				return DK.RETURN_SUCCESS;
			// Bit 0x40 of bStatus marks a failed command, so the reply is rejected before its
			// payload is read.
			if(rxBuf[0] != RDR_TO_PC_DATABLOCK || (rxBuf[7] & 0x40) != 0)
				return DK.TRANS_RETURN_ERROR;
			// Assembled as a long, with 0xFFL on the top byte, so a length with the high bit set
			// stays positive and fails the size check below.
			long len = (rxBuf[1] & 0xFF) | (rxBuf[2] & 0xFF) << 8 | (rxBuf[3] & 0xFF) << 16 | (rxBuf[4] & 0xFFL) << 24;
			// Checked before reading, so an oversized payload is left unread in the stream.
			if(len > rxBuf.length - HEADER_LEN)
				return DK.BUFFER_NOT_ENOUGH;
			// Adds only what actually arrived, so a stream ending early gives a count below
			// HEADER_LEN + len.
			rxBufLen[0] += mIn.readNBytes(rxBuf, HEADER_LEN, (int)len);
		}
		catch(IOException e)
		{
			return DK.IFD_COMMUNICATION_ERROR;
		}
		return DK.RETURN_SUCCESS;
	}
}

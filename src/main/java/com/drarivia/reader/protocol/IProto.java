/*
 * protoSend and protoRecv carry one direction each, protoTransmit does a whole exchange, and
 * protoIctl takes a named setting as a string pair.
 */
package com.drarivia.reader.protocol;

/**
 * A protocol over which an APDU goes to a card through a reader. 0 is success; other values are DK's.
 */
public interface IProto {

	int protoIctl(String Tag, String value);

	int protoSend(byte[] sendDataBuff, int sendLen);

	/**
	 * recvLen is a one-element array used as an output parameter for the received byte count.
	 */
	int protoRecv(byte[] recvDataBuff, int[] recvLen);

	/** Sends sendLen bytes of sendDataBuff and receives the response into recvDataBuff, its length into recvLen[0]. */
	int protoTransmit(byte[] sendDataBuff, int sendLen, byte[] recvDataBuff, int[] recvLen);
}

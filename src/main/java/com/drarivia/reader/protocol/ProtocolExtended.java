/*
 * Sends a command to a card reader through CardCmd, splitting long commands into chained blocks
 * and joining the chained response back together. Only protoTransmit does any work; the other
 * IProto methods return success without acting. Each block is built with BuildApdu and sent with
 * CmdSend. Between blocks of a chain, one reply is read with CmdRecv before the next block goes
 * out. Replies are then read until the byte at index 9 of the 10-byte header stops asking for
 * more, and each payload is appended to the caller's buffer.
 */
package com.drarivia.reader.protocol;

import com.drarivia.reader.devicecontrol.CardCmd;
import com.drarivia.readerdk.Tool.DK;

public class ProtocolExtended implements IProto {

	CardCmd mCmd;
	static final int CMD_BUF_SIZE = 65536 + 10;
	/**
	 * Blocks carry at most 261 data bytes, which is this value minus 10.
	 */
	static final int MAX_CCID_MESSAGE_LEN = 261 + 10;
	
	public ProtocolExtended(CardCmd cmd) {
		mCmd = cmd;
	}
	
	@Override
	public int protoIctl(String Tag, String value) {
		
		return DK.RETURN_SUCCESS;
	}

	@Override
	public int protoSend(byte[] sendDataBuff, int sendLen) {
		
		return DK.RETURN_SUCCESS;
	}

	@Override
	public int protoRecv(byte[] recvDataBuff, int[] recvLen) {
		
		return DK.RETURN_SUCCESS;
	}

	@Override
	public int protoTransmit(byte[] sendDataBuff, int sendLen,
			byte[] recvDataBuff, int[] recvLen) {
		
		byte[] txBuf = new byte[1024];
		byte[] rxBuf = new byte[1024];
		int  txBufLen, chainPara, ret;
		int  rxBufLen[] = new int[1];
		int localSendLen = sendLen;
		int alReadySendLen = 0, alReadyRecvLen = 0;
		
		if(sendLen > CMD_BUF_SIZE)
			localSendLen = CMD_BUF_SIZE;
		
		chainPara = 0;
		
		//set tx length
		txBufLen = sendLen - alReadySendLen;
		//set commmand chain para
		if(txBufLen > (MAX_CCID_MESSAGE_LEN - 10)){
			
			chainPara = 1;
			txBufLen = MAX_CCID_MESSAGE_LEN - 10;
			
		}
		
		// Transmit command to reader
		do{
			System.arraycopy(sendDataBuff, alReadySendLen, txBuf, 0, txBufLen);
			
			mCmd.BuildApdu(txBuf, txBufLen, chainPara, 0);
			ret = mCmd.CmdSend();
			if(ret != DK.RETURN_SUCCESS)
				return ret;
			alReadySendLen += txBufLen;
			localSendLen -= txBufLen;
			
			// No chaining or command chaining is ended
			if(2 == chainPara || chainPara == 0)
				break;
			
			ret = mCmd.CmdRecv(rxBuf, rxBufLen);
			if(ret != DK.RETURN_SUCCESS)
				return ret;
			
			// Next block: continued chain block or last chain block
			if(localSendLen > (MAX_CCID_MESSAGE_LEN - 10)){
				
				chainPara = 3;
				txBufLen = MAX_CCID_MESSAGE_LEN - 10;
				
			} else {
				
				chainPara = 2;
				txBufLen = localSendLen;
				
			}
			
		}while(true);
		
		// Receive response from reader
		while(true){
		
			ret = mCmd.CmdRecv(rxBuf, rxBufLen);
			if(ret != DK.RETURN_SUCCESS)
				return ret;
				
			// Each reply starts with a 10-byte header, so a shorter reply, or one reported longer
			// than rxBuf, is rejected.
			if(rxBufLen[0] < 10 || rxBufLen[0] > rxBuf.length)
				return DK.TRANS_RETURN_ERROR;
				
			if(rxBufLen[0] > 10){
				
				if(recvDataBuff == null || rxBufLen[0] - 10 > recvDataBuff.length - alReadyRecvLen)
					return DK.BUFFER_NOT_ENOUGH;
					
				System.arraycopy(rxBuf, 10, recvDataBuff, alReadyRecvLen, rxBufLen[0] - 10);
				alReadyRecvLen += rxBufLen[0] - 10;
					
			}
					
			switch(rxBuf[9]){
					
			case 0x01: 
			case 0x03: 
			case 0x10:
				
				// Asks the reader for the next part of the response by sending an empty block with
				// chain parameter 0x10.
				mCmd.BuildApdu(null, 0, 0x10, 0);
				ret = mCmd.CmdSend();
				if(ret != DK.RETURN_SUCCESS)
					return ret;
				break;
			
			default:
				recvLen[0] = alReadyRecvLen;
				return DK.RETURN_SUCCESS;
			
			}
			
		}
		
	}

}

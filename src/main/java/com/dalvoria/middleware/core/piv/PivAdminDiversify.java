package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.DesEncrypter;
import com.dalvoria.middleware.wrapper.piv.MiddleWareServerCardreaderImpl;

import javax.smartcardio.CardChannel;

/**
 * Encrypts the card's CUID (read on channel) with DES under key_p, which is used directly as the DES key.
 */
public class PivAdminDiversify {
	
	CommonUtil util=new CommonUtil();
	MiddleWareServerCardreaderImpl mwServer=new MiddleWareServerCardreaderImpl();

	/**
	 * 
	 * @param key_p
	 * @return
	 * @throws MiddleWareException
	 */
	public byte[] adminDiversify(CardChannel channel, byte[] key_p) throws MiddleWareException {
		
		String str_cuid = mwServer.readCUID(channel);
		byte[] byte_cuid = util.hex1ToByteArray(str_cuid);
		DesEncrypter encrypter = new DesEncrypter(key_p);
		return encrypter.encrypt(byte_cuid);
	}
}

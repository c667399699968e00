/*
 * Rebuilds a master key from three key components and reports every failed check through flags on
 * one MasterKeyCeremonyResultBean. computeMasterKey verifies each component's check value, XORs
 * the components into transportKey, verifies that, then decrypts the bean's cryptogram under it
 * with AES or Triple DES as its algo names. All check values come from computeKeyCheck. masterKey,
 * transportKey and ceremonyResult are instance fields, so values and flags stay on the object
 * between calls.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyBean;
import com.dalvoria.middleware.beans.piv.MasterKeyCeremonyResultBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.AesDecrypter;
import com.dalvoria.middleware.core.common.AesEncrypter;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.DesDecrypter;
import com.dalvoria.middleware.core.common.SendCommand;

import java.util.Arrays;

/**
 * Class which performs the Operations related to Master Key Ceremony
 */
public class MasterKeyCeremony {

	byte[] masterKey;
	byte[] transportKey;

	CommonUtil util = new CommonUtil();
	SendCommand sendCard = new SendCommand();

	MasterKeyCeremonyBean ceremonyKeys = new MasterKeyCeremonyBean();
	/**
	 * Shared by every computeMasterKey call on this instance and never reset, so flags set by one
	 * call are still set in the next; a new MasterKeyCeremony per ceremony keeps results apart.
	 */
	MasterKeyCeremonyResultBean ceremonyResult = new MasterKeyCeremonyResultBean();

	
	/**
	 * Replaces the empty bean from the field initialiser with the one computeMasterKey reads.
	 */
	public MasterKeyCeremony(MasterKeyCeremonyBean cerKeys)
	{
		this.ceremonyKeys = cerKeys;
	}
		
	/**
	 * Method to perform Master Key Ceremony
	 * 
	 * @return MasterKeyCeremonyResultBean containing Master Key if the operation is successful, error boolean if any of the Key Components does not match with ceremonyKeys
	 * @throws MiddleWareException
	 */
	public MasterKeyCeremonyResultBean computeMasterKey() throws MiddleWareException
	{
		try
		{
			byte[] compkcv1 = computeKeyCheck(ceremonyKeys.getCompKey1());
			byte[] compkcv2 = computeKeyCheck(ceremonyKeys.getCompKey2());
			byte[] compkcv3 = computeKeyCheck(ceremonyKeys.getCompKey3());
			// All three component checks run before returning, so each mismatching component gets
			// its own flag.
			boolean kcvError = false;
			if(!Arrays.equals(ceremonyKeys.getKcv1(), compkcv1))
			{
				ceremonyResult.setKcv1Error(true);
				kcvError = true;
			}
			if(!Arrays.equals(ceremonyKeys.getKcv2(), compkcv2))
			{
				ceremonyResult.setKcv2Error(true);
				kcvError = true;
			}
			if(!Arrays.equals(ceremonyKeys.getKcv3(), compkcv3))
			{
				ceremonyResult.setKcv3Error(true);
				kcvError = true;

			}
			if(kcvError)
			{
				return ceremonyResult;
			}
			// Must run before the next line reads transportKey; reached only when all three
			// component check values matched.
			computeTransportKey();
			
			byte[] compZCMK = computeKeyCheck(transportKey);
		
				if(!Arrays.equals(compZCMK, ceremonyKeys.getZcmkcv()))
				{
					ceremonyResult.setZckmError(true);
					kcvError = true;
				}
			if(kcvError)
			{
				return ceremonyResult;
			}
			
			
			// The name is matched ignoring case; a name matching neither constant sets algoError
			// without decrypting anything.
			if(ceremonyKeys.getAlgo().equalsIgnoreCase(UcmsMiddlewareConstants.AES128ECB))
			{
				 // masterKey keeps the decrypted value even on a check value mismatch; only its
				 // hex form in the result is withheld then.
				 masterKey = aesdecrypt(transportKey, ceremonyKeys.getCryptogram());
				 byte[] masterKcv = computeKeyCheck(masterKey);

				if(!Arrays.equals(ceremonyKeys.getkcv(), masterKcv))
				{
					ceremonyResult.setMasterKcvError(true);
				}
				else
				{
					ceremonyResult.setMasterKey(util.arrayToHex(masterKey));
				}
			}
			else if(ceremonyKeys.getAlgo().equalsIgnoreCase(UcmsMiddlewareConstants.TripleDESECB))
			{
				masterKey = desdecrypt(transportKey, ceremonyKeys.getCryptogram());
				byte[] masterKcv = computeKeyCheck(masterKey);
				if(!Arrays.equals(ceremonyKeys.getkcv(), masterKcv))
				{
					ceremonyResult.setMasterKcvError(true);
				}
				else
				{
					ceremonyResult.setMasterKey(util.arrayToHex(masterKey));
				}
			}
			else
			{
				ceremonyResult.setAlgoError(true);
				return ceremonyResult;
			}	
		}
		catch(MiddleWareException e)
		{
			throw new MiddleWareException(e.getMessage());
		}
		return ceremonyResult;
	}

	/**
	 * Method to compute Transport Key
	 * @throws MiddleWareException
	 */
	private void computeTransportKey() throws MiddleWareException {

		// All three components must have the same length: a component 2 shorter than component 1,
		// or a component 3 longer, indexes past an array. Example: bytes 0x12, 0x34 and 0x56 give
		// 0x26, then 0x70.
		byte[] initResult = new byte[ceremonyKeys.getCompKey1().length];
		for(int i = 0;i < ceremonyKeys.getCompKey1().length;i++){
			initResult[i] = (byte)(ceremonyKeys.getCompKey1()[i]^ceremonyKeys.getCompKey2()[i]);
		}
		byte[] result = new byte[ceremonyKeys.compKey3.length];
		for(int i = 0;i < ceremonyKeys.getCompKey3().length;i++){
			result[i] = (byte)(ceremonyKeys.getCompKey3()[i]^initResult[i]);
		}


		transportKey = result;

	}

	/**
	 * Method to compute KeyCheck Value 
	 * @param keyComp
	 * @return
	 * @throws MiddleWareException
	 */
	private byte[] computeKeyCheck(byte[] keyComp) throws MiddleWareException
	{
		// A new byte array is all zero, so the key encrypts one zero block with no IV; the check
		// value is what util.extract_data takes with arguments 0 and 3.
		byte[] key_verification_data = new byte[16];
		return util.extract_data(
				aesencrypt(keyComp, key_verification_data, false), 0, 3);

	}

	/**
	 * Method to perform AES encryption
	 * @param key
	 * @param input_data
	 * @param vector
	 * @return
	 * @throws MiddleWareException
	 */
	public byte[] aesencrypt(byte[] key, byte[] input_data, boolean vector) throws MiddleWareException
	{
		AesEncrypter v_aes_encrypt =null;

		try
		{
			// vector picks the constructor given UcmsMiddlewareConstants.IV_AES; otherwise
			// AesEncrypter gets the key alone.
			if (vector)
			{
				v_aes_encrypt = new AesEncrypter(key, UcmsMiddlewareConstants.IV_AES);
			}
			else
			{
				v_aes_encrypt = new AesEncrypter(key);
			}

			return v_aes_encrypt.encrypt(input_data);
		}
		catch(MiddleWareException e)
		{
			throw new MiddleWareException(e.getMessage());
		}
	}

	/**
	 * Method to perform AES decryption
	 * 
	 * @param key
	 * @param input_data
	 * @return
	 * @throws MiddleWareException
	 */
	public byte[] aesdecrypt(byte[] key, byte[] input_data) throws MiddleWareException
	{
		AesDecrypter v_aes_decrypter;
		try
		{
			v_aes_decrypter = new AesDecrypter(key);

			return v_aes_decrypter.decrypt(input_data);
		}
		catch(MiddleWareException e)
		{
			throw new MiddleWareException(e.getMessage());
		}
	}

	/**
	 * Method to perform DES decryption
	 * @param key
	 * @param input_data
	 * @return
	 * @throws MiddleWareException
	 */
	public byte[] desdecrypt(byte[] key, byte[] input_data) throws MiddleWareException
	{
		DesDecrypter v_des_decrypter;
		try{
			v_des_decrypter = new DesDecrypter(key);

			return v_des_decrypter.decrypt(input_data);
		}
		catch(MiddleWareException e)
		{
			throw new MiddleWareException(e.getMessage());
		}
	}

	/**
	 * Method to append secure padding to the data
	 * @param data
	 * @return
	 */
	byte[] add_securepad (byte[] data)
	{
		int k;
		int i_cnt;
		int i_len;
		byte[] append_80 = {(byte) 0x80};
		byte[] append_00 = new byte[1];

		//pad the data
		i_len = data.length;
		// Pads to the next multiple of 16 with 0x80 then zeros; a length already a multiple of 16,
		// zero included, returns the array unchanged. Example: 20 bytes give k = 4 and i_cnt = 12,
		// so 0x80 and eleven 0x00 follow, making 32.
		k = i_len % 0x10;
		i_cnt = 0x10 - k;
		if(k!=0)
		{
			for (int j=0; j<i_cnt;j++)
			{
				if (j==0)
				{
					data = util.combine_data(data, append_80);
				}
				else
				{
					data = util.combine_data(data, append_00);
				}
			}
		}
		return data;
	}

	
	/**
	 * Common Utility Method
	 * @param data
	 * @return
	 */
	
	int getOffset(byte[]data)
	{
		// Start of the last 16-byte block: 32 bytes give 16; arrays shorter than 16 give a
		// negative value.
		return data.length - 0x10;
	}
	
}

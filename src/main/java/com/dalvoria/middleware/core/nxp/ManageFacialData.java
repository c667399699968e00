/*
 * Writes a facial image to the card as one extended-length command whose body is a nested BER-TLV
 * template wrapped around the image. Every length field is a two-byte value derived from
 * data_size, so data_size must equal the byte count of the decoded facialImage hex string. The
 * method returns true on status 9000 and otherwise throws MiddleWareException carrying the status.
 */
package com.dalvoria.middleware.core.nxp;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

public class ManageFacialData {

	SendCommand sendCard = new SendCommand();
	CommonUtil cmnUtil = new CommonUtil();
	StringBuffer sb = new StringBuffer();
	private String ErrorMsg;

	public boolean updateFacialData(CardChannel channel, String facialImage , long data_size) throws MiddleWareException {

		// Header bytes 0, 3 and 4 stay zero; the zero fifth byte followed by the two length bytes
		// forms an extended Lc, which lets the body exceed 255 bytes.
		byte[] apdu_key = new byte[5];      // command header
		apdu_key[1] = (byte) 0xD6;
		apdu_key[2] = (byte) 0x82;
		// Each nested length is data_size plus a fixed overhead. Example: data_size 1000 gives
		// 1030, 1026, 1021 and 1013 here and below, hex "0406", "0402", "03fd" and "03f5"; the image
		// length itself is "03e8".
		long data_len = data_size+30;
		
		/*********************************************************
		 * APDU Command len based on the input data len
		 ********************************************************/
		String apdu_str = String.format("%04x", data_len);
		
		// %04x yields exactly four hex digits only up to 0xFFFF, so the two-byte length fields
		// hold only while data_size stays at or below 65505.
		byte[] apdu_len=cmnUtil.hex1StringToByteArray(apdu_str);
		/*****************END *****************************************/
		
		apdu_key=cmnUtil.combine_data(apdu_key, apdu_len);
		
		/*********************************************************
		 * eGDG.2 Tag and its len based on the input data len 
		 ********************************************************/
		
		byte[] egdg2_tag = new byte[2];
		egdg2_tag[0] = 0x75;
		// The 0x82 after each tag says that a two-byte length follows, which matches the %04x
		// fields.
		egdg2_tag[1] = (byte) 0x82;
		
		// 26 covers the five-byte 7F61 header plus its content of data_size+21.
		String tag_len_str = String.format("%04x", data_size+26);
		byte[] apdu_tag_len=cmnUtil.hex1StringToByteArray(tag_len_str);

		byte[]egdg2_tag1=cmnUtil.combine_data(egdg2_tag, apdu_tag_len);

		/*****************END *****************************************/		
		
		
		
		/***************************************************************************************
		 * Biometric information group template and its len based on the input data len 
		************************************************************************************/
		byte[] bio_inf_group_temp = new byte[3];
		bio_inf_group_temp[0] = 0x7F;
		bio_inf_group_temp[1] = 0x61;
		bio_inf_group_temp[2] = (byte) 0x82;
		
		// 21 is the three-byte 02 01 01 element, the five-byte 7F60 header and that template's
		// content of data_size+13.
		String biotemp_len_str = String.format("%04x", data_size+21);
		byte[] apdu_biotemp_len=cmnUtil.hex1StringToByteArray(biotemp_len_str);

		bio_inf_group_temp = cmnUtil.combine_data(bio_inf_group_temp,apdu_biotemp_len);

		/*****************END *****************************************/	
		
		
		byte[] no_bio_instances = new byte[3];
		no_bio_instances[0] = 0x02;
		no_bio_instances[1] = 0x01;
		no_bio_instances[2] = 0x01;
		
		
		
		/*****************************************************************************************************
		 * first biometric template tag 7F60 82 and its len
        *********************************************************************************************** */
		
		byte[] first_bio_template = new byte[3];
		first_bio_template[0] = 0x7F;
		first_bio_template[1] = 0x60;
		first_bio_template[2] = (byte) 0x82;
		
		// 13 is the two four-byte 87 and 88 elements plus the five-byte 5F2E header that precedes
		// the image.
		String bioinst_len_str = String.format("%04x", data_size+13);
		byte[] apdu_bioinst_len=cmnUtil.hex1StringToByteArray(bioinst_len_str);

		byte[]first_bio_template1=cmnUtil.combine_data(first_bio_template, apdu_bioinst_len);
		/****************** END ***************************************************/

		byte[] format_owner = new byte[4];
		format_owner[0] = (byte) 0x87;
		format_owner[1] = 0x02;
		format_owner[2] = 0x01;
		format_owner[3] = 0x01;
		
		byte[] format_type = new byte[4];
		format_type[0] = (byte) 0x88;
		format_type[1] = 0x02;
		// format_type[2] is left at zero, so the element reads 88 02 00 08.
		format_type[3] = 0x08;
		        
		byte[] bio_data=new byte[3];
		bio_data[0]=(byte)0x5F;
		bio_data[1]=0x2E;
		bio_data[2]=(byte)0x82;
		
		String bio_data_len_str = String.format("%04x", data_size);
		byte[] apdu_bio_data_len=cmnUtil.hex1StringToByteArray(bio_data_len_str);
		
		bio_data = cmnUtil.combine_data(bio_data,apdu_bio_data_len);
		      
		byte[] facial_image = cmnUtil.hex1StringToByteArray(facialImage);

        // Each header precedes what it encloses and the image comes last, so every length computed
        // above counts it.
        byte[] enc = cmnUtil.combine_data(new byte[][] {apdu_key,egdg2_tag1,bio_inf_group_temp,no_bio_instances,first_bio_template1,format_owner,format_type,bio_data,facial_image});

        System.out.println(" Hexadecimal  ::: "+ cmnUtil.arrayToHex(enc));
		// CommandAPDU throws IllegalArgumentException if the body length disagrees with the
		// extended Lc, for example when data_size does not match the image.
		CommandAPDU ENC_APDU = new CommandAPDU(enc);

		try {
			sendCard.sendCommand(channel, ENC_APDU, sb);
		} catch (CardException e) {
			throw new MiddleWareException(e.getMessage());
		}

		// Any status other than 9000 throws, so the method never returns false.
		if (!sb.toString().equals("9000")) {
			System.out.println("status bytes values :: " + sb);
			StringBuilder errMsg = new StringBuilder();
			ErrorMsg = "Error while updating the data";
			errMsg.append(ErrorMsg).append("  ");
			errMsg.append(" (").append(sb.toString()).append(")");
			throw new MiddleWareException(errMsg.toString());
		} else {
			return true;
		}
	}
}

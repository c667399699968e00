package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;

import java.security.PublicKey;
import java.security.cert.CertificateException;

import sun.security.x509.X509CertImpl;

/**
 * Class to parse the Asmobject
 */
public class ParseAsmObject {

	CommonUtil util = new CommonUtil();

	VerifyDigitalSignature verify =new VerifyDigitalSignature();

	String PIVChuidSecurity="6086480165030601";

	/**
	 * Set as a side effect of getSignature and read in parseChuidObj, so getSignature must run
	 * before verification.
	 */
	String SHASignatureAlgo;
	/**
	 * The entry found last in the object is the signer's: the certificate's identifiers come before it.
	 */
	String[] SHAWithRSASIG ={"2a864886f70d01010d","2a864886f70d01010b","2a864886f70d010101"};
	String RSAContentType ="2a864886f70d010903";

	/**
	 * Method to parse Asmobject
	 * @param str_hex_chuid
	 * @return
	 */
	public boolean parseChuidObj(String str_hex_chuid)
	{

		// Returns false when there is no public key, no signature, or verification throws. All
		// parsing works on hex text, two characters per byte.
		boolean lb_verify = false;

		PublicKey pubkey=null;
		pubkey =getPublicKey(str_hex_chuid);
		System.out.println(pubkey);
		if(pubkey == null)
		{
			lb_verify = false;
		}
		else
		{
			byte[] signed_data = getSignedData(str_hex_chuid);
			byte[] signature_data = getSignature(str_hex_chuid);
			if (signature_data == null)
			{
				lb_verify = false;
			}
			else
			{
				try
				{
					lb_verify= verify.VerifySignature(signed_data, signature_data, pubkey, SHASignatureAlgo);
				}
				catch (MiddleWareException e)
				{
					lb_verify = false;
				}
			}
		}


		return lb_verify;
	}

	/**
	 * Method to fetch signed Data
	 * @param str_hex_chuid
	 * @return
	 */
	private byte[] getSignedData(String str_hex_chuid)
	{
		String any_tag = "a0";
		String contentHex;
		String str_content_len;
		int contentLen;
		int i_start;

		// The signed content starts at the nearest "a0" before the content-type marker. The search
		// uses a lowercased copy, and its indexes stay valid on the original because the length is
		// the same.
		int i_startRSA = str_hex_chuid.toLowerCase().indexOf(RSAContentType.toLowerCase());
		int i_startcontent = str_hex_chuid.toLowerCase().lastIndexOf(any_tag,i_startRSA);

		// start of signed Content
		contentHex = str_hex_chuid.substring(i_startcontent);
		// to fetch the start of length of content
		if (contentHex.substring(2,4).equals("82"))
		{
			// "82" means two length bytes follow and "81" means one. For example, "a0820123" gives
			// 0x0123 = 291 bytes.
			str_content_len = contentHex.substring(4,8);
			i_start = 8 ;
		}
		else if (contentHex.substring(2,4).equals("81"))
		{
			str_content_len = contentHex.substring(4,6);
			i_start = 6;
		}
		else
		{
			str_content_len = contentHex.substring(2,4);
			i_start = 4;
		}
		//content length
		contentLen = Integer.valueOf(str_content_len, 16);
		//content
		String str_content = contentHex.substring(2, contentLen*2 + i_start);
		// replace content first byte with 31
		str_content="31"+str_content;

		// The a0 tag is dropped by starting at index 2, and 0x31 (the DER SET tag) is put in its
		// place. These re-tagged bytes are what the signature is checked against.
		return util.hex1ToByteArray(str_content);
	}

	/**
	 * Method to fetch Public Key
	 * @param str_hex_chuid
	 * @return
	 */
	public PublicKey getPublicKey(String str_hex_chuid)
	{
		String any_tag = "A0";
		PublicKey publicKey;
		int i_startcert;
		int certLen;
		byte[] cert_encoded;


		// The certificate must start right after the marker with tag A0. Its two-byte length is
		// read at +4..+8, for example 0x0400 = 1024 bytes = 2048 hex characters.
		i_startcert = util.findEndLocation(str_hex_chuid,PIVChuidSecurity);

		if (str_hex_chuid.substring(i_startcert, i_startcert+2).equalsIgnoreCase(any_tag))
		{
			//cert len
			certLen = Integer.valueOf(str_hex_chuid.substring(i_startcert+4,i_startcert+8),16);

			// cert in encoded byte array
			String str_cert = str_hex_chuid.substring(i_startcert+8,(i_startcert+8 + (certLen*2)));

			cert_encoded = util.hex1ToByteArray(str_cert);

			// cert as X509Certification class
			X509CertImpl cert=null;
			try {
				
				// A parse failure leaves cert null, so the method returns null instead of
				// throwing.
				cert = new X509CertImpl(cert_encoded);
			} catch (CertificateException e) {

				e.printStackTrace();
			}
			// public key from certificate
			publicKey = (cert == null) ? null : cert.getPublicKey();
		}
		else
		{
			publicKey = null;
		}

		return publicKey;
	}

	/**
	 * Method to fetch Signature from Signed Data
	 * @param str_hex_chuid
	 * @return
	 */
	private byte[] getSignature(String str_hex_chuid)
	{
		int i_startsig = 0;
		String strNullSeprator = "05";
		String sig_length;
		String str_sig;
		int sigLen;
		byte[] sig_encoded;
		
		// Keeps the entry whose last occurrence lies furthest on. When nothing is found i_startsig
		// stays 0 and the result is null.
		for(int i=0;i<SHAWithRSASIG.length;i++)
		{
			int found = util.findFromEnd(str_hex_chuid,SHAWithRSASIG[i]);
			if(found > i_startsig)
			{
				i_startsig = found;
				SHASignatureAlgo = SHAWithRSASIG[i];
			}
		}

		if (i_startsig == 0)
		{
			sig_encoded = null;
		}
		else
		{

			// When the marker is followed by "05", the length is read four hex characters later
			// and the start shifts by 4.
			if (str_hex_chuid.substring(i_startsig, i_startsig + 2).equalsIgnoreCase(strNullSeprator))
			{
				// signature hex string

				sig_length = str_hex_chuid.substring(i_startsig+8,(i_startsig+12));
				i_startsig=i_startsig+4;
			}
			else
			{
				sig_length = str_hex_chuid.substring(i_startsig+4,(i_startsig+8));
			}
			sigLen = Integer.valueOf(sig_length, 16);
			str_sig = str_hex_chuid.substring(i_startsig+8,(i_startsig+8) + (sigLen*2));
			sig_encoded = util.hex1ToByteArray(str_sig);

		}
		return sig_encoded;
	}

}

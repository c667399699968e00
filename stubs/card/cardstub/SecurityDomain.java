package cardstub;

import java.util.Properties;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): the GlobalPlatform issuer security domain, selected at power-up. Its identifiers and
 * static keys are in the profile (isd.*); it answers by INS, and so far knows no command (6D00).
 */
class SecurityDomain extends Application {

	SecurityDomain(Properties profile) {
		super(profile.getProperty("isd.aid"));
	}

	/** The FCI: the AID and the security domain management data with the largest command data (FF). */
	byte[] select(byte[] aid) {
		return tlv(0x6F, tlv(0x84, aid), tlv(0xA5, tlv(0x9F65, new byte[] { (byte) 0xFF })));
	}

	byte[] process(CommandAPDU command) {
		switch (command.getINS()) {
		default:
			return sw(0x6D00);
		}
	}
}

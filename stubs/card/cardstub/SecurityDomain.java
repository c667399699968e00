package cardstub;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): the GlobalPlatform issuer security domain, selected at power-up. Its identifiers, CPLC,
 * secure channel protocol and static keys are in the profile (isd.*); it answers by INS: GET DATA of the IIN (42),
 * CIN (45), card recognition data (66) and CPLC (9F7F).
 */
class SecurityDomain extends Application {

	/** GET DATA objects by tag, each as GET DATA returns it. */
	private final Map<Integer, byte[]> data = new HashMap<>();

	SecurityDomain(Properties profile) {
		super(profile.getProperty("isd.aid"));
		data.put(0x42, tlv(0x42, HEX.parseHex(profile.getProperty("isd.iin"))));
		data.put(0x45, tlv(0x45, HEX.parseHex(profile.getProperty("isd.cin"))));
		data.put(0x9F7F, tlv(0x9F7F, HEX.parseHex(profile.getProperty("isd.cplc"))));
		// GlobalPlatform 2.2.1 card management, and the secure channel protocol with its i parameter
		byte[] gp = HEX.parseHex("2A864886FC6B");
		data.put(0x66, tlv(0x66, tlv(0x73, tlv(0x06, gp, new byte[] { 1 }), tlv(0x60, tlv(0x06, gp, HEX.parseHex("02020201"))),
				tlv(0x64, tlv(0x06, gp, new byte[] { 4 }, HEX.parseHex(profile.getProperty("isd.scp")))))));
	}

	/** The FCI: the AID and the security domain management data with the largest command data (FF). */
	byte[] select(byte[] aid) {
		return tlv(0x6F, tlv(0x84, aid), tlv(0xA5, tlv(0x9F65, new byte[] { (byte) 0xFF })));
	}

	byte[] process(CommandAPDU command) {
		switch (command.getINS()) {
		case 0xCA:
			return getData(command);
		default:
			return sw(0x6D00);
		}
	}

	/** The tag in P1 P2; 6A88 for data the card does not hold. */
	private byte[] getData(CommandAPDU command) {
		byte[] object = data.get(command.getP1() << 8 | command.getP2());
		return object == null ? sw(0x6A88) : answer(object, 0x9000);
	}
}

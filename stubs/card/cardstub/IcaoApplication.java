package cardstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): the ICAO application (eMRTD, AID icao.aid of the profile) with EF.DG2, the encoded
 * face, the card holds empty at power-up. It answers by INS: VERIFY of the cardholder PIN (reference 80; the
 * PIV application's current PIN, with its own try counter here), then UPDATE BINARY and READ BINARY of EF.DG2
 * by its short file identifier (P1 = 82, P2 the offset), extended lengths allowed; without the PIN both answer
 * 6982. UPDATE BINARY takes the whole DG2 at offset 0 and keeps it only when it is well formed (6A80 otherwise):
 * 75 { 7F61 { 02 01 n, then n times 7F60 { ... 5F2E image } } }, each length exactly what it holds.
 */
class IcaoApplication extends Application {

	private final PivApplication.Pin pin;
	/** The PIV application's PIN, whose value pin takes at each VERIFY. */
	private final PivApplication.Pin pivPin;
	private byte[] dg2;

	IcaoApplication(Properties profile, PivApplication.Pin pivPin) {
		super(profile.getProperty("icao.aid"));
		pin = new PivApplication.Pin(profile, "piv.pin", true);
		this.pivPin = pivPin;
	}

	byte[] select(byte[] aid) {
		pin.verified = false;
		return new byte[0];
	}

	byte[] process(CommandAPDU command) {
		switch (command.getINS()) {
		case 0x20:
			pin.value = pivPin.value;
			return command.getP1() == 0 && command.getP2() == 0x80 ? sw(pin.verify(command.getData())) : sw(0x6A88);
		case 0xD6:
			return updateBinary(command);
		case 0xB0:
			return readBinary(command);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] updateBinary(CommandAPDU command) {
		if (command.getP1() != 0x82)
			return sw(0x6A82);
		if (!pin.verified)
			return sw(0x6982);
		if (command.getP2() != 0)
			return sw(0x6A86);
		if (!wellFormed(command.getData()))
			return sw(0x6A80);
		dg2 = command.getData();
		return sw(0x9000);
	}

	/** From the offset up to Ne bytes; 6A82 until EF.DG2 is written. */
	private byte[] readBinary(CommandAPDU command) {
		if (command.getP1() != 0x82 || dg2 == null)
			return sw(0x6A82);
		if (!pin.verified)
			return sw(0x6982);
		if (command.getP2() > dg2.length)
			return sw(0x6B00);
		return answer(Arrays.copyOfRange(dg2, command.getP2(), Math.min(dg2.length, command.getP2() + command.getNe())), 0x9000);
	}

	private static boolean wellFormed(byte[] data) {
		List<byte[]> file = split(data);
		List<byte[]> group = file != null && file.size() == 1 ? split(find(file.get(0), 0x75)) : null;
		List<byte[]> template = group != null && group.size() == 1 ? split(find(group.get(0), 0x7F61)) : null;
		byte[] count = template != null && !template.isEmpty() ? find(template.get(0), 0x02) : null;
		if (count == null || count.length != 1 || count[0] != template.size() - 1)
			return false;
		for (byte[] instance : template.subList(1, template.size())) {
			byte[] blocks = find(instance, 0x7F60);
			// This stub accepts only 5F2E as the biometric data block, while ICAO 9303 also allows
			// a constructed block tagged 7F2E in its place; a DG2 built that way answers 6A80
			// here.
			if (split(blocks) == null || find(blocks, 0x5F2E) == null)
				return false;
		}
		return true;
	}

	/** The TLVs data is made of, each whole; null unless their lengths add up to exactly data's length. */
	private static List<byte[]> split(byte[] data) {
		if (data == null)
			return null;
		List<byte[]> tlvs = new ArrayList<>();
		int i = 0;
		while (i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F)
				while (i < data.length && (data[i++] & 0x80) != 0)
					;
			if (i >= data.length)
				return null;
			int length = data[i++] & 0xFF;
			if (length == 0x80 || length > 0x83)
				return null;
			if (length > 0x80) {
				int n = length - 0x80;
				for (length = 0; n > 0 && i < data.length; n--)
					length = length << 8 | data[i++] & 0xFF;
			}
			if (length > data.length - i)
				return null;
			i += length;
			tlvs.add(Arrays.copyOfRange(data, start, i));
		}
		return tlvs;
	}
}

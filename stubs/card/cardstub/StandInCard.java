package cardstub;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.CommandAPDU;

/**
 * Stand-in card (stubs/card): a PIV card with a GlobalPlatform issuer security domain and an ICAO application,
 * powered up with the state
 * of a profile, the properties file named by the system property cardstub.profile (default
 * stubs/card/default.properties). Its applications are listed in the constructor: SELECT by AID (P1 = 04; a
 * leading part of an AID is enough) picks one, and every other command goes to the one selected.
 */
public class StandInCard {

	public static final String PROFILE = "cardstub.profile";

	private final byte[] atr;
	private final List<Application> applications = new ArrayList<>();
	private Application selected;

	public StandInCard(Properties profile) {
		atr = Application.HEX.parseHex(profile.getProperty("card.atr"));
		PivApplication piv = new PivApplication(profile);
		applications.add(new SecurityDomain(profile, piv));
		applications.add(piv);
		applications.add(new IcaoApplication(profile, piv.pins.get(0x80)));
		selected = applications.get(0);
	}

	/** A card with the state of the profile that cardstub.profile names. */
	public static StandInCard fromProfile() throws IOException {
		Properties profile = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of(System.getProperty(PROFILE, "stubs/card/default.properties")))) {
			profile.load(in);
		}
		return new StandInCard(profile);
	}

	public byte[] getATR() {
		return atr.clone();
	}

	/** Answers a command APDU with the response data and the status word. */
	public byte[] transmit(byte[] apdu) {
		CommandAPDU command;
		try {
			command = new CommandAPDU(apdu);
		} catch (IllegalArgumentException e) {
			return Application.sw(0x6700);
		}
		if (command.getINS() == 0xA4 && command.getP1() == 0x04)
			return select(command);
		return lockedOut() ? Application.sw(0x6283) : selected.process(command);
	}

	/** While the security domain (the first application) has the card locked, the others answer 6283. */
	private boolean lockedOut() {
		return selected != applications.get(0) && ((SecurityDomain) applications.get(0)).locked();
	}

	/** Answers the FCI only when Le asks for data. 6A82 when no application has such an AID. */
	private byte[] select(CommandAPDU command) {
		byte[] name = command.getData();
		// P2 is ignored here, so the first application in list order whose AID starts with the
		// name is always taken; ISO/IEC 7816-4 lets P2 02 ask for the next occurrence.
		for (Application application : applications)
			for (byte[] aid : application.aids)
				if (name.length > 0 && name.length <= aid.length && Arrays.equals(name, 0, name.length, aid, 0, name.length)) {
					selected = application;
					byte[] fci = application.select(aid);
					return Application.answer(command.getNe() > 0 ? fci : new byte[0], lockedOut() ? 0x6283 : 0x9000);
				}
		return Application.sw(0x6A82);
	}
}

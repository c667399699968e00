/*
 * Routes APDUs sent on a Connection's basic channel to the StandInCard it wraps, and refuses them
 * once disconnect has run.
 */
package cardstub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in card (stubs/card): a javax.smartcardio provider whose terminal factory, of type StandInCard, lists one
 * reader holding one card. Each connect powers up a fresh StandInCard from its profile; the card keeps its state
 * until it is disconnected. Installed by JVM flags only:
 * -Djava.security.properties=stubs/card/card.security -Djavax.smartcardio.TerminalFactory.DefaultType=StandInCard
 */
public class StandInProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public StandInProvider() {
		super("StandInCard", "1.0", "Stand-in PIV card in a stand-in reader");
		put("TerminalFactory.StandInCard", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {

		private final CardTerminals terminals = new Terminals();

		public Factory(Object parameter) {
		}

		protected CardTerminals engineTerminals() {
			return terminals;
		}
	}

	static class Terminals extends CardTerminals {

		private final Reader reader = new Reader();

		public List<CardTerminal> list(State state) {
			return state == State.ALL || state == State.CARD_PRESENT ? List.of(reader) : List.of();
		}

		/** The card never leaves the reader. */
		public boolean waitForChange(long timeout) {
			// This returns at once, where CardTerminals.waitForChange waits up to the timeout.
			return false;
		}
	}

	static class Reader extends CardTerminal {

		public String getName() {
			return "Stand-in PIV Reader 0";
		}

		/** T=1 is the card's only protocol. */
		public Card connect(String protocol) throws CardException {
			if (!protocol.equals("T=1") && !protocol.equals("*"))
				throw new CardException("Protocol not supported: " + protocol);
			try {
				return new Connection(StandInCard.fromProfile());
			} catch (IOException e) {
				throw new CardException("Cannot read the card's profile", e);
			}
		}

		public boolean isCardPresent() {
			return true;
		}

		public boolean waitForCardPresent(long timeout) {
			return true;
		}

		public boolean waitForCardAbsent(long timeout) {
			return false;
		}
	}

	static class Connection extends Card {

		private final StandInCard card;
		private final Channel basicChannel = new Channel(this);
		private boolean connected = true;

		Connection(StandInCard card) {
			this.card = card;
		}

		public ATR getATR() {
			return new ATR(card.getATR());
		}

		public String getProtocol() {
			return "T=1";
		}

		public CardChannel getBasicChannel() {
			return basicChannel;
		}

		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("Logical channels not supported");
		}

		/**
		 * Does nothing, unlike the Card contract, which asks for exclusive access to the card.
		 */
		public void beginExclusive() {
		}

		public void endExclusive() {
		}

		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("Control commands not supported");
		}

		/**
		 * The reset flag is ignored and the card is not reset; later transmits are refused.
		 */
		public void disconnect(boolean reset) {
			connected = false;
		}
	}

	static class Channel extends CardChannel {

		private final Connection connection;

		Channel(Connection connection) {
			this.connection = connection;
		}

		public Card getCard() {
			return connection;
		}

		public int getChannelNumber() {
			return 0;
		}

		public ResponseAPDU transmit(CommandAPDU command) {
			return new ResponseAPDU(send(command.getBytes()));
		}

		public int transmit(ByteBuffer command, ByteBuffer response) {
			byte[] apdu = new byte[command.remaining()];
			command.get(apdu);
			byte[] answer = send(apdu);
			response.put(answer);
			return answer.length;
		}

		private byte[] send(byte[] apdu) {
			if (!connection.connected)
				throw new IllegalStateException("Card disconnected");
			return connection.card.transmit(apdu);
		}

		public void close() {
			throw new IllegalStateException("The basic channel cannot be closed");
		}

		public String toString() {
			return "Stand-in channel " + getChannelNumber();
		}
	}
}

/*
 * Starts the MIDlet once per language and picks that language by its row. It then checks the
 * language code string, the money format for a small and a large sum, and the first main-menu
 * item. It exits before the next start.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: each of the six languages loads its own strings, and money is written its way. */
public class LanguageTest {
	static final String[] CODE = {"EN", "FR", "IT", "DE", "ES", "US"};
	static final String[] NEW_GAME = {"New game", "Nouvelle partie", "Nuova partita", "Neues Spiel", "Nueva partida", "New game"};
	/**
	 * The expected values write 25750 shortened to 25 thousands, in each language's own way.
	 */
	static final String[][] MONEY = {{"£1234", "£25K"}, {"1234€", "25K€"}, {"€1234", "€25K"}, {"€ 1234", "€  25 T"},
		{"1234€", "25mil€"}, {"$1234", "$25K"}};

	@Test
	public void everyLanguageLoadsItsOwnStringsAndMoney() {
		for (int i = 0; i < 6; i++) {
			TycoonGame game = Phone.start();
			Phone.chooseLanguage(i);
			assertEquals(CODE[i], Game.texts[207]);
			assertEquals(i, game.language);
			assertEquals(MONEY[i][0], game.formatMoney(1234));
			assertEquals(MONEY[i][1], game.formatMoney(25750));
			Phone.skipToMainMenu();
			assertEquals(NEW_GAME[i], MessageBox.texts[0]);
			Phone.exit();
		}
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: winning the last site of a group completes the set, which has its own message. */
public class SetTest {
	@Test
	public void completingASetHasItsOwnMessage() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Phone.buildRow();
		Phone.nextYear();

		// A group row holds its site count at 2, its owner at 3 and its unit indices from 4.
		int[] set = Game.groups[Game.units[game.featuredUnits[0]].group];
		Unit last = Game.units[set[4 + set[2] - 1]];
		Phone.onEventThread(() -> {
			// every other site of the set is the player's, and every other free site is the first rival's
			for (int i = 0; i < set[2] - 1; i++) Game.units[set[4 + i]].setType(0);
			// The last site of the set is left as the only free site.
			for (Unit unit : Game.units) if (unit != last && unit.getType() == -1) unit.setType(1);
			last.setType(-1);
			// Cash this negative keeps both rivals out of the bidding.
			Game.stats[1].cash = Game.stats[2].cash = -100000; // the rivals cannot bid
		});
		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(25);
		// The timer goes negative once the draw has stopped.
		Phone.waitFor("the draw to stop", () -> game.timer < 0);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(26);
		assertEquals(last, game.unit);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(27);
		Phone.waitFor("the player's turn", () -> game.inputOn);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(14);
		assertEquals(0, last.getType());
		assertEquals("the set is the player's", 0, set[3]);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(41);
		// The message is wrapped over lineCount lines; joining them with spaces rebuilds it.
		assertEquals("You own the whole set!", String.join(" ", java.util.Arrays.copyOf(game.lines, game.lineCount)));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		assertTrue(Game.texts[172].startsWith(game.lines[0]));
		Phone.press(Phone.FIRE);
		// Screen 33 comes more than once; only the prompt leading to screen 28 is wanted.
		Phone.waitFor("the prompt before the rent map", () -> game.screen == 33 && game.promptState == 28);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(28);
	}
}

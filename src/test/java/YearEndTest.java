/*
 * Starts scenario 2 and records the first rival's sites and lots. It then puts the player and that
 * rival in debt, with the rival's loss streak at four, and plays to the year end. The rival must
 * be out: sites returned, lots the bank's, shops cleared and no bars. The test then pages the
 * summary with right presses, checking each label, and after confirming checks the player's loss
 * streak and the debt warning.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 13: the year's totals, the summary pages, the debt warning, and a rival five years in debt is out. */
public class YearEndTest {
	/**
	 * Matches on the start of each string, since labels are drawn with their figures after them.
	 */
	static boolean shows(TycoonGame game, String start) {
		for (String shown : Screen.of(game).strings) if (shown.startsWith(start)) return true;
		return false;
	}

	@Test
	public void summaryPagesWarningsAndARivalOut() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(2, 0);
		List<Unit> rivalSites = new ArrayList<>();
		List<Slot> rivalSlots = new ArrayList<>();
		for (Unit unit : Game.units) if (unit.getType() == 1) rivalSites.add(unit);
		// Lots are gathered before the year ends, because afterwards their owner is -1 and this
		// search would no longer find them.
		for (Unit unit : rivalSites) for (Slot slot : unit.slots) if (slot.owner == 1) rivalSlots.add(slot);
		Phone.onEventThread(() -> {
			Game.stats[0].cash = -100000; // the player is in debt
			Game.stats[1].cash = -100000; // and the first rival for the fifth year
			// Four years plus this year's debt make the fifth.
			Game.stats[1].lossStreak = 4;
		});
		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(31);

		assertEquals(0, Game.stats[1].ready);
		for (Unit unit : rivalSites) assertEquals(-1, unit.getType());
		for (Slot slot : rivalSlots) {
			assertEquals("the rival's lots are the bank's", -1, slot.owner);
			assertTrue("shops cleared, apartments kept", slot.product == -1 || slot.product == 0);
		}
		Screen totals = Screen.of(game);
		assertTrue(totals.strings.contains("Results Year 1"));
		assertTrue(totals.strings.contains("You"));
		assertFalse("a player out has no bars", totals.strings.contains(Game.stats[1].getLabel()));

		assertEquals(0, game.menuCursor);
		assertTrue(shows(game, "Total value "));
		// Pages run 0, 2, 3, 4 and wrap back to 0, skipping page 1; the left press then wraps from
		// 0 to 4.
		int[] pages = {2, 3, 4, 0};
		String[] labels = {"Cash ", "Sites ", "Shops ", "Total value "};
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.RIGHT);
			assertEquals("page 1 repeats the goal of this scenario", pages[i], game.menuCursor);
			assertTrue(shows(game, labels[i]));
		}
		Phone.press(Phone.LEFT);
		assertEquals(4, game.menuCursor);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		// One year in debt starts the player's streak at 1.
		assertEquals(1, Game.stats[0].lossStreak);
		assertTrue(Game.texts[179].startsWith(game.lines[0]));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(40);
	}
}

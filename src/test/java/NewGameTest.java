/*
 * Sets up a new game by hand: scenario row 1, character row 2, the scenario text and the
 * starting-gift draw. It then checks each player's first site and that only the rivals spent money
 * before the rent map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: scenario, character, scenario text, starting-gift draw, everyone's first site, rent map. */
public class NewGameTest {
	/**
	 * Percent of build cost by slot.tier: half, full, double.
	 */
	static final int[] PERCENT = {50, 100, 200};

	@Test
	public void setUpLeadsToTheRentMapWithTheRivalsShopsPaidFor() {
		TycoonGame game = Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(15);
		assertArrayEquals(new String[] {"Sales 1500", "Sales 3000", "Top value in 30 years", "Most cash in 30 years", "Last one standing"},
			java.util.Arrays.copyOf(MessageBox.texts, MessageBox.size));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(17);
		assertEquals(6, MessageBox.size);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(10);
		assertEquals(1, game.scenarioIndex);
		// Character row 2 gives kind 2.
		assertEquals(2, Game.stats[0].kind);
		assertTrue(Game.texts[168].startsWith(game.lines[0]));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(38);
		Phone.waitScreen(39);

		Unit gift = Game.units[game.featuredUnits[0]];
		assertEquals(0, gift.getType());
		// The gift is the player's own active site, with at most 2 stars.
		assertTrue(gift.active && gift.stars <= 2);
		int stars = 0;
		for (int i = 0; i < 3; i++) {
			assertEquals(i, Game.units[game.featuredUnits[i]].getType());
			// Stars count from zero, so three sites with 0, 1 and 2 stars show 1 + 2 + 3 = 6.
			stars += Game.units[game.featuredUnits[i]].stars + 1;
		}
		assertEquals("one star per cost point plus one", stars, Screen.of(game).stars);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(28);
		for (int player = 1; player < 3; player++) {
			int paid = 0;
			for (Unit unit : Game.units)
				for (Slot slot : unit.slots)
					if (slot.owner == player && slot.isRented()) paid += unit.buildCost * slot.level * PERCENT[slot.tier] / 100;
			assertTrue("player " + player + " built a shop", paid > 0);
			assertEquals(Game.startCash - paid, Game.stats[player].cash);
		}
		// The player has built nothing yet, so their cash is still the starting amount.
		assertEquals(Game.startCash, Game.stats[0].cash);
	}
}

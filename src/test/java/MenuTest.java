/*
 * Walks the main menu up and down, opens each item and backs out of it. It then starts a game,
 * leaves it, and checks that Continue brings back the same cash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: up and down reach every main-menu item, each opens, and "continue" needs a save. */
public class MenuTest {
	static void open(int key, int screen) {
		Phone.press(key);
		Phone.waitScreen(screen);
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
	}

	@Test
	public void everyItemOpensAndContinueNeedsASave() {
		TycoonGame game = Phone.toMainMenu();
		assertFalse("no save yet", MessageBox.flags[1]);
		// Continue (row 1) is disabled, so DOWN skips from 0 to 2, and it stays on the last row,
		// 4.
		int[] down = {2, 3, 4, 4};
		for (int depth : down) {
			Phone.press(Phone.DOWN);
			assertEquals(depth, MessageBox.depth);
		}
		// UP from 2 skips back to 0 and stays on the top row.
		int[] up = {3, 2, 0, 0};
		for (int depth : up) {
			Phone.press(Phone.UP);
			assertEquals(depth, MessageBox.depth);
		}
		open(Phone.FIRE, 15);
		Phone.press(Phone.DOWN);
		// SELECT opens an item as FIRE does.
		open(Phone.SELECT, 9);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		open(Phone.FIRE, 8);
		for (int n = 0; n < 3; n++) Phone.press(Phone.DOWN);
		open(Phone.FIRE, 2);

		Phone.newGame(0, 0);
		int cash = Game.stats[0].cash;
		// Leaving the game for the menu saves it.
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		assertTrue("the game was saved", MessageBox.flags[1]);
		Phone.press(Phone.DOWN);
		// Continue is now enabled, so one DOWN stops on row 1.
		assertEquals(1, MessageBox.depth);
		Phone.press(Phone.SELECT);
		Phone.waitScreen(28);
		assertEquals(cash, Game.stats[0].cash);
	}
}

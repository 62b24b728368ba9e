/*
 * Opens the player's first site in a new game and turns left until the facing slot is empty. It
 * then walks the product, size and quality menus to a quote, confirms it and checks that cash fell
 * by exactly the quoted amount. It also checks the slot's product, level, tier, owner and starting
 * phase, waits for the build to finish, and checks the shop's capacity.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: on an own site, turn to an empty lot, choose product, size and quality; the quote is charged. */
public class RentTest {
	@Test
	public void rentingChargesTheQuoteAndBuildsTheShop() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(29);
		Unit site = Game.currentUnit;
		assertEquals(0, site.getType());
		int facing = game.facing;
		Phone.press(Phone.LEFT);
		assertNotEquals(facing, game.facing);
		assertSame(site.slots[game.facing], game.selectedSlot);
		while (game.selectedSlot.product != -1) Phone.press(Phone.LEFT);
		Slot lot = game.selectedSlot;

		Phone.press(Phone.FIRE);
		Phone.waitScreen(18);
		assertEquals("Bakery", MessageBox.texts[0]);
		assertEquals(7, MessageBox.size);
		assertEquals(site.stars + 1, Screen.of(game).stars);
		// One press down leaves the first entry before confirming; the product checked below
		// follows from it.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(20);
		assertArrayEquals(new String[] {"Small", "Medium", "Large"}, java.util.Arrays.copyOf(MessageBox.texts, 3));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(21);
		// These presses and the one on the size menu give the level and tier asserted below.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(43);
		// Quote and cash are both read before confirming, so their difference is exactly the
		// charge.
		int quote = Phone.amount(MessageBox.texts[0]);
		int cash = Game.stats[0].cash;
		Phone.press(Phone.FIRE);
		Phone.waitScreen(29);
		assertEquals("the price shown is the price charged", cash - quote, Game.stats[0].cash);
		assertEquals(3, lot.product);
		assertEquals(4, lot.level);
		assertEquals(2, lot.tier);
		assertEquals(0, lot.owner);
		assertEquals(0, lot.phase);
		// Building starts at phase 0 and is done at phase 7.
		Phone.waitFor("the shop to be built", () -> lot.phase == 7);
		// The built shop holds four of product 3's batch size.
		assertEquals(lot.capacity, Game.products[3].batchSize * 4);
		Phone.waitScreen(33);
		assertTrue(Game.texts[141].startsWith(game.lines[0]));
	}
}

/*
 * Plays a new game through one year to the ranking screen and checks that players are ordered by
 * units sold and that the lead line names the top player. It then gives the first rival's shop a
 * heavy loss with its cooldown at zero, moves on, and checks the year, the rebuilt product and the
 * second rival's price step. After the auction each rival must own one more shop. The helpers scan
 * every slot of every unit for the player's rented slots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: players ranked by the goal; the rivals rebalance, set prices and build; the year moves on. */
public class RankingTest {
	/**
	 * Returns the first rented slot of the player in unit order, or null; the test uses it
	 * directly, so each rival must hold a shop by then.
	 */
	static Slot shopOf(int player) {
		for (Unit unit : Game.units) for (Slot slot : unit.slots) if (slot.owner == player && slot.isRented()) return slot;
		return null;
	}

	/**
	 * Counted before and after the auction to show each rival built once.
	 */
	static int shopsOf(int player) {
		int n = 0;
		for (Unit unit : Game.units) for (Slot slot : unit.slots) if (slot.owner == player && slot.isRented()) n++;
		return n;
	}

	@Test
	public void rankingThenTheRivalsActAndANewYear() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(31);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(40);

		for (int i = 0; i < 3; i++) assertEquals("the goal is sales", Game.stats[i].unitsSold, Game.stats[i].sortKey);
		// Each adjacent pair in the ranking must not increase, so two checks cover three players.
		for (int i = 0; i < 2; i++) assertTrue(Game.stats[game.ranking[i]].sortKey >= Game.stats[game.ranking[i + 1]].sortKey);
		String leader = game.ranking[0] == 0 ? "You are" : Game.stats[game.ranking[0]].getLabel() + " is";
		assertTrue(Screen.of(game).strings.contains(leader + " in the lead"));

		Slot losing = shopOf(1), pricing = shopOf(2);
		// The step is a tenth of the price, at least 1: a price of 45 gives 4, a price of 7 gives
		// 1.
		int product = losing.product, price = pricing.unitPrice, step = Math.max(1, price / 10);
		// A cut is expected only if the shop did not sell out and the cut price stays above the
		// product's base price; otherwise the price must not move.
		boolean lowers = pricing.soldCount < pricing.capacity && price - step > Game.products[pricing.product].price;
		Phone.onEventThread(() -> {
			losing.profit = -2000; // a shop that lost heavily, and whose lock has run out
			losing.cooldown = 0;
		});
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		assertEquals(1926, Game.year);
		assertNotEquals("the losing shop was rebuilt", product, losing.product);
		assertEquals(lowers ? price - step : price, pricing.unitPrice);
		assertEquals(0, Game.stats[2].strategy);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(22);
		assertTrue(game.tickerText.endsWith(Game.texts[142]));

		// Player 0 stays 0 because the loop below checks only the rivals.
		int[] shops = {0, shopsOf(1), shopsOf(2)};
		Phone.passAuctionToRentMap();
		for (int player = 1; player < 3; player++) assertEquals("player " + player + " built", shops[player] + 1, shopsOf(player));
	}
}

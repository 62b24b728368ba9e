/*
 * Runs the first day of a new game and checks that the money adds up, per lot and per player. The
 * player is first given one station. Each player's cash is then taken, and the day runs from the
 * build row to the day screens 30 and 31. For every player, revenue less expenses and upkeep over
 * their lots, plus the station share, must equal the change in cash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: a day's stock, costs, fixed income, sales and profit shares add up in cash and in every slot. */
public class DayTest {
	/**
	 * Percent of cost by slot.tier: half, full, double.
	 */
	static final int[] PERCENT = {50, 100, 200};

	@Test
	public void theDaysMoneyAddsUp() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Unit station = Game.units[26];
		Phone.onEventThread(() -> station.setType(0)); // the player holds one station: a 7% share
		int[] cash = new int[3];
		for (int p = 0; p < 3; p++) cash[p] = Game.stats[p].cash;
		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(30);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(31);

		// 7% of 2500 in integer arithmetic: 2500 * 7 / 100 = 175.
		assertEquals(2500 * 7 / 100, station.share);
		assertEquals(2500 * 7 / 100, Game.stats[0].incomeD);
		int shops = 0;
		for (int p = 0; p < 3; p++) {
			int net = 0, sold = 0;
			for (Unit unit : Game.units) {
				if (!unit.active) continue;
				for (Slot slot : unit.slots) {
					if (slot.owner != p) continue;
					Product product = Game.products[slot.product];
					net += slot.revenue - slot.expenses - slot.upkeep;
					sold += slot.soldCount;
					int rents = product.rentA + product.rentB + product.rentC + product.rentD;
					// For example, level 2, tier 0 and unit upkeep 40 give 40 * 2 * 50 / 100 = 40,
					// plus twice the sum of the four rents.
					assertEquals("upkeep and rents at 09:00", unit.upkeep * slot.level * PERCENT[slot.tier] / 100 + rents * slot.level, slot.expenses);
					if (slot.isRented()) {
						shops++;
						assertEquals("stock bought at 06:00", slot.capacity * product.price, slot.upkeep);
						assertEquals(slot.soldCount * slot.unitPrice, slot.revenue);
						// The stock left is what was bought less what was sold.
						assertEquals(slot.capacity - slot.soldCount, slot.stock);
					} else {
						assertEquals("fixed income at 11:00", product.unitValue * product.batchSize * slot.level, slot.revenue);
					}
				}
			}
			// The station share (incomeD) is counted on top of the lots' net.
			assertEquals("player " + p + "'s cash", cash[p] + net + Game.stats[p].incomeD, Game.stats[p].cash);
			assertEquals("player " + p + "'s sales", sold, Game.stats[p].unitsSold);
		}
		assertTrue("the rivals' shops traded", shops >= 2 && Game.stats[1].unitsSold + Game.stats[2].unitsSold > 0);
	}
}

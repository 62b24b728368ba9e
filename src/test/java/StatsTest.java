/*
 * From a new game's first site, the select key leads past a first-time hint to the statistics
 * screen, which is painted into a recording Screen. Each of the site's seven ordered products must
 * be a shop product whose name and percentage are drawn, and the shares must add up to between 94
 * and 100. Back returns to the same site.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the left soft key in a site view lists each shop product's share of the customers. */
public class StatsTest {
	@Test
	public void statisticsListEveryShopProductsShare() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(29);
		Phone.press(Phone.SELECT);
		Phone.waitScreen(33);
		assertTrue("a first-time hint comes first", Game.texts[125].startsWith(game.lines[0]));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(37);

		Unit site = Game.currentUnit;
		Screen screen = Screen.of(game);
		int total = 0;
		for (int k = 0; k < 7; k++) {
			int product = site.productOrder[k];
			assertTrue("a shop product", product >= 2);
			// The share is column 2 of the product's demand row.
			int share = site.demand[product][2];
			assertTrue(screen.strings.contains(Game.texts[32 + product]));
			assertTrue(screen.strings.contains(share + "%"));
			total += share;
		}
		// Seven rounded shares may fall short of 100, so up to six points may be lost.
		assertTrue("shares make up the whole, less rounding: " + total, total > 93 && total <= 100);
		Phone.press(Phone.BACK);
		Phone.waitScreen(29);
		assertEquals(site, Game.currentUnit);
	}
}

/*
 * Plays a new game through Phone to check the build map and the auction that follows the build
 * row. It first walks the cursor over the map and opens the view screen of each owned site once.
 * It then draws a free site, checks the group screen and bids once, before passing or waiting for
 * the result. Each player's cash is taken before the bid, so the result can be checked against who
 * paid. Game and TycoonGame fields are read from the test thread only after Phone's waits, which
 * end once the frame that set a screen up is over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 15: browse and view every owned site; draw a free site, see its group, auction it; the winner pays. */
public class AuctionTest {
	@Test
	public void browseDrawAndAuction() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Phone.buildRow();
		Phone.nextYear();

		Set<Unit> owned = new HashSet<>(), viewed = new HashSet<>();
		// A type of -1 marks a free site, so every other site is one a player holds.
		for (Unit unit : Game.units) if (unit.getType() != -1) owned.add(unit);
		// One lap of the map: five steps right, two down, five left, four up.
		int[] walk = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.DOWN,
			Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP};
		// The lap is taken up to three times, indexed modulo its length, and the loop stops early
		// once every owned site has been viewed.
		for (int n = 0; n < 3 * walk.length && !viewed.containsAll(owned); n++) {
			Unit at = Game.units[game.slotGrid[game.selRow][game.selCol]];
			// Set.add returns false for a site already seen, so each site opens its view screen
			// (23) only once.
			if (viewed.add(at)) {
				Phone.press(Phone.FIRE);
				Phone.waitScreen(23);
				assertEquals(at, Game.currentUnit);
				Phone.press(Phone.BACK);
				Phone.waitScreen(22);
			}
			Phone.press(walk[n % walk.length]);
			// A step that lands on the build row, where selRow is -1, is followed by UP to return
			// to the sites.
			if (game.selRow == -1) Phone.press(Phone.UP);
		}
		assertEquals("every owned site can be reached and viewed", owned, viewed);

		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(25);
		Phone.waitFor("the draw to stop", () -> game.timer < 0);
		Unit drawn = Game.units[game.slotGrid[game.selRow][game.selCol]];
		assertEquals("a free site", -1, drawn.getType());
		Phone.press(Phone.FIRE);
		if (game.screen == 33) Phone.press(Phone.FIRE); // a first-time hint on works and stations
		Phone.waitScreen(26);
		assertEquals(drawn, game.unit);
		assertTrue(Screen.of(game).strings.contains(Game.texts[drawn.nameId]));
		// On the group screen, timer must equal entry 2 of the drawn site's row in Game.groups.
		assertEquals("the whole group is shown", Game.groups[drawn.group][2], game.timer);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(27);
		Phone.waitFor("the player's turn", () -> game.inputOn);
		// Cash before any bid, for the check on who paid.
		int[] cash = {Game.stats[0].cash, Game.stats[1].cash, Game.stats[2].cash};
		// The raise step is read from the first menu text; Phone.amount drops every non-digit.
		int bid = game.offerAmount, step = Phone.amount(MessageBox.texts[0]);
		Phone.press(Phone.FIRE);
		assertEquals("raise adds a step", bid + step, game.offerAmount);
		assertEquals(0, game.offerFrom);
		// After the raise the rivals bid; the auction either ends on screen 14 or returns the turn
		// on screen 27, where DOWN then FIRE passes.
		Phone.waitFor("the player's turn or the result", () -> game.screen == 14 || game.inputOn);
		if (game.screen == 27) {
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertEquals("pass leaves", -1, Game.stats[0].bidState);
		}
		Phone.waitScreen(14);
		// The won site's type is now the winner's player index.
		int winner = drawn.getType(), price = game.offerAmount;
		assertEquals(game.offerFrom, winner);
		assertEquals(price, drawn.price);
		for (int i = 0; i < 3; i++) assertEquals("only the winner pays", i == winner ? cash[i] - price : cash[i], Game.stats[i].cash);
		for (int i = 1; i < 3; i++) if (i != winner) assertTrue("rival " + i + " bid up to its limit", Game.stats[i].bid <= price);
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < MessageBox.size; i++) message.append(MessageBox.texts[i]).append(' ');
		assertTrue(message.toString(), message.toString().contains(Game.stats[winner].getLabel()));
		// Spaces are removed because some formats put spaces in amounts, as the German "€  25 T"
		// does.
		assertTrue(message.toString(), message.toString().replace(" ", "").contains(game.formatMoney(price)));
		Phone.press(Phone.FIRE);
		if (game.screen == 41) Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(28);
	}
}

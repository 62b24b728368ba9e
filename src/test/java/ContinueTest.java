/*
 * Checks that a game kept in a file-backed record store survives a restart of the MIDlet. The
 * state method folds the screen, year, selection, each player's figures and each active site's
 * lots into one string. It is taken just before exit and again after Continue, and the two strings
 * must match. The players' figures are read on the event thread, so no game frame runs while they
 * are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 17: a game left for the menu, continued after the MIDlet starts again, is as it was, and plays on. */
public class ContinueTest {
	/** What a continued game must bring back: screen, year, selection, every player's figures and totals, every site and lot. */
	static String state(TycoonGame game) {
		StringBuilder state = new StringBuilder("screen " + game.screen + " year " + Game.year + " at " + game.selRow + "," + game.selCol);
		Phone.onEventThread(() -> {
			for (PlayerStats p : Game.stats) {
				// Total is recomputed first, so both readings compare freshly computed totals.
				p.computeTotal();
				state.append(Arrays.toString(new int[] {p.ready, p.kind, p.cash, p.yearIncome, p.yearSpending, p.lossStreak, p.unitsSold,
					p.earned, p.incomeA, p.incomeF, p.strategy, p.total, p.subtotal, p.extra}));
			}
		});
		for (Unit unit : Game.units) {
			state.append("\n").append(unit.getType()).append(" ").append(unit.price);
			// Inactive sites add only their type and price.
			if (unit.active) for (Slot s : unit.slots) state.append(Arrays.toString(new int[] {s.product, s.owner, s.level, s.tier,
				s.stock, s.capacity, s.unitPrice, s.soldCount, s.expenses, s.upkeep, s.revenue}));
		}
		return state.toString();
	}

	@Test
	public void aContinuedGameIsAsItWasLeft() {
		// The file record store keeps the save across restarts of the MIDlet.
		TycoonGame game = Phone.toMainMenu("--rms", "file");
		Phone.newGame(0, 0);
		Slot shop = Phone.rent(0, 1, 1);
		Phone.nextYear();
		Phone.openShop(shop);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(44);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the lot to clear", () -> shop.product == -1 && game.alertTicks == 0 && game.busyTicks == 0);
		Phone.press(Phone.BACK);
		Phone.waitScreen(22);
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		// The game was left from the build map (22) for the main menu (6), and a continued game
		// reopens on 22, so the screen number is swapped before comparing.
		String left = state(game).replace("screen 6", "screen 22");
		Phone.exit();

		TycoonGame continued = Phone.toMainMenu("--rms", "file");
		// flags[1] enables the Continue item.
		assertTrue("continue is offered", MessageBox.flags[1]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(22);
		assertEquals(left, state(continued));
		Phone.passAuctionToRentMap();
		// The year reached by the single nextYear before the save still stands after the auction.
		assertEquals(1926, Game.year);
	}
}

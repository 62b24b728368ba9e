import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: each scenario type's goal ends the game with a win or a loss; back to the menu, the save cleared. */
public class GameEndTest {
	/** A new game of the scenario, set up by the given action, played up to its end. */
	static void play(TycoonGame game, int scenario, Runnable setUp, int winner) {
		Phone.newGame(scenario, 0);
		// Record 2 holds the save.
		assertTrue("a game in progress is saved", Phone.record(2).length > 0);
		// Run on the event thread, so no frame sees half the setup.
		Phone.onEventThread(setUp);
		Phone.buildRow();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(32);
		assertEquals(winner, game.winnerIndex);
		Screen screen = Screen.of(game);
		assertTrue(screen.strings.contains("Game over"));
		assertTrue(screen.strings.contains(winner == 0 ? "You win!" : "You lose."));
		// The portrait is 90 pixels wide and must fit within the screen width.
		assertTrue("the portrait is on the screen", screen.portraitX >= 0 && screen.portraitX + 90 <= game.screenWidth);
		assertEquals("the save is cleared", 0, Phone.record(2).length);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(6);
		assertFalse("nothing to continue", MessageBox.flags[1]);
	}

	@Test
	public void everyGoalEndsTheGame() {
		TycoonGame game = Phone.toMainMenu();
		// Rival 1's sales reach the scenario's target, scenarios[0][1].
		play(game, 0, () -> Game.stats[1].unitsSold = game.scenarios[0][1], 1);
		play(game, 4, () -> {
			for (int i = 1; i < 3; i++) {
				Game.stats[i].cash = -100000; // both rivals end their fifth year in debt
				Game.stats[i].lossStreak = 4;
			}
		}, 0);
		play(game, 2, () -> {
			// The year before the 30-year limit, so the coming year end judges the goal.
			Game.year = 1925 + 30 - 1;
			Game.stats[0].cash = 100000;
		}, 0);
		play(game, 3, () -> {
			Game.year = 1925 + 30 - 1;
			Game.stats[2].cash = 100000;
		}, 2);
	}
}

/*
 * Shows a Form over the canvas to pause the game, then sets the canvas back to resume it. On the
 * language menu, before loading, hiding only stops the frame loop. During play, hiding opens the
 * pause menu (7), and its Continue item, the BACK key and its Main menu item are each checked.
 * Both helpers switch the display on the event thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 18: hiding the game (another screen takes the display) pauses it; it resumes where it was. */
public class PauseTest {
	static void hide(TycoonGame game) {
		Phone.onEventThread(() -> Display.getDisplay(Game.midlet).setCurrent(new Form("Incoming call")));
	}

	static void show(TycoonGame game) {
		Phone.onEventThread(() -> Display.getDisplay(Game.midlet).setCurrent(game.gameCanvas));
		// show returns only once the canvas has left its paused state.
		Phone.waitFor("the game to show again", () -> !game.gameCanvas.paused);
	}

	@Test
	public void hidingPausesAndResumeReturnsToTheSameScreen() {
		TycoonGame game = Phone.start();
		Phone.waitScreen(5);
		hide(game);
		Phone.waitFor("the frame loop to stop", () -> game.gameCanvas.paused);
		assertEquals("before loading there is no pause menu", 5, game.screen);
		show(game);
		Phone.chooseLanguage(0);
		Phone.skipToMainMenu();
		Phone.newGame(0, 0);
		Phone.press(Phone.RIGHT);
		// Selection and cash are taken after one move, to be compared after resuming.
		int row = game.selRow, col = game.selCol, cash = Game.stats[0].cash;

		hide(game);
		Phone.waitScreen(7);
		assertEquals("Paused", MessageBox.current);
		assertArrayEquals(new String[] {"Continue", "Main menu"}, java.util.Arrays.copyOf(MessageBox.texts, MessageBox.size));
		show(game);
		// Showing the game again leaves the pause menu up until the player chooses.
		assertEquals("the pause menu waits for the player", 7, game.screen);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(28);
		assertEquals(row, game.selRow);
		assertEquals(col, game.selCol);
		assertEquals(cash, Game.stats[0].cash);

		hide(game);
		Phone.waitScreen(7);
		show(game);
		// BACK resumes play just as Continue does.
		Phone.press(Phone.BACK);
		Phone.waitScreen(28);
		hide(game);
		Phone.waitScreen(7);
		show(game);
		// DOWN moves to Main menu, which leads back to screen 6.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(6);
	}
}

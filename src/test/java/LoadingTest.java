import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the logo passes after its time, the note on a key, the loading bar fills, then the main menu. */
public class LoadingTest {
	@Test
	public void logoNoteAndLoadingLeadToTheMainMenu() {
		TycoonGame game = Phone.start();
		Phone.chooseLanguage(0);
		// At frame 50, half the logo's time, it must still be on the logo screen (47).
		Phone.waitFor("half the logo's time", () -> game.frameCount >= 50);
		assertEquals(47, game.screen);
		Phone.waitScreen(46);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(4);
		Phone.waitScreen(6);
		// Loading ends with loadIndex at 7 and every image present.
		assertEquals(7, game.loadIndex);
		assertTrue(game.loaded);
		assertNotNull(game.imageB);
		for (int i = 0; i < 4; i++) assertNotNull(game.images[i]);
		assertEquals(Game.texts[48], MessageBox.current);
		// Continue is listed even without a save, only disabled.
		assertArrayEquals(new String[] {"New game", "Continue game", "Options", "Help", "Exit"},
			java.util.Arrays.copyOf(MessageBox.texts, MessageBox.size));
	}
}

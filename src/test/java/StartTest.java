import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet starts, the intro slides across and the language menu follows. */
public class StartTest {
	@Test
	public void introGivesWayToTheLanguageMenu() {
		TycoonGame game = Phone.start();
		// Screen 1 is still showing before the intro ends.
		assertEquals(1, game.screen);
		Phone.waitScreen(5);
		// Exactly the language names, in the same order.
		assertArrayEquals(Game.languageNames, java.util.Arrays.copyOf(MessageBox.texts, MessageBox.size));
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: each help topic shows its own text, which scrolls; back returns to the help menu, then the main menu. */
public class HelpTest {
	@Test
	public void eachTopicShowsAndScrollsItsText() {
		TycoonGame game = Phone.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(8);
		for (int topic = 0; topic < 3; topic++) {
			// The highlight returns to the first topic after back, so each pass steps down again.
			for (int n = 0; n < topic; n++) Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			Phone.waitScreen(11 + topic);
			// lines[0] is the first wrapped line of the topic's text.
			assertTrue(Game.texts[110 + topic].startsWith(game.lines[0]));
			// More than 7 lines, or there is nothing to scroll.
			assertTrue("long enough to scroll", game.lineCount > 7);
			Phone.hold(Phone.DOWN, "the text to scroll down", () -> game.listScroll >= 30);
			Phone.hold(Phone.UP, "the text to scroll back", () -> game.listScroll <= 0);
			Phone.press(Phone.BACK);
			Phone.waitScreen(8);
		}
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		assertEquals(Game.texts[48], MessageBox.current);
	}
}

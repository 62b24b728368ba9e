/*
 * Checks the quit prompt on the main menu: "no" returns to the menu (6), and "yes" shows the
 * goodbye screen and ends the MIDlet with nothing running afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 7: "no" returns to the main menu; "yes" shows the goodbye screen and ends the MIDlet cleanly. */
public class ExitTest {
	@Test
	public void noReturnsAndYesEndsTheMidlet() {
		TycoonGame game = Phone.toMainMenu();
		// With no save, Continue is skipped, so three DOWN presses move the highlight through rows
		// 2, 3 and 4 and reach Exit.
		for (int n = 0; n < 3; n++) Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(2);
		assertEquals("Quit the game?", MessageBox.current);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(6);

		Phone.exit();
		assertEquals("the goodbye screen waited its time", 60, game.frameCount);
		Thread events = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("event-thread")).findFirst().get();
		// Waiting for the event thread to go idle lets any late queued work run before crash is
		// checked.
		Phone.waitFor("the emulator's event thread to go idle", () -> events.getState() == Thread.State.WAITING || !events.isAlive());
		assertNull("nothing ran on after the MIDlet ended", Phone.crash);
		// An unchanged frame count shows that no frame ran after the end.
		assertEquals(60, game.frameCount);
	}
}

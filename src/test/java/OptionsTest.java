/*
 * Toggles sound and hints in the options menu of a MIDlet started with a file record store. It
 * reads record 1 directly to check what was stored. It then restarts the MIDlet to see both
 * settings loaded again.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 5: sound and hints toggle, their labels change, and both come back after a restart. */
public class OptionsTest {
	static void openOptions() {
		Phone.toMainMenu("--rms", "file");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(9);
	}

	@Test
	public void togglesAreStoredInThePrefsRecord() throws Exception {
		openOptions();
		assertEquals("Sound: on", MessageBox.texts[0]);
		assertEquals("Hints: on", MessageBox.texts[1]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the sound label", () -> MessageBox.texts[0].equals("Sound: off"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the hints label", () -> MessageBox.texts[1].equals("Hints: off"));
		// The highlight stays on the hints row after its toggle.
		assertEquals("the highlight stays on the toggled item", 1, MessageBox.depth);

		DataInputStream prefs = new DataInputStream(new ByteArrayInputStream(Phone.record(1)));
		// Record 1 holds a UTF version string, then the sound flag, then the hints flag.
		assertEquals("1.0.0", prefs.readUTF());
		assertEquals(false, prefs.readBoolean());
		assertEquals(false, prefs.readBoolean());

		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		Phone.exit();
		Game.firstRun = true; // as a new VM would start
		openOptions();
		assertEquals("Sound: off", MessageBox.texts[0]);
		assertEquals("Hints: off", MessageBox.texts[1]);
	}
}

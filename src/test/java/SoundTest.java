import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 19: sounds go through SoundPlayer to MMAPI players; with sound off none is made. This machine
 * has no sound device, so a player that cannot start must not stop the game.
 */
public class SoundTest {
	@Test
	public void soundsMakePlayersOnlyWhileSoundIsOn() {
		Phone.toMainMenu();
		SoundPlayer sound = Game.soundPlayer;
		// At least one, since further sounds may already have been loaded.
		assertTrue("the title tune was loaded and played", sound.loadCount >= 1 && sound.playCount >= 1);
		int loads = sound.loadCount;
		Phone.newGame(0, 0);
		assertTrue("the confirm and back sounds got players", sound.loadCount > loads);

		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// Two DOWNs then FIRE open screen 9, where FIRE turns sound off.
		Phone.press(Phone.FIRE);
		Phone.waitScreen(9);
		Phone.press(Phone.FIRE);
		Phone.waitFor("sound off", () -> !sound.soundOn);
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		// Counted again after sound is off, so only the second game's calls are compared.
		loads = sound.loadCount;
		int plays = sound.playCount;
		Phone.newGame(0, 0);
		assertTrue("sounds are still asked for", sound.playCount > plays);
		// Plays still rise while loads stay the same.
		assertEquals("but no player is made", loads, sound.loadCount);
	}
}

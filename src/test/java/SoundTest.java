import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 19: sounds go through SoundPlayer to MMAPI players; with sound off none is made. This machine
 * has no sound device, so a player that cannot start must not stop the game.
 */
public class SoundTest {
	static void toConfirmSound() {
		Phone.press(Phone.FIRE);
		Phone.waitScreen(15);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(17);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(10);
	}

	@Test
	public void soundsMakePlayersOnlyWhileSoundIsOn() {
		TycoonGame game = Phone.start();
		Phone.chooseLanguage(0);
		Phone.skipToMainMenu();
		SoundPlayer sound = Game.soundPlayer;
		assertTrue("the title tune was loaded and played", sound.loadCount >= 1 && sound.playCount >= 1);

		toConfirmSound();
		int loads = sound.loadCount, plays = sound.playCount;
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		assertEquals(plays + 1, sound.playCount);
		assertTrue("the confirm sound got a player", sound.loadCount > loads);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(38);
		Phone.waitScreen(39);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(28);
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(9);
		Phone.press(Phone.FIRE);
		Phone.waitFor("sound off", () -> !sound.soundOn);
		Phone.press(Phone.BACK);
		Phone.waitScreen(6);

		loads = sound.loadCount;
		plays = sound.playCount;
		toConfirmSound();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(33);
		assertTrue("sounds are still asked for", sound.playCount > plays);
		assertEquals("but no player is made", loads, sound.loadCount);
	}
}

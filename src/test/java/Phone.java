import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts MonoTyc in MicroEmulator, headless and in this JVM, and plays it as a player does: through
 * the canvas's keyPressed and keyReleased, called on the emulator's event thread.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

	/** Starts the MIDlet from the built JAD; extra emulator arguments, such as "--rms", "file", go first. */
	static TycoonGame start(String... options) {
		GameScreen.game = null;
		String[] args = {"--usesystemclassloader", "--propertiesjad", "target/MonoTyc.jad", "MonoTyc"};
		String[] all = new String[options.length + args.length];
		System.arraycopy(options, 0, all, 0, options.length);
		System.arraycopy(args, 0, all, options.length, args.length);
		Headless.main(all);
		waitFor("the MIDlet to start", () -> GameScreen.game != null);
		return game();
	}

	/** From the language menu: picks language i and waits for its logo screen. */
	static void chooseLanguage(int i) {
		waitScreen(5);
		for (int n = 0; n < i; n++) press(DOWN);
		press(FIRE);
		waitScreen(47);
	}

	/** From the logo screen: skips the logo and the note, and waits for the main menu. */
	static void skipToMainMenu() {
		press(FIRE);
		waitScreen(46);
		press(FIRE);
		waitScreen(6);
	}

	/** From the main menu: Exit, then yes, and waits until the MIDlet has ended. */
	static void exit() {
		TycoonGame game = game();
		for (int n = 0; n < 3; n++) press(DOWN);
		press(FIRE);
		waitScreen(2);
		press(FIRE);
		waitScreen(3);
		waitFor("the MIDlet to end", () -> game.gameCanvas.thread == null);
	}

	static TycoonGame game() {
		return (TycoonGame) GameScreen.game;
	}

	/** Presses and releases a key, and waits until the game has taken it (the back key acts at once). */
	static void press(int key) {
		int bit = key == BACK ? 0 : 1 << new int[] {2, 3, 0, 1, 4, 5}[-key - 1];
		CountDownLatch pressed = new CountDownLatch(1);
		GameCanvas canvas = game().gameCanvas;
		Display.getDisplay(Game.midlet).callSerially(() -> {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
			pressed.countDown();
		});
		try {
			if (!pressed.await(10, TimeUnit.SECONDS)) fail("the emulator took no key");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitFor("key " + key + " to be taken", () -> (Game.keyState & bit) == 0);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " (screen " + game().screen + ")");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitScreen(int screen) {
		waitFor("screen " + screen, () -> game().screen == screen);
	}
}

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MonoTyc in MicroEmulator, headless and in this JVM, and plays it as a player does: through
 * the keys that the emulator hands to the canvas.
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

	static TycoonGame game() {
		return (TycoonGame) GameScreen.game;
	}

	static void press(int key) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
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

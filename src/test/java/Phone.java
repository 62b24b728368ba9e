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
	/**
	 * Key codes passed as they are to keyPressed; press maps them to bits of Game.keyState.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

	/** An exception that escaped from the game's code into one of the emulator's threads; it fails the next wait. */
	static volatile Throwable crash;

	static {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// Only traces through the game's default-package classes (no dot in the name) are
			// recorded. The emulator's own exceptions are just printed.
			for (StackTraceElement frame : e.getStackTrace()) if (frame.getClassName().indexOf('.') < 0) crash = e; // the game's classes
			e.printStackTrace();
		});
		try {
			// A record store of this JVM's own: "--rms file" keeps it across restarts of the MIDlet.
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("monotyc").toString());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the MIDlet from the built JAD; extra emulator arguments, such as "--rms", "file", go first. */
	static TycoonGame start(String... options) {
		// Cleared, so the wait below sees the new MIDlet and not the last one.
		GameScreen.game = null;
		String[] args = {"--usesystemclassloader", "--propertiesjad", "target/MonoTyc.jad", "MonoTyc"};
		String[] all = new String[options.length + args.length];
		System.arraycopy(options, 0, all, 0, options.length);
		System.arraycopy(args, 0, all, options.length, args.length);
		Headless.main(all);
		waitFor("the MIDlet to start", () -> GameScreen.game != null);
		return game();
	}

	/** Starts the MIDlet, picks English, and waits for the main menu. */
	static TycoonGame toMainMenu(String... options) {
		TycoonGame game = start(options);
		chooseLanguage(0);
		skipToMainMenu();
		return game;
	}

	/** From the build map: views the shop's site, turns to the shop and opens its menu. */
	static void openShop(Slot shop) {
		TycoonGame game = game();
		press(FIRE);
		waitScreen(23);
		while (game.selectedSlot != shop) press(LEFT);
		press(FIRE);
		waitScreen(35);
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

	/** From the main menu: a new game of the given scenario and character, up to the rent map. */
	static void newGame(int scenario, int character) {
		press(FIRE);
		waitScreen(15);
		for (int n = 0; n < scenario; n++) press(DOWN);
		press(FIRE);
		waitScreen(17);
		for (int n = 0; n < character; n++) press(DOWN);
		press(FIRE);
		waitScreen(10);
		press(FIRE);
		waitScreen(33);
		press(FIRE);
		waitScreen(38);
		waitScreen(39);
		press(FIRE);
		waitScreen(33);
		press(FIRE);
		waitScreen(28);
	}

	/**
	 * From the rent map: on the selected site's first empty lot (turning left), rents the shop at the
	 * given rows of the product, size and quality menus; returns the lot, at the prompt before the day.
	 */
	static Slot rent(int product, int size, int quality) {
		TycoonGame game = game();
		press(FIRE);
		waitScreen(29);
		while (game.selectedSlot.product != -1) press(LEFT);
		Slot lot = game.selectedSlot;
		press(FIRE);
		waitScreen(18);
		for (int n = 0; n < product; n++) press(DOWN);
		press(FIRE);
		waitScreen(20);
		for (int n = 0; n < size; n++) press(DOWN);
		press(FIRE);
		waitScreen(21);
		for (int n = 0; n < quality; n++) press(DOWN);
		press(FIRE);
		waitScreen(43);
		press(FIRE);
		waitScreen(33);
		return lot;
	}

	/** From the build or the rent map: down to the build row, and fire, up to the prompt that follows. */
	static void buildRow() {
		TycoonGame game = game();
		while (game.selRow != -1) press(DOWN);
		press(FIRE);
		waitScreen(33);
	}

	/** From the build map: the build row, the site draw, and an auction the player passes, up to the rent map. */
	static void passAuctionToRentMap() {
		TycoonGame game = game();
		buildRow();
		press(FIRE);
		waitScreen(25);
		waitFor("the draw to stop", () -> game.timer < 0);
		press(FIRE);
		if (game.screen == 33) press(FIRE); // a first-time hint on works and stations
		waitScreen(26);
		press(FIRE);
		waitScreen(27);
		waitFor("the player's turn", () -> game.inputOn);
		// Down and fire passes.
		press(DOWN);
		press(FIRE);
		waitFor("the auction's result", () -> game.screen == 14);
		press(FIRE);
		if (game.screen == 41) press(FIRE);
		waitScreen(33);
		press(FIRE);
		waitScreen(28);
	}

	/** From the prompt before the day: runs the day, the year end and the ranking, up to the build map. */
	static void nextYear() {
		press(FIRE);
		waitScreen(30);
		waitScreen(31);
		press(FIRE);
		waitScreen(40);
		press(FIRE);
		waitScreen(33);
		press(FIRE);
		waitScreen(22);
	}

	/** From the main menu: Exit, then yes, and waits until the MIDlet has ended. */
	static void exit() {
		TycoonGame game = game();
		while (MessageBox.depth < MessageBox.size - 1) press(DOWN);
		press(FIRE);
		waitScreen(2);
		press(FIRE);
		waitScreen(3);
		javax.microedition.midlet.MIDlet midlet = Game.midlet;
		// Ended only when the frame thread is gone and the emulator has dropped the MIDlet's
		// context.
		waitFor("the MIDlet to end", () -> game.gameCanvas.thread == null && org.microemu.MIDletBridge.getMIDletContext(midlet) == null);
	}

	/** Record id of the game's record store, read on the event thread so that no write of the game's is half done. */
	static byte[] record(int id) {
		byte[][] data = new byte[1][];
		onEventThread(() -> {
			try {
				javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("MonoTyc", false);
				// getRecord returns null for a record with no data, so an empty record reads as an
				// empty array.
				data[0] = store.getRecordSize(id) == 0 ? new byte[0] : store.getRecord(id);
				store.closeRecordStore();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return data[0];
	}

	/** The amount in a price the game shows, such as "Cost: £30". */
	static int amount(String shown) {
		// Every non-digit is dropped: "Cost: £30" gives 30, but "£25K" gives 25.
		return Integer.parseInt(shown.replaceAll("[^0-9]", ""));
	}

	static TycoonGame game() {
		return (TycoonGame) GameScreen.game;
	}

	/**
	 * Presses a key, holds it until the game has taken it or for a few frames, releases it, and
	 * waits until it is taken (the back key acts at once).
	 */
	static void press(int key) {
		// UP, DOWN, LEFT, RIGHT, FIRE and SELECT map to bits 2, 3, 0, 1, 4 and 5; FIRE (-5) gives
		// 1 << 4 = 16. BACK gets no bit, so both waits pass at once.
		int bit = key == BACK ? 0 : 1 << new int[] {2, 3, 0, 1, 4, 5}[-key - 1];
		GameCanvas canvas = game().gameCanvas;
		onEventThread(() -> canvas.keyPressed(key));
		// Held up to 200 ms, so a frame can see the key before it is released.
		long end = System.currentTimeMillis() + 200;
		while ((Game.keyState & bit) != 0 && System.currentTimeMillis() < end) sleep(10);
		onEventThread(() -> canvas.keyReleased(key));
		// The game clears the bit when it takes the key.
		waitFor("key " + key + " to be taken", () -> (Game.keyState & bit) == 0);
		onEventThread(() -> { }); // and the frame that took it is over
	}

	/** Holds a key down until the condition holds, then releases it. */
	static void hold(int key, String what, BooleanSupplier until) {
		GameCanvas canvas = game().gameCanvas;
		onEventThread(() -> canvas.keyPressed(key));
		waitFor(what, until);
		onEventThread(() -> canvas.keyReleased(key));
	}

	/** Runs on the emulator's event thread, as the emulator calls the canvas, and waits for it. */
	static void onEventThread(Runnable action) {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues behind pending events, so the action runs between frames. The latch
		// makes the caller wait for it.
		Display.getDisplay(Game.midlet).callSerially(() -> {
			action.run();
			done.countDown();
		});
		try {
			// After 10 seconds the event thread is taken to be stuck.
			if (!done.await(10, TimeUnit.SECONDS)) fail("the emulator's event thread is stuck");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// 30 seconds per wait; a recorded crash ends the wait at the next poll.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (crash != null) throw new AssertionError("the game crashed", crash);
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " (screen " + game().screen + ")");
			sleep(10);
		}
	}

	/** Waits for the screen, and for the frame that set it up to end. */
	static void waitScreen(int screen) {
		waitFor("screen " + screen, () -> game().screen == screen);
		// An empty task: once it has run, the frame that set the screen has finished.
		onEventThread(() -> { });
	}
}

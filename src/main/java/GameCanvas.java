/*
 * Full-screen canvas that builds the GameScreen, runs its frame loop and turns key events into
 * Game.keyState bits. Each run() call updates, paints and queues itself again with callSerially,
 * aiming at one frame per 50 ms. A key press sets a direction bit and clears its opposite, while
 * releases clear bits only on some screens.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class GameCanvas
	extends FullCanvas
	implements Runnable {
	Thread thread;
		private final GameScreen game;
	boolean paused;
	long lastFrameTime;
	int[][] keyCodes;
	public Font boldFont;
	public Font plainFont;
	public Font titleFont;

	public GameCanvas  (MIDlet paramMIDlet)
	{
		paused = false;
		// Each row lists the keys for down, up, left, right and fire, in the order keyPressed
		// reads them. On the number pad '8' is down and '2' is up; in the left-handed row they are
		// '3' and '1'.
		keyCodes = new int[][] {
				{'8', '2', '4', '6', '5'}, // number keys
				{'3', '1', '2', '*', '#'}, // left-handed
				};
		titleFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		plainFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		game = new GameScreen (paramMIDlet, this);
		thread = new Thread(this);
		thread.start();
		Display display = Display.getDisplay(paramMIDlet);
		display.setCurrent(this);
	}

	public final void hideNotify()
	{
		// Frame updates stop only while the game is not loaded; pause() runs either way.
		if(!game.loaded) paused = true;
		game.pause();
	}

	public final void showNotify()
	{
		paused = false;
	}

	/**
	 * Runs one frame per call and reschedules itself through callSerially at the end instead of
	 * looping, so frames run on the event thread between paints and key events. Clearing thread
	 * on exit ends the loop.
	 */
	public final void run  () {
		long time, elapsed;
		time = System.currentTimeMillis();
		if(!paused)
		{
			// After the regular update, up to 11 more run while screen 30 has waitTicks 0. The
			// test is repeated each time, so the burst ends as soon as either value changes.
			game.update();
			// extra updates while on screen 30 in phase 0
			for(int cnt = 0; cnt < 11; cnt++) 
				 if(game.screen == 30 && game.waitTicks == 0) 
						 game.update();

			repaint();
			serviceRepaints();

		}
		if((elapsed = System.currentTimeMillis()) - lastFrameTime >= 1000L)
		{
			lastFrameTime = elapsed;
		}
		// A frame that took 20 ms waits 30 ms; a frame taking 50 ms or more does not wait.
		if((elapsed = elapsed - time) < 50L) {
			try
			{
				synchronized(this)
				{
					wait(50L - elapsed);
				}
			}
			catch (Exception exception)
			{}
		}
		try
		{
			Thread.yield();
		}
		catch(Exception exception1) {}

		if (thread != null) Display.getDisplay(Game.midlet).callSerially(this);
	}

	final int[] getKeyCodes() {
		if(game.leftHanded) return keyCodes[1];
		return keyCodes[0];
	}

	protected final void keyPressed(int keyCode) {
		int[] keyCodes = getKeyCodes();
		if (keyCode == -6)Game.keyState |= 32;
		if (keyCode == -7) {
			Game.keyState |= 64;
			// Besides setting bit 64, the right soft key calls handleInput at once.
			game.handleInput();
		}

		// -5 is ~4, so with up held (4), pressing down leaves only 8.
		if (keyCode == -2 | keyCode == keyCodes[0]) {
			Game.keyState &= -5; // UP off
			Game.keyState |= 8;  // DOWN on
		}
		if (keyCode == -1 | keyCode == keyCodes[1]) {
			Game.keyState &= -9; // DOWN off
			Game.keyState |= 4;  // UP on
		}
		if (keyCode == -3 | keyCode == keyCodes[2]) {
			Game.keyState &= -3; // RIGHT off
			Game.keyState |= 1;  // LEFT on
		}

		if (keyCode == -4 | keyCode == keyCodes[3]) {
			Game.keyState &= -2; // LEFT off
			Game.keyState |= 2;  // RIGHT on
		}
		if (keyCode == -5 | keyCode == keyCodes[4])Game.keyState |= 16;
	}

	public final void keyReleased(int keyCode) {

		int keyCodes[] = getKeyCodes();

		if (game.screen == 11 |
				game.screen == 12 |
				game.screen == 13 |  
				game.screen == 33)
		{
			if( keyCode == -2  | keyCode == keyCodes[0])
			{
				Game.keyState &= -9;
			}
			if( keyCode == -1 | keyCode == keyCodes[1])
			{
				Game.keyState &= -5;
			}

			if( keyCode == -3  | keyCode == keyCodes[2])
			{
				Game.keyState &= -2;
			}
			if( keyCode == -4 | keyCode == keyCodes[3])
			{
				Game.keyState &= -3;
			}
			if( keyCode == -5 | keyCode == keyCodes[4])
			{
				Game.keyState &= -17;
			}

		}   
	}

	public final void paint(Graphics graphics)
	{
		if (this.game != null) {
			this.game.paint(graphics);
		}
	}


}

/*
 * MIDlet entry point; the first startApp builds the canvas, later calls reuse it.
 */
import javax.microedition.midlet.MIDlet;

public class MonoTyc extends MIDlet
{
	public GameCanvas canvas;

	public final void startApp() {
		if(canvas == null)canvas = new GameCanvas(this);
	}
	public final void pauseApp() { }
	public final void destroyApp(boolean paramBoolean) { }
}

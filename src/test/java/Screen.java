import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Graphics that keep what one paint of the game shows: its strings, how many stars it draws, and where its portrait is. */
final class Screen extends Graphics {
	final List<String> strings = new ArrayList<>();
	int stars;
	int portraitX = -1;
	private Font font = Font.getDefaultFont();
	private int clipX, clipY, clipW, clipH;

	/** Paints the game's current screen, on the emulator's event thread. */
	static Screen of(TycoonGame game) {
		Screen screen = new Screen();
		// Paints on the event thread so the state does not change during the paint.
		Phone.onEventThread(() -> ((GameScreen) game).paint(screen));
		return screen;
	}

	/**
	 * Strings are kept in drawing order, duplicates included.
	 */
	public void drawString(String text, int x, int y, int anchor) {
		strings.add(text);
	}

	/** A star is the 15 by 15 frame at (18, 160) of the first sheet. */
	public void drawImage(Image image, int x, int y, int anchor) {
		// A frame is drawn by clipping to it and shifting the sheet, so this relies on setClip
		// coming just before each drawImage.
		if (clipW == 15 && clipH == 15 && clipX - x == 18 && clipY - y == 160) stars++;
		// Only the last portrait drawn is kept; -1 means none was drawn.
		if (clipW == 90 && clipH == 69) portraitX = clipX; // a portrait is a 90 by 69 frame
	}

	public void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Ignored, so only setClip decides which frame is detected.
	 */
	public void clipRect(int x, int y, int width, int height) { }

	public void setColor(int rgb) { }

	public void setColor(int red, int green, int blue) { }

	public void fillRect(int x, int y, int width, int height) { }

	public void drawRect(int x, int y, int width, int height) { }

	public void drawLine(int x1, int y1, int x2, int y2) { }
}

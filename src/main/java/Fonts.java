import javax.microedition.lcdui.Font;

/**
 * The fonts GameScreen draws with; GameCanvas makes the same three for TycoonGame.
 */
final class Fonts {
	/**
	 * ticker asks for exactly what primary does, so the two draw alike.
	 */
	static final Font primary = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static final Font secondary = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font ticker = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
}

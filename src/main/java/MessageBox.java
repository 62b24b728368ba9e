/**
 * Static text box holding up to eight list entries, each with an id and a selectable flag. Its
 * cursor sits at row depth + offset, where depth is the row within the view and offset is the
 * scroll. showText clears the list, entries are pushed after it, and scrollUp and scrollDown move
 * only onto selectable rows. saveState and restoreState snapshot the text, entries and flags, but
 * not size, cursor or timeout.
 */
final class MessageBox {
	public static int depth;
	public static int size;
	public static String current;
	public static final String[] texts = new String[8];
	public static final int[] itemIds = new int[8];
	public static final boolean[] flags = new boolean[8];
	public static String savedCurrent;
	public static final String[] savedTexts = new String[8];
	public static final int[] savedValues = new int[8];
	public static final boolean[] savedFlags = new boolean[8];
	public static int offset, timeout;

	public static final void saveState() {
		savedCurrent = current;
		for (int i = 0; i < 8; i++) {
			savedTexts[i] = texts[i];
			savedValues[i] = itemIds[i];
			savedFlags[i] = flags[i];
		}
	}

	public static final void restoreState() {
		current = savedCurrent;
		for (int i = 0; i < 8; i++) {
			texts[i] = savedTexts[i];
			itemIds[i] = savedValues[i];
			flags[i] = savedFlags[i];
		}
	}

	/**
	 * Entries must be added after this call, because it empties the list and resets the cursor.
	 */
	public static final void showText(String t) {
		current = t;
		size = 0;
		depth = 0;
		offset = 0;
	}

	public static final void showTextById(int id) {showText(Game.texts[id]);}

	public static final void showTextTimed(String t, int t2) {
		timeout = t2;
		showText(t);
	}

	public static final void pushText(String t, int idx, boolean selectable) {
		// A non-selectable first entry moves the cursor down to row 1, past that entry. Entries
		// beyond the eighth are dropped.
		if (size == 0 && !selectable) depth++;
		if (size < 8) {
			texts[size] = t;
			flags[size] = selectable;
			itemIds[size++] = idx;
		}
	}

	public static final void addText(String t, int value) {pushText(t, value, true);}

	public static final void addTextById(int id, int value) {pushText(Game.texts[id], value, true);}

	public static final void addTextById(int id, int idx, boolean selectable) {pushText(Game.texts[id], idx, selectable);}

	/**
	 * Recurses until it lands on a selectable entry; if none lies above, the cursor stays where it
	 * was.
	 */
	public static final void scrollUp() {
		final int d = depth, o = offset;
		if (depth > 0) depth--;
		else if (offset > 0) offset--;
		if (depth + offset < d + o && !flags[depth + offset]) scrollUp();
		if (!flags[depth + offset]) { depth = d; offset = o; }
	}

	public static final void scrollDown() {
		final int d = depth, o = offset;
		// The else belongs to the inner if: depth grows up to 6 while entries remain below, and
		// after that offset scrolls. With 8 entries, depth 6 and offset 0, the next step gives
		// offset 1, which is entry 7.
		if (depth < 7 && depth + offset < size) if (depth < 6 && depth < size - 1) depth++;
		else if (depth + offset < size - 1) offset++;
		// Skips non-selectable rows the same way; if none lies below, the cursor stays where it was.
		if (depth + offset > d + o && !flags[depth + offset]) scrollDown();
		if (!flags[depth + offset]) { depth = d; offset = o; }
	}
}

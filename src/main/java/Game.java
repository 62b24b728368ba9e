import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game {
	boolean running;

	int frame;
	Unit unit;
	String title;
	static String[] texts = new String[210];

	/**
	 * These four arrays are indexed together by language, so each needs the same order and length
	 * of six.
	 */
	public static String[] languageNames = {"ENGLISH", "FRANÇAIS", "ITALIANO", "DEUTSCH", "ESPAÑOL", "US ENGLISH"},
		selectLabels = {"Select", "Sélect.", "Selez.", "Wählen", "Selec.", "Select"}, exitLabels = {"Exit", "Quitt.", "Esci", "Beenden", "Salir", "Exit"}, langFiles = {"en_utf.txt", "fr_utf.txt", "it_utf.txt", "de_utf.txt", "es_utf.txt", "us_utf.txt"};
	GameCanvas gameCanvas;
	static SoundPlayer soundPlayer;
	int menuCursor, lastItem;
	static MIDlet midlet;
	static boolean musicOn, fullScreen, vibrate, paused, firstRun = true;
	static int lastMenu, selectedLevel, turn, lastIndex = -1, sceneTime;
	{
		menuCursor = 0;
		lastItem = 0;
	}
	int cursorX, cursorY, scrollX, scrollY;
	boolean dirty;
	int moveCount;
	int pendingAction;
	static final Product[] cells = new Product[9];
	int animFrame;
	public int score;
	int lives;
	public int coins;
	int hover;
	static boolean gameOver = false;
	static final PlayerStats[] stats = new PlayerStats[3];
	final int[] scores = new int[3];
	final int[][] presets = {{0, 2000}, {0, 5000}, {2, 30}, {3, 30}, {1, 0}};
	int selectedCard;
	static Unit currentUnit;
	PlayerStats currentStats;
	int dealer;
	Slot slot;
	int pickIndex;
	static int scrollPos;
	/**
	 * Each row is a permutation of the four directions 0..3.
	 */
	static final int[][] directions = {{2, 1, 3, 0}, {3, 2, 0, 1}, {0, 3, 1, 2}, {1, 0, 2, 3}};
	static final Unit[] units = new Unit[30];
	static int menuState;
	public static short frameCounter;
	short wobble;
	int popupTimer;
	static final short[] tileMap = new short[256];
	int tileX, tileY;
	boolean redraw;
	Image imageA, imageB;
	final Image[] images = new Image[4];
	int fadeLevel, fadeStep;
	final int[][] rankTable = new int[5][6];

	boolean bannerShown = false;

	static final int[][] palette = {
		{9198113, 5908480, 0, 0, 0, 0, 0, 0},
		{2194341, 18803, 0, 0, 0, 0, 0, 0},
		{12927611, 9638036, 0, 0, 0, 0, 0, 0},
		{12946465, 9656832, 0, 0, 0, 0, 0, 0},
		{15675689, 12386304, 0, 0, 0, 0, 0, 0},
		{16248609, 12958976, 0, 0, 0, 0, 0, 0},
		{3242810, 18696, 0, 0, 0, 0, 0, 0},
		{1659548, 8298, 0, 0, 0, 0, 0, 0},
		{8947848, 8947848, 0, 0, 0, 0, 0, 0},
		{8947848, 8947848, 0, 0, 0, 0, 0, 0}
	};

	public int screen = 0;
	int introCount;
	int slotWidth, slotHeight, menuTop, menuLeft;
	int chosenSide;
	int dealSteps, dealTotal;
	public static int keyState;
	static int lastKey;
	int pageSize = 20, pageIndex = 0;
	final int[][] cornerOffsets = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
	final int[] bounceFrames = {0, 1, 2, 1};
	static final int[][] board = new int[20][8];
	final short[] pulseFrames = {0, 1, 2, 3, 4, 3, 2, 1};
	/**
	 * -1 marks a missing neighbour; other entries are indices 0..3 into the same four-cell set.
	 */
	final short[][] neighbourTable = {{-1, 3, -1, 2}, {0, -1, 2, -1}, {-1, 1, -1, 0}, {1, -1, 3, -1}};
	/**
	 * First index picks one of two layouts, second the edge 0..3; values are x,y pixel positions
	 * and may be negative or off screen.
	 */
	final short[][][] edgePositions = {{{87, 4}, {194, 58}, {87, 112}, {-20, 58}}, {{87, -24}, {249, 58}, {87, 139}, {-75, 58}}};
	final short[][][] edgeSteps = {{{2, -1}, {2, 1}, {-2, 1}, {-2, -1}}, {{-2, -1}, {2, -1}, {2, 1}, {-2, 1}}};
	final short[][] edgeOrder = {{3, 0, 1, 2}, {2, 3, 0, 1}};
	final short[][] setupOptions = {{10, 0, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 1, 0, 1}, {10, 0, 0, 0, 1, 0, 1}};
	static final boolean[][] unlocked = {{false, false, true, true}, {false, true, true, false}};
	final short[][] moveModifiers = {{30, 0, -30}, {30, 30, -30}, {0, 30, 0}, {-30, 30, 30}, {-30, 0, 30}};
	/**
	 * Each row holds 16 percentage adjustments that fall mostly by steps of 5 as the index rises.
	 */
	final short[][] priceScale = {{15, 10, 5, 0, -5, -10, -15, -20, -25, -30, -35, -40, -45, -50, -55, -70},
		{35, 30, 25, 20, 15, 10, 5, 0, -5, -10, -15, -20, -25, -30, -35, -50},
		{45, 40, 35, 30, 25, 20, 15, 10, 5, 0, -5, -10, -15, -20, -15, -25}};
	/**
	 * Thirty-two entries of five shorts each.
	 */
	final short[][] history = new short[32][5];
	final short[] levelSteps = {1, 2, 3};
	final boolean[] markers = new boolean[10];
	int stepCount;
	public boolean leftHanded = false;

	static {
		// The Random is created and discarded, so this block has no lasting effect.
		new Random();
	}
}

/*
 * Shared game state: static tables, language strings and per-session fields that other classes
 * read and write directly, with no methods of its own. Static fields such as keyState, midlet,
 * units, stats and texts are reached as Game.x from the canvas, message box and stats code.
 * Instance fields hold screen, cursor, prompt and animation state.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game {
	boolean hurryBids;

	int frame;
	Unit unit;
	String title;
	/**
	 * Localized strings looked up by id; for example, player 0's label is texts[102]. There are
	 * 210 slots, so ids run 0..209.
	 */
	static String[] texts = new String[210];

	/**
	 * Parallel arrays indexed by language, six entries each: index 2 gives ITALIANO, the labels
	 * Selez. and Esci, and the file it_utf.txt.
	 */
	public static String[] languageNames = {"ENGLISH", "FRANÇAIS", "ITALIANO", "DEUTSCH", "ESPAÑOL", "US ENGLISH"},
		selectLabels = {"Select", "Sélect.", "Selez.", "Wählen", "Selec.", "Select"}, exitLabels = {"Exit", "Quitt.", "Esci", "Beenden", "Salir", "Exit"}, langFiles = {"en_utf.txt", "fr_utf.txt", "it_utf.txt", "de_utf.txt", "es_utf.txt", "us_utf.txt"};
	GameCanvas gameCanvas;
	static SoundPlayer soundPlayer;
	int menuCursor, busyTicks;
	static MIDlet midlet;
	static boolean menuShown, savedMenuShown, savedInputOn, offerFresh, firstRun = true;
	static int clock, checkCount, startCash, lastIndex = -1, year;
	{
		menuCursor = 0;
		busyTicks = 0;
	}
	int selCol, selRow, gridX, gridY;
	boolean inputOn;
	int facing;
	int holdTicks;
	/**
	 * Nine products, matching the nine demand rows and nine productOrder entries that each Unit
	 * holds.
	 */
	static final Product[] products = new Product[9];
	int repeatPhase;
	public int scrollUpBlink;
	int scrollDownBlink;
	public int highlightOwner;
	int frameCount;
	static boolean hasSave = false;
	/**
	 * One entry per player, indexed by PlayerStats.id.
	 */
	static final PlayerStats[] stats = new PlayerStats[3];
	final int[] ranking = new int[3];
	final int[][] scenarios = {{0, 2000}, {0, 5000}, {2, 30}, {3, 30}, {1, 0}};
	int scenarioIndex;
	static Unit currentUnit;
	PlayerStats currentStats;
	int winnerIndex;
	Slot selectedSlot;
	int activePlayer;
	static int offerFrom;
	/**
	 * Each row is a permutation of 0..3.
	 */
	static final int[][] directions = {{2, 1, 3, 0}, {3, 2, 0, 1}, {0, 3, 1, 2}, {1, 0, 2, 3}};
	/**
	 * Thirty units; PlayerStats.computeTotal reads every entry, so all of them must be non-null
	 * before it runs.
	 */
	static final Unit[] units = new Unit[30];
	static int pendingProduct;
	public static int promptOption;
	short listScroll;
	int alertTicks;
	static final short[] waveTable = new short[256];
	int centerX, centerY;
	boolean promptRequired;
	Image imageA, imageB;
	final Image[] images = new Image[4];
	int screenWidth, screenHeight;
	final int[][] slotGrid = new int[5][6];

	boolean pendingReturn = false;

	static final int[][] groups = {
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
	int rightX;
	int nextState, promptState, promptReturnState, savedScreen;
	int loadIndex;
	int offerAmount, offerDelay;
	/**
	 * Input bits set by GameCanvas: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 for key code -6 and
	 * 64 for key code -7.
	 */
	public static int keyState;
	static int difficulty;
	int pendingTier, pendingQuantity;
	final int[][] slotOffsets = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
	final int[] wiggleTable = {0, 1, 2, 1};
	static final int[][] board = new int[20][8];
	/**
	 * A counter taken modulo 8 walks this ping-pong sequence: 0 up to 4, then back down to 1.
	 */
	final short[] flowFrames = {0, 1, 2, 3, 4, 3, 2, 1};
	final short[][] pipeFrames = {{-1, 3, -1, 2}, {0, -1, 2, -1}, {-1, 1, -1, 0}, {1, -1, 3, -1}};
	final short[][][] boundTable = {{{87, 4}, {194, 58}, {87, 112}, {-20, 58}}, {{87, -24}, {249, 58}, {87, 139}, {-75, 58}}};
	final short[][][] stepTable = {{{2, -1}, {2, 1}, {-2, 1}, {-2, -1}}, {{-2, -1}, {2, -1}, {2, 1}, {-2, 1}}};
	final short[][] highlightFrames = {{3, 0, 1, 2}, {2, 3, 0, 1}};
	final short[][] vehicles = {{10, 0, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 1, 0, 1}, {10, 0, 0, 0, 1, 0, 1}};
	static final boolean[][] walkable = {{false, false, true, true}, {false, true, true, false}};
	final short[][] bidTable = {{30, 0, -30}, {30, 30, -30}, {0, 30, 0}, {-30, 30, 30}, {-30, 0, 30}};
	final short[][] saleTable = {{15, 10, 5, 0, -5, -10, -15, -20, -25, -30, -35, -40, -45, -50, -55, -70},
		{35, 30, 25, 20, 15, 10, 5, 0, -5, -10, -15, -20, -25, -30, -35, -50},
		{45, 40, 35, 30, 25, 20, 15, 10, 5, 0, -5, -10, -15, -20, -15, -25}};
	final short[][] effects = new short[32][5];
	final short[] featuredUnits = {1, 2, 3};
	final boolean[] allowedType = new boolean[10];
	int messageIcon;
	public boolean leftHanded = false;
}

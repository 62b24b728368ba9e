/*
 * Runs a business simulation as a state machine on the screen field. setState enters a screen and
 * builds its menu or text, update moves the current screen forward once per tick by consuming bits
 * of keyState, and handleMenuItem acts on the MessageBox entry under the cursor. Thirty units on a
 * 6 by 5 grid each hold four slots; in screen 30 the clock runs in 5-minute steps, restocking,
 * charging costs, paying income and selling at set times, and every cash change goes through
 * transferMoney. Players with ready 2 bid through calcBid and handleOffer and change prices and
 * buildings when the year turns. All randomness comes from one static seed through nextRandom,
 * which is saved with the game. The RecordStore keeps preferences in record 1 and the game in
 * record 2, written by serializeGame and read back by readGame in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TycoonGame extends Game
{
    /**
     * Screen 30 sets this to 1 when the clock wraps back to 240; the next tick counts it to zero,
     * which ends the day through processTurnEnd and the win check.
     */
    int waitTicks;
    MessageBox messageBox;
    /**
     * The slot's price when screen 36 is entered. Flag 64 puts it back, and a confirm compares
     * against it to decide whether inDebt is cleared.
     */
    private int savedAmount;
    /**
     * Product a slot of player 0 switches to when its phase 5 ends in updateSlots. There is a
     * single field, so it holds only the most recent beginConstruction request.
     */
    private int pendingType;
    /**
     * Set by resolveDeal when an auction closes and cleared when the resulting message on screen
     * 14 is dismissed.
     */
    boolean dealDone = false;
    /**
     * Becomes true only after loadStep has loaded every resource; until then pause and resumeGame
     * do nothing.
     */
    boolean loaded = false;
    /**
     * Each of the three hint flags lets its hint show once per run, and only while firstRun is
     * set.
     */
    private boolean firstHintPending = true;
    private boolean secondHintPending = true;
    private boolean thirdHintPending = true;
    String platform;
    /**
     * Shared generator state for every nextRandom call. It is written into the save, so a loaded
     * game continues the same random sequence.
     */
    private static long seed;
    int language;
    /**
     * Row is picked by currentUnit.stars and column by nextRandom(10) when a mover respawns. There
     * are five rows, so the star rating must be 0 to 4.
     */
    private final byte[][] dropChances = {{0, 0, 0, 0, 0, 0, 1, 1, 1, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 3, 3},
            {0, 1, 1, 2, 2, 2, 3, 3, 3, 4}, {0, 1, 2, 2, 2, 2, 3, 3, 4, 4}, {0, 1, 2, 2, 2, 3, 3, 4, 4, 4}};
    /**
     * Percent applied by applyPercent, indexed by slot tier 0 to 2. For example, tier 0 halves
     * 1000 to 500 and tier 2 doubles it to 2000.
     */
    private final int[] ratePercents = {50, 100, 200};
    /**
     * Indexed by slot level and equal to the index, so the multiplier is the level itself. Levels
     * above 6 fall outside the table.
     */
    private final int[] multipliers = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Up to eight unit indices that findBuildSite picks from; candidateCount says how many are
     * filled.
     */
    private final int[] candidates = {0, 0, 0, 0, 0, 0, 0, 0};
    private int candidateCount;
    /**
     * pickLevel draws one of these 16 offsets at random: 0 with 7 chances, +2 and -2 with 4 each,
     * and +4 with 1.
     */
    private final int[] levelOffsets = {0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, -2, -2, -2, -2, 4};
    /**
     * Two intro images loaded by loadImages and set back to null once the scroll on screen 1 has
     * run off the left edge.
     */
    static final Image[] introFrames = new Image[2];
    int introX;
    long introStartTime;
    /**
     * lineCount and lines hold the output of wrapText, which other screens then page through or
     * copy into the MessageBox.
     */
    int lineCount;
    final String[] lines = new String[64];
    /**
     * The ticker fields are set together by setTicker. tickerWidth adds a full screen width to the
     * text width, so scrolling can carry the text fully off screen.
     */
    String tickerText;
    int tickerIndex;
    private int tickerWidth;
    int tickerTicks;
    int tickerShift;
    int tickerCharWidth;
    /**
     * Used as a countdown in screens 25 and 38 and as the entry count in collectOwnedSlots, so
     * those uses must not overlap.
     */
    int timer;
    /**
     * Filled by collectOwnedSlots with the indices of the units that share a group with unit.
     */
    final int[] slotList = {0, 0, 0, 0};
    int maxTurnover = 0;
    /**
     * rotateFacing sets these for 6 ticks, update counts flashTicks down, and arrowState reads
     * both to light the arrow for the last turn direction.
     */
    private int flashTicks;
    private int flashDirection;
    // pairs of (from screen, to screen) that trigger a save
    private final int[][] autoSaveTriggers = {{39, 28}, {28, 30}, {31, 22}, {22, 25}, {27, 28}};

    /**
     * Sets up in a fixed order. Screen metrics and the sound player come first, then preferences,
     * a header-only save check, the random seed, the players, the board rows and the data file,
     * and finally screen 1.
     */
    public TycoonGame(MIDlet dlet, GameCanvas canvas) {
        // Substrings of the platform property switch leftHanded and lowVolume on for particular
        // handsets.
        platform = System.getProperty("microedition.platform");
        if (platform.indexOf("3650") != -1) {
            leftHanded = true;
        }
        gameCanvas = canvas;
        messageBox = new MessageBox();
        soundPlayer = new SoundPlayer();
        if (platform.indexOf("7610") != -1 || platform.indexOf("6620") != -1) {
            soundPlayer.lowVolume = true;
        }
        // The MIDlet version becomes title, which both saves and preferences store as their first
        // field. A record written under any other version is not read.
        title = dlet.getAppProperty("MIDlet-Version");
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        centerX = screenWidth / 2;
        rightX = screenWidth - 1;
        centerY = screenHeight / 2;
        midlet = dlet;
        // Preferences are loaded and then written straight back, so record 1 exists and carries
        // the current title before saveGame adds record 2.
        loadPrefs();
        savePrefs();
        // With true, loadGame only checks the save header to set hasSave; no game state is read
        // yet.
        loadGame(true);
        setSeed(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            stats[i] = new PlayerStats(i);
        }
        // Each of the 20 board rows gets random values: index 2 and 3 hold a current and next
        // value in 0 to 3, index 6 chooses whether the next is one up or one down, and index 4
        // counts toward the limit in index 5 (50 to 99). For example, index 2 = 3 with index 6 = 1
        // gives index 3 = 4 & 3 = 0.
        for (int i = 0; i < 20; i++) {
            int[] row = board[i];
            row[0] = nextRandom(6);
            row[1] = nextRandom(3);
            row[2] = nextRandom(4);
            row[6] = nextRandom(2);
            row[7] = nextRandom(2);
            if (row[6] > 0) {
                row[3] = row[2] + 1;
            } else {
                row[3] = row[2] - 1;
            }
            row[3] &= 3;
            row[5] = 50 + nextRandom(50);
            // The counter starts below half its limit, so rows do not all step on the same tick.
            row[4] = nextRandom(row[5] / 2);
        }
        // Reading the data file replaces every Unit and Product, so it must come before any screen
        // touches units.
        loadData();
        setState(1);
    }

    /**
     * Returns null when the resource cannot be read. loadStep then leaves loadIndex where it is
     * and tries the same image again on the next tick.
     */
    private Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A zero seed would stay zero under the multiplication in nextRandom, so it is replaced by a
     * fixed nonzero value.
     */
    private static void setSeed(final long newSeed) {
        seed = ((newSeed != 0L) ? newSeed : 1234567L);
    }

    private static long getSeed() {
        return seed;
    }

    /**
     * Multiplicative congruential step: the seed is multiplied by 1389796 and reduced modulo
     * 2147483647 by subtracting quotient times modulus. The result is the seed modulo n, so n must
     * be positive. For example, seed 1 becomes 1389796, and with n = 6 the result is 4. A seed up
     * to about 2^41, such as a millisecond clock, times the multiplier still fits in a long.
     */
    public static final int nextRandom(final int n) {
        seed *= 1389796L;
        final long quotient = seed / 2147483647L;
        seed -= quotient * 2147483647L;
        return (int) Math.abs(seed) % n;
    }

    /**
     * Result lies in low to high minus 1, so high must exceed low. For example, randomRange(1, 4)
     * gives 1, 2 or 3.
     */
    private static int randomRange(int low, int high) {
        return low + nextRandom(high - low);
    }

    /**
     * Records the menu, input and screen so resumeGame can restore them. The check for screen 7
     * keeps a second pause from overwriting savedScreen with the pause screen itself.
     */
    public final void pause() {
        if (!loaded) {
            return;
        }
        if (screen == 7) {
            return;
        }
        soundPlayer.pauseOrResume(true);
        savedMenuShown = menuShown;
        savedInputOn = inputOn;
        savedScreen = screen;
        setState(7); // paused
        pendingReturn = true;
    }

    /**
     * Runs only when no slot animation (busyTicks) or alert (alertTicks) is active. The pause
     * screen resumes, screen 5 quits, and otherwise a pending nextState is followed.
     */
    public final void handleInput() {
        if (busyTicks <= 0 && alertTicks <= 0) {
            if (screen == 7) {
                resumeGame();
                return;
            }
            if (screen == 5) {
                gameCanvas.thread = null;
                midlet.notifyDestroyed();
                return;
            }
            // Leaving screens 22 or 28 for the main menu saves first, so the game can be continued
            // later.
            if (nextState == 6 && (screen == 22 || screen == 28)) {
                saveGame();
            }
            if (nextState > 0) {
                if (!isMenuState() && nextState != 6) {
                    soundPlayer.playSound2(1);
                }
                // Menu screens do not switch at once: holdTicks = -1 starts the countdown in
                // update, which calls setState(nextState) when it reaches -10, nine ticks later.
                if (isMenuState()) {
                    holdTicks = -1;
                } else {
                    setState(nextState);
                }
                clearFlag(64);
            }
        }
    }

    /**
     * Screens 1, 4, 27 and 30 are restored by assigning screen directly, so their loading index,
     * intro scroll, auction or clock keep going. Any other screen is entered again through
     * setState, which rebuilds its menu.
     */
    private void resumeGame() {
        if (!loaded) {
            return;
        }
        MessageBox.restoreState();
        if (pendingReturn) {
            switch (savedScreen) {
                case 1:
                case 4:
                case 27:
                case 30:
                    screen = savedScreen;
                    break;
                default:
                    setState(savedScreen);
                    break;
            }
            pendingReturn = false;
            menuShown = savedMenuShown;
            inputOn = savedInputOn;
            soundPlayer.pauseOrResume(false);
        }
    }

    /**
     * Calls maybeAutoSave with the old and new screen before anything changes, then clears keys,
     * menu, input, nextState and scroll. Every case returns except 32 and 40, which break to the
     * ranking code after the switch.
     */
    public final void setState(int what) {
        maybeAutoSave(screen, what);
        screen = what;
        keyState = 0;
        menuShown = false;
        inputOn = false;
        nextState = 0;
        listScroll = 0;
        switch (screen) {
            // Screen 1 starts the intro scroll; update moves it to screen 5 when the images have
            // passed.
            case 1:
                loadImages();
                return;
            case 2:
                soundPlayer.stopAllSounds();
                nextState = 6;
                repeatPhase = 0;
                lastIndex = 4;
                // Items 41 and 42 lead in handleMenuItem to the exit screen 3 and to the main
                // menu.
                MessageBox.showTextById(128);
                MessageBox.addTextById(129, 41);
                MessageBox.addTextById(130, 42);
                return;
            case 4:
                // The loading screen shows text 114 while update calls loadStep once per tick from
                // loadIndex 0.
                wrapText(gameCanvas.plainFont, texts[114], screenWidth - 2);
                loadIndex = 0;
                return;
            case 5:
                // Every language entry carries id 6; handleMenuItem takes the list position as the
                // language index.
                MessageBox.showText("");
                for (int i = 0; i < languageNames.length; i++) {
                    MessageBox.addText(languageNames[i], 6);
                }
                return;
            case 6:
                // Reloading the header refreshes hasSave, so the entry with id 15 is enabled only
                // while a save with the current title exists.
                loadGame(true);
                holdTicks = 0;
                lastIndex = -1;
                MessageBox.showTextById(48);
                MessageBox.addTextById(52, 7);
                MessageBox.addTextById(53, 15, hasSave);
                MessageBox.addTextById(47, 3);
                MessageBox.addTextById(54, 4);
                MessageBox.addTextById(1, 5);
                soundPlayer.playSound2(4);
                return;
            case 7: // paused
                // MessageBox state is saved here and restored by resumeGame, so the paused menu
                // does not replace the underlying one for good.
                MessageBox.saveState();
                MessageBox.showTextTimed(texts[50], 64);
                MessageBox.addTextById(51, 1);
                MessageBox.addTextById(48, 2);
                return;
            case 8:
                nextState = 6;
                lastIndex = 3;
                MessageBox.showTextById(58);
                MessageBox.addTextById(59, 17);
                MessageBox.addTextById(60, 18);
                MessageBox.addTextById(61, 19);
                return;
            case 9:
                nextState = 6;
                lastIndex = 2;
                MessageBox.showTextTimed(texts[47], 64);
                MessageBox.addTextById(soundPlayer.soundOn ? 56 : 57, 16);
                // The label adds text 104 when firstRun is set and text 103 when it is not.
                MessageBox.addText(texts[105] + " " + texts[103 + (firstRun ? 1 : 0)], 20);
                return;
            case 10:
                nextState = 17;
                // Shows the text for the selected scenario; leaving goes to screen 17.
                wrapText(gameCanvas.boldFont, texts[167 + scenarioIndex], screenWidth - 8);
                return;
            case 11:
            case 12:
            case 13:
                scrollUpBlink = 0;
                scrollDownBlink = 0;
                nextState = 8;
                promptRequired = false;
                // Screens 11 to 13 map to difficulty 0 to 2, and screen 12 gives 3 instead of 1
                // when leftHanded is set; the shown text is 110 plus difficulty.
                switch (screen) {
                    case 11:
                        difficulty = 0;
                        break;
                    case 12:
                        difficulty = 1;
                        if (leftHanded) {
                            difficulty = 3;
                        }
                        break;
                    case 13:
                        difficulty = 2;
                        break;
                    default:
                        break;
                }
                wrapText(gameCanvas.boldFont, texts[110 + difficulty], screenWidth - 8);
                return;
            case 14:
            case 33:
                return;
            case 15:
                soundPlayer.stopSound(4);
                nextState = 6;
                MessageBox.showTextById(70);
                // Item ids are 21 plus the scenario index, and handleMenuItem handles ids 21 to
                // 30, so at most ten scenarios can be chosen. The label depends on type n[0] and
                // target n[1].
                for (int i = 0; i < scenarios.length; i++) {
                    int[] n = scenarios[i];
                    String txt;
                    switch (n[0]) {
                        case 0:
                            txt = texts[71] + " " + String.valueOf(n[1]);
                            break;
                        case 1:
                            txt = texts[55];
                            break;
                        case 2:
                            txt = texts[73] + " " + String.valueOf(n[1]) + " " + texts[77];
                            break;
                        case 3:
                            txt = texts[72] + " " + String.valueOf(n[1]) + " " + texts[77];
                            break;
                        default:
                            txt = "Undefined Scenario Type=" + String.valueOf(n[0]);
                            break;
                    }
                    MessageBox.addText(txt, 21 + i);
                }
                return;
            case 17:
                nextState = 15;
                repeatPhase = 1;
                lastIndex = -1;
                MessageBox.showTextById(69);
                // Six choices with ids 31 to 36; handleMenuItem stores the chosen position as
                // stats[0].kind.
                for (int j = 0; j < 6; j++) {
                    MessageBox.addTextById(41 + j, 31 + j);
                }
                return;
            case 18:
            case 19:
                if (screen == 18) {
                    nextState = 29;
                } else {
                    nextState = 35;
                }
                MessageBox.showTextById(199);
                // Products 0 and 1 are never offered, since j starts at 2. Screen 19 also leaves
                // out the product already in selectedSlot.
                for (int j = 2; j < 9; j++) {
                    if (screen == 19) {
                        if (j != selectedSlot.product) {
                            MessageBox.addText(texts[32 + j], 1000 + j);
                        }
                    } else {
                        MessageBox.addText(texts[32 + j], 1000 + j);
                    }
                }
                menuShown = true;
                inputOn = true;
                return;
            case 20:
                nextState = 18;
                MessageBox.showTextById(74);
                // The three entries all carry id 11 and read texts 117, 119 and 121.
                // handleMenuItem derives the quantity from their position instead: 2, 4 or 6.
                for (int i = 2; i <= 6; i += 2) {
                    MessageBox.addTextById(115 + i, 11);
                }
                menuShown = true;
                inputOn = true;
                return;
            case 21:
                nextState = 20;
                MessageBox.showTextById(75);
                // Ids 12 to 14 become pendingTier 0 to 2 in handleMenuItem.
                for (int i = 0; i < 3; i++) {
                    MessageBox.addTextById(62 + i, 12 + i);
                }
                menuShown = true;
                inputOn = true;
                return;
            case 22:
                nextState = 6;
                findEmptySite(false);
                setTicker(texts[142]);
                return;
            case 23:
                nextState = 22;
                setTicker(texts[143]);
                currentUnit = units[slotGrid[selRow][selCol]];
                // A step of 4 leaves facing unchanged modulo 4 and sets no flash, but it still
                // points selectedSlot at the facing slot and runs the movers 50 times.
                rotateFacing(4);
                return;
            case 25:
                // The random cursor on screen 25 runs while timer counts down from 40.
                timer = 40;
                return;
            case 26:
                frame = slotGrid[selRow][selCol];
                unit = units[frame];
                if (thirdHintPending && firstRun && unit.group == 9) {
                    thirdHintPending = false;
                    showPrompt(26, texts[127], false, 0);
                    return;
                }
                if (secondHintPending && firstRun && unit.group == 8) {
                    secondHintPending = false;
                    showPrompt(26, texts[126], false, 0);
                    return;
                }
                return;
            case 27: {
                // The opening offer is the unit price rounded down to the step size; for example,
                // price 1234 has step 100 and opens at 1200.
                hurryBids = false;
                offerAmount = unit.price;
                offerFresh = true;
                int step = stepSize(offerAmount);
                offerAmount = offerAmount / step * step;
                // Each player with ready 2 computes a limit. Any limit above the opening makes
                // that player the opening bidder through setOffer, so the last such player in
                // index order holds the offer.
                for (int i = 0; i < 3; i++) {
                    stats[i].bidState = 0;
                    if (stats[i].ready == 2) {
                        calcBid(stats[i], unit);
                        if (stats[i].bid > offerAmount) {
                            activePlayer = i;
                            setOffer(offerAmount);
                        }
                    }
                }
                // Starting from -1, advanceTurn moves to player 0 first, or on to the next player
                // who is active and has not withdrawn.
                activePlayer = -1;
                advanceTurn();
                return;
            }
            case 28:
                nextState = 6;
                findEmptySite(true);
                setTicker(texts[144]);
                return;
            case 29:
                currentUnit = units[slotGrid[selRow][selCol]];
                setTicker(texts[145]);
                rotateFacing(4);
                nextState = 28;
                return;
            case 30:
                // computeStats must run before clearSlotStats, because profit is taken from the
                // revenue, expenses and upkeep that clearSlotStats then zeroes.
                clock = 240;
                computeStats();
                resetPlayers();
                clearSlotStats();
                return;
            case 31:
                // Moving back and then forward runs the skip rules in moveCursor. For a type-1
                // scenario, 0 goes to 4 and then wraps to 0, which is skipped, so the cursor ends
                // on 1.
                menuCursor = 0;
                moveCursor(-1);
                moveCursor(1);
                return;
            case 32:
                // The game has ended, so an empty record 2 is written and the finished game cannot
                // be continued.
                clearSave();
                if (winnerIndex == 0) {
                    soundPlayer.playSound2(5);
                    break;
                }
                soundPlayer.playSound2(6);
                break;
            case 35:
                // The slot menu appears only for a rented slot of player 0 on a built-on unit,
                // with ids 38 (price), 9 (change) and 10 (demolish). A slot holding product 0
                // shows text 176, adding 177 when nobody holds the whole group.
                if (currentUnit.active) {
                    if (selectedSlot.product != -1) {
                        if (selectedSlot.owner == 0 && currentUnit.active && selectedSlot.isRented()) {
                            MessageBox.showText("");
                            MessageBox.addTextById(66, 38, selectedSlot.isRented());
                            MessageBox.addTextById(67, 9, true);
                            MessageBox.addTextById(68, 10, true);
                            menuShown = true;
                            inputOn = true;
                        } else if (selectedSlot.product == 0) {
                            if (groups[currentUnit.group][3] == -1) {
                                wrapText(gameCanvas.boldFont, texts[176] + " " + texts[177], screenWidth - 4);
                            } else {
                                wrapText(gameCanvas.boldFont, texts[176], screenWidth - 4);
                            }
                        }
                    }
                    nextState = 23;
                    return;
                }
                return;
            case 36:
                savedAmount = selectedSlot.unitPrice;
                return;
            case 37:
                if (firstHintPending && firstRun) {
                    firstHintPending = false;
                    showPrompt(37, texts[125], false, 0);
                    return;
                }
                return;
            case 38:
                wrapText(gameCanvas.boldFont, texts[164], screenWidth - 4);
                timer = 40;
                return;
            case 39: {
                // The drawn unit goes to player 0 together with its occupied slots. Then
                // featuredUnits[owner] is set to the highest-indexed unit of each owner.
                Unit target = units[slotGrid[selRow][selCol]];
                target.setType(0);
                for (int i = 0; i < 4; i++) {
                    if (target.slots[i].product != -1) {
                        target.slots[i].owner = 0;
                    }
                }
                for (short i = 0; i < 30; i++) {
                    if (units[i].getType() != -1) {
                        featuredUnits[units[i].getType()] = i;
                    }
                }
                return;
            }
            case 40:
                break;
            case 41:
                if (unit.getType() == 0) {
                    wrapText(gameCanvas.boldFont, unit.getName() + " " + texts[173], screenWidth - 4);
                } else {
                    wrapText(gameCanvas.boldFont, unit.getName() + " " + texts[174], screenWidth - 4);
                }
                // Column 3 of groups equals 0 when player 0 holds the whole group.
                if (groups[unit.group][3] == 0) {
                    soundPlayer.playSound2(2);
                    return;
                }
                return;
            case 42:
                showPrompt(28, texts[140], true, 4);
                return;
            case 43:
            case 44:
            case 45:
                return;
            case 46:
                wrapText(gameCanvas.boldFont, texts[209], screenWidth - 4);
                // Screens 46 and 47 each wait 100 frames or a confirm, counted from this reset.
                frameCount = 0;
                return;
            case 47:
                frameCount = 0;
                return;
            default:
                return;
        }
        // rank the players by the current scenario's goal, highest first
        for (int i = 0; i < 3; i++) {
            ranking[i] = i;
            PlayerStats player = stats[i];
            player.computeTotal();
            int[] scenario = scenarios[scenarioIndex];
            if (player.ready == 0) {
                player.sortKey = 0;
            } else {
                switch (scenario[0]) {
                    case 0:
                        player.sortKey = player.unitsSold;
                        break;
                    case 1:
                    case 3:
                        player.sortKey = player.cash;
                        break;
                    case 2:
                        player.sortKey = player.total;
                        break;
                    default:
                        break;
                }
            }
        }
        // Exchange sort into descending order, swapping only on strictly lower keys. For example,
        // keys 5, 9, 7 for players 0, 1, 2 give the order 1, 2, 0.
        for (int i = 0; i < 2; i++) {
            for (int j = i + 1; j < 3; j++) {
                if (stats[ranking[i]].sortKey < stats[ranking[j]].sortKey) {
                    int swap = ranking[i];
                    ranking[i] = ranking[j];
                    ranking[j] = swap;
                }
            }
        }
        // A sound plays when player 0 is ranked first.
        if (ranking[0] == 0) {
            soundPlayer.playSound2(2);
            return;
        }
    }

    /**
     * Key bits used here are 1, 2, 4, 8, 16, 32 and 64. A combined mask such as 48 is true when
     * either of its bits is set.
     */
    private static boolean hasFlag(final int targetField) {
        if ((keyState & targetField) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the state before clearing, so a press is handled once. consumeFlag(48, true) clears
     * both bit 16 and bit 32.
     */
    private static boolean consumeFlag(final int targetField, final boolean remove) {
        final boolean hasFlag = hasFlag(targetField);
        if (remove) {
            clearFlag(targetField);
        }
        return hasFlag;
    }

    private static void clearFlag(final int targetField) {
        keyState &= ~targetField;
    }

    /**
     * Loads one resource per tick so the loading screen can redraw between them. A failed image
     * leaves loadIndex unchanged and is retried on the next call.
     */
    private void loadStep() {
        switch (loadIndex) {
            case 0:
                imageA = loadImage("/loads60.png");
                if (imageA != null) {
                    loadIndex++;
                    return;
                }
                break;
            case 1:
                imageB = loadImage("/allbuild.png");
                if (imageB != null) {
                    loadIndex++;
                    return;
                }
                break;
            case 2:
                soundPlayer.stopAndReset();
                loadIndex++;
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                // Steps 3 to 6 load the images numbered 0 to 3 into images[0] to images[3].
                images[loadIndex - 3] = loadImage("/s0" + String.valueOf(loadIndex - 3) + ".png");
                if (images[loadIndex - 3] != null) {
                    loadIndex++;
                    return;
                }
                break;
            default:
                // loaded becomes true only after the main menu is set up, so pause and resume
                // ignore everything before this point.
                setState(6);
                loaded = true;
                break;
        }
    }

    /**
     * Called once per tick. flashTicks counts down on every screen before the screen-specific
     * handling.
     */
    public final void update() {
        if (flashTicks > 0) {
            flashTicks--;
        }
        switch (screen) {
            case 0:
                return;
            case 1:
                if (introFrames[0] != null) {
                    // The intro moves one pixel per 16 ms. For example, with a width of 176 it
                    // reaches x = 0 after 2816 ms and leaves the screen after 5632 ms.
                    introX = screenWidth - (int) (System.currentTimeMillis() - introStartTime >> 4);
                    if (introX < -screenWidth) {
                        introFrames[0] = null;
                        introFrames[1] = null;
                        setState(5);
                        return;
                    }
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            case 17:
                // holdTicks is 0 when idle. A selection sets it to 1 and it counts up to 16 before
                // the item under the cursor is handled, so the choice acts 15 ticks later. A
                // negative value counts down to -10 and then follows nextState.
                if (holdTicks == 0) {
                    if (consumeFlag(4, true)) {
                        MessageBox.scrollUp();
                    }
                    if (consumeFlag(8, true)) {
                        MessageBox.scrollDown();
                    }
                    if (consumeFlag(48, true)) {
                        if (!isMenuState()) {
                            soundPlayer.playSound2(0);
                        }
                        holdTicks = 1;
                        return;
                    }
                    break;
                }
                if (holdTicks > 0) {
                    holdTicks++;
                    if (holdTicks >= 16) {
                        holdTicks = 0;
                        repeatPhase = 0;
                        handleMenuItem(MessageBox.depth + MessageBox.offset);
                        return;
                    }
                    break;
                }
                holdTicks--;
                if (holdTicks <= -10) {
                    holdTicks = 0;
                    repeatPhase = 0;
                    setState(nextState);
                }
                break;
            case 3:
                // Screen 3 shows for 60 frames and then closes the MIDlet.
                if (frameCount >= 60) {
                    gameCanvas.thread = null;
                    midlet.notifyDestroyed();
                    return;
                }
                break;
            case 4:
                loadStep();
                return;
            case 10:
                // Confirming on screen 10 starts a new game and goes on to the starting-gift draw.
                // Without a confirm, control falls through into the scrolling code below.
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    showPrompt(38, texts[163], true, 0);
                    newGame();
                    return;
                }
            case 11:
            case 12:
            case 13:
            case 33:
                // Dismissing a prompt returns to promptState. Returning to 28 first lets the ready
                // 2 players build.
                if (screen == 33 && consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    if (promptState == 28) {
                        updateAIBuilders();
                    }
                    setState(promptState);
                    clearFlag(64);
                }
                if (hasFlag(4) && listScroll > 0) {
                    listScroll -= 2;
                    if (scrollUpBlink == 0) {
                        scrollUpBlink = 10;
                    }
                }
                // Scroll moves by 2 and stops past (lineCount - 6) * 15 - 2. For example, 10 lines
                // allow scrolling up to 60.
                if (hasFlag(8) && listScroll <= (lineCount - 6) * 15 - 2) {
                    listScroll += 2;
                    if (scrollDownBlink == 0) {
                        scrollDownBlink = 10;
                    }
                }
                if (holdTicks < 0) {
                    holdTicks--;
                    if (holdTicks <= -10) {
                        holdTicks = 0;
                        repeatPhase = 0;
                        setState(nextState);
                        return;
                    }
                }
                break;
            case 14:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    dealDone = false;
                    // A dismissed message that returns to 28 goes through the prompt for text 140
                    // instead of entering 28 directly.
                    if (promptState == 28) {
                        showPrompt(28, texts[140], true, 4);
                        return;
                    }
                    setState(promptState);
                    return;
                }
                break;
            case 35:
                // Screen 35 reads menu keys only when it has built a menu; otherwise it falls into
                // the shared menu handling.
                if (!menuShown) {
                    return;
                }
            case 18:
            case 19:
            case 20:
            case 21:
                if (consumeFlag(4, true)) {
                    MessageBox.scrollUp();
                }
                if (consumeFlag(8, true)) {
                    MessageBox.scrollDown();
                }
                if (consumeFlag(16, true)) {
                    if (!isMenuState()) {
                        soundPlayer.playSound2(0);
                    }
                    handleMenuItem(MessageBox.depth + MessageBox.offset);
                    return;
                }
                break;
            case 22:
                if (consumeFlag(16, true)) {
                    soundPlayer.playSound2(0);
                    // selRow -1 is the entry below the grid. It leads to the auction draw while
                    // any unit has no owner, and otherwise to the building phase.
                    if (selRow == -1) {
                        if (countUnowned() > 0) {
                            showPrompt(25, texts[138], true, 3);
                        } else {
                            showPrompt(28, texts[140], true, 4);
                        }
                    } else {
                        setState(23);
                    }
                }
                // Bit 4 moves to a lower row, bit 8 to a higher row, bit 1 to a lower column and
                // bit 2 to a higher column.
                if (consumeFlag(4, true)) {
                    moveSelection(0, true);
                }
                if (consumeFlag(8, true)) {
                    moveSelection(1, true);
                }
                if (consumeFlag(1, true)) {
                    moveSelection(2, true);
                }
                if (consumeFlag(2, true)) {
                    moveSelection(3, true);
                    return;
                }
                break;
            case 23:
                // The town view animates every tick, but keys are read only once busyTicks and
                // alertTicks are zero; updateSlots keeps busyTicks at 20 while any slot is still
                // changing.
                updateVehicles();
                updateMovers();
                updateSlots();
                updateEffects();
                if (busyTicks == 0 && alertTicks == 0) {
                    soundPlayer.stopAllSounds();
                    if (currentUnit.active) {
                        if (consumeFlag(16, true)) {
                            soundPlayer.playSound2(0);
                            if (currentUnit.slots[facing].product != -1 || !currentUnit.active) {
                                setState(35);
                            }
                        }
                        if (consumeFlag(1, true)) {
                            rotateFacing(1);
                        }
                        if (consumeFlag(2, true)) {
                            rotateFacing(-1);
                        }
                        // Only the owner of the unit can open screen 37 from here;
                        // promptReturnState records where to go back.
                        if (consumeFlag(32, true) && currentUnit.getType() == 0) {
                            setState(37);
                            promptReturnState = 23;
                            return;
                        }
                    }
                    break;
                }
                if (busyTicks > 0) {
                    busyTicks--;
                }
                if (alertTicks > 0) {
                    alertTicks--;
                    return;
                }
                break;
            case 25:
                // Every even tick while timer is 0 or more, the cursor jumps to a random unit
                // without an owner. Screen 22 only enters this draw while countUnowned is above
                // zero, so a match exists.
                timer--;
                if (timer >= 0) {
                    if ((timer & 1) == 0) {
                        do {
                            selCol = nextRandom(6);
                            selRow = nextRandom(5);
                        } while (units[slotGrid[selRow][selCol]].getType() != -1);
                    }
                    // A confirm shortens the draw to its final tick.
                    if (consumeFlag(48, true)) {
                        timer = 1;
                    }
                }
                // After the draw, the result stays until timer reaches -40 or the player confirms.
                if (timer < 0 && (timer == -40 || consumeFlag(16, true))) {
                    soundPlayer.playSound2(0);
                    setState(26);
                    return;
                }
                break;
            case 26:
                if (consumeFlag(16, true)) {
                    soundPlayer.playSound2(0);
                    setState(27);
                    return;
                }
                break;
            case 27:
                // Player 0 bids through the menu built by advanceTurn. Other players wait
                // offerDelay ticks and then act through handleOffer.
                if (activePlayer == 0) {
                    keyState &= ~0x20;
                    handleConfirm();
                } else if (offerDelay > 0) {
                    offerDelay--;
                } else {
                    handleOffer();
                    advanceTurn();
                }
                // Once player 0 has withdrawn, bit 32 speeds up the remaining bidders.
                if (stats[0].bidState == -1 && consumeFlag(32, true)) {
                    hurryBids = true;
                    return;
                }
                break;
            case 28:
                if (consumeFlag(16, true)) {
                    soundPlayer.playSound2(0);
                    if (selRow == -1) {
                        showPrompt(30, texts[141], true, 2);
                    } else {
                        setState(29);
                    }
                }
                if (consumeFlag(4, true)) {
                    moveSelection(0, false);
                }
                if (consumeFlag(8, true)) {
                    moveSelection(1, false);
                }
                if (consumeFlag(1, true)) {
                    moveSelection(2, false);
                }
                if (consumeFlag(2, true)) {
                    moveSelection(3, false);
                    return;
                }
                break;
            case 29:
                updateVehicles();
                updateMovers();
                updateSlots();
                if (busyTicks == 0 && alertTicks == 0) {
                    if (consumeFlag(16, true)) {
                        soundPlayer.playSound2(0);
                        // An empty slot opens the product menu. A product-0 slot whose group is
                        // wholly held by player 0 starts phase 3, which updateSlots turns into
                        // product 1.
                        if (selectedSlot.product == -1) {
                            setState(18);
                        } else if (selectedSlot.product == 0 && groups[currentUnit.group][3] == 0) {
                            selectedSlot.phase = 3;
                            selectedSlot.phaseTicks = 0;
                        }
                    }
                    if (currentUnit.active) {
                        if (consumeFlag(1, true)) {
                            rotateFacing(1);
                        }
                        if (consumeFlag(2, true)) {
                            rotateFacing(-1);
                        }
                        if (consumeFlag(32, true)) {
                            setState(37);
                            promptReturnState = 29;
                            return;
                        }
                    }
                    break;
                }
                // When the last animation tick runs out, the building phase ends with the prompt
                // leading to screen 30.
                if (busyTicks > 0) {
                    busyTicks--;
                    if (busyTicks == 0) {
                        showPrompt(30, texts[141], true, 2);
                    }
                }
                if (alertTicks > 0) {
                    alertTicks--;
                    return;
                }
                break;
            case 30:
                if (waitTicks == 0) {
                    // The clock steps 5 minutes per tick and wraps at 1440, so a day starting at
                    // 240 takes 288 ticks. Restocking happens at 360, costs at 540 and income at
                    // 660, and sales are checked every tick.
                    clock += 5;
                    clock %= 1440;
                    checkWinCondition(false);
                    if (winnerIndex != -1) {
                        setState(32);
                        return;
                    }
                    if (clock == 360) {
                        settleOwned();
                    }
                    if (clock == 540) {
                        payCosts();
                    }
                    if (clock == 660) {
                        collectIncome();
                    }
                    processSales();
                    // Back at 240, one full day has passed and the end-of-day wait begins.
                    if (clock == 240) {
                        waitTicks = 1;
                        return;
                    }
                    break;
                }
                waitTicks--;
                if (consumeFlag(16, true)) {
                    waitTicks = 0;
                }
                if (waitTicks == 0) {
                    processTurnEnd();
                    soundPlayer.stopAllSounds();
                    checkWinCondition(true);
                    if (winnerIndex != -1) {
                        setState(32);
                        return;
                    }
                    setState(31);
                    return;
                }
                break;
            case 31:
                // Confirming the summary depends on player 0's state. A removed player gets text
                // 178 and ends the game, a losing streak of 1 to 4 shows texts 179 to 182, and
                // otherwise the year turns.
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    if (stats[0].ready == 0) {
                        showPrompt(32, texts[178], false, 1);
                    } else if (stats[0].lossStreak > 0) {
                        showPrompt(40, texts[179 + (stats[0].lossStreak - 1)], false, 1);
                    } else {
                        setState(40);
                    }
                }
                if (consumeFlag(1, true)) {
                    moveCursor(-1);
                }
                if (consumeFlag(2, true)) {
                    moveCursor(1);
                    return;
                }
                break;
            case 32:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    setState(6);
                    return;
                }
                break;
            case 36:
                if (consumeFlag(48, true)) {
                    if (selectedSlot.unitPrice != savedAmount) {
                        selectedSlot.inDebt = false;
                    }
                    setState(35);
                }
                if (consumeFlag(64, true)) {
                    selectedSlot.unitPrice = savedAmount;
                    setState(35);
                }
                // The price cannot drop to or below the product's base price; bit 1 lowers it by 1
                // and bit 2 raises it by 1.
                if (consumeFlag(1, true) && selectedSlot.unitPrice > products[selectedSlot.product].price) {
                    selectedSlot.unitPrice--;
                }
                if (consumeFlag(2, true)) {
                    selectedSlot.unitPrice++;
                    return;
                }
                break;
            case 37:
                if (consumeFlag(64, true)) {
                    setState(promptReturnState);
                    return;
                }
                break;
            case 38:
                timer--;
                if (timer > 0) {
                    // This draw needs at least one matching unit, or the loop does not end.
                    if ((timer & 1) == 0) {
                        // Only cheap facilities (up to 2 stars) that have no owner, are built on
                        // and are of a type still allowed take part in the starting-gift draw.
                        do {
                            selCol = nextRandom(6);
                            selRow = nextRandom(5);
                        } while (units[slotGrid[selRow][selCol]].stars > 2
                                || units[slotGrid[selRow][selCol]].getType() != -1
                                || !units[slotGrid[selRow][selCol]].active
                                || !allowedType[units[slotGrid[selRow][selCol]].group]);
                    }
                    // A confirm sets timer to 0, which ends the draw; the extra confirm check
                    // below then reveals the result.
                    if (consumeFlag(16, true)) {
                        timer = 0;
                    }
                }
                if (timer < 0 && (timer == -40 || consumeFlag(16, true))) {
                    soundPlayer.playSound2(0);
                    setState(39);
                    return;
                }
                break;
            case 39:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    showPrompt(28, texts[140], true, 4);
                    // The prompt sets promptState 28 first, so maybeAutoSave has already treated
                    // this as the move from 39 to 28.
                    saveGame();
                    return;
                }
                break;
            case 40:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    // Year end: ready 2 players adjust prices, this year's income and spending
                    // totals are cleared, and the year advances.
                    updateAIPlayers();
                    showPrompt(22, texts[139], true, 1);
                    resetSales();
                    year++;
                    return;
                }
                break;
            case 41:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(0);
                    // When player 0 has bought a unit, text 172 comes before the building phase.
                    if (currentUnit.getType() == 0) {
                        showPrompt(42, texts[172], false, 0);
                        return;
                    }
                    showPrompt(28, texts[140], true, 4);
                    return;
                }
                break;
            case 42:
                return;
            case 43:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(3);
                    // Screens 43 to 45 confirm a quoted cost; the matching action runs only on
                    // confirm, and its cost is charged inside that call.
                    assignSlot(currentUnit, selectedSlot, pendingProduct, pendingTier, pendingQuantity, 0);
                    setState(29);
                    return;
                }
                break;
            case 44:
                if (consumeFlag(48, true)) {
                    demolishSlot(currentUnit, selectedSlot);
                    soundPlayer.playSound2(3);
                    setState(23);
                    return;
                }
                break;
            case 45:
                if (consumeFlag(48, true)) {
                    soundPlayer.playSound2(3);
                    beginConstruction(currentUnit, selectedSlot, pendingProduct);
                    setState(23);
                    return;
                }
                break;
            case 46:
                // Leaves after 100 frames or on confirm, whichever comes first.
                if (frameCount < 100 && !consumeFlag(48, true)) {
                    break;
                }
                setState(4);
                return;
            case 47:
                if (frameCount < 100 && !consumeFlag(48, true)) {
                    break;
                }
                setState(46);
                return;
            default:
                break;
        }
    }

    /**
     * -1 stands for no player and gives text 97.
     */
    static final String getPlayerName(int player) {
        if (player == -1) {
            return texts[97];
        }
        return stats[player].getLabel();
    }

    /**
     * After the strings are loaded, the code in text 207 sets language. If no code matches, the
     * value handleMenuItem set from the list position stays.
     */
    private void selectLanguage(int index) {
        loadStrings(langFiles[index]);
        trimStrings();
        if (texts[207].equals("EN")) {
            language = 0;
        }
        if (texts[207].equals("US")) {
            language = 5;
        }
        if (texts[207].equals("FR")) {
            language = 1;
        }
        if (texts[207].equals("IT")) {
            language = 2;
        }
        if (texts[207].equals("DE")) {
            language = 3;
        }
        if (texts[207].equals("ES")) {
            language = 4;
        }
    }

    /**
     * Reads exactly 210 UTF strings in order. If an exception occurs, the strings not yet read
     * keep their earlier values.
     */
    private static void loadStrings(final String s) {
        try {
            InputStream resourceAsStream = midlet.getClass().getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            for (int i = 0; i < 210; ++i) {
                texts[i] = dataInputStream.readUTF();
            }
            System.gc();
        }
        catch (Exception ex) {}
    }

    /**
     * The game lives in record 2. When fewer than two records exist it is added, which relies on
     * record 1 already holding preferences from the constructor.
     */
    private void saveGame() {
        final byte[] serializeGame = this.serializeGame();
        System.out.println("PackLen=" + String.valueOf(serializeGame.length));
        try {
            final RecordStore open = RecordStore.openRecordStore("MonoTyc", true);
            if (open != null) {
                if (open.getNumRecords() < 2) {
                    open.addRecord(serializeGame, 0, serializeGame.length);
                }
                else {
                    open.setRecord(2, serializeGame, 0, serializeGame.length);
                }
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Record 2 becomes zero-length; reading it later fails, so loadGame leaves hasSave false.
     */
    private void clearSave() {
        final byte[] serializeGame = this.serializeGame();
        try {
            final RecordStore open = RecordStore.openRecordStore("MonoTyc", true);
            if (open != null) {
                if (open.getNumRecords() < 2) {
                    open.addRecord(serializeGame, 0, 0);
                }
                else {
                    open.setRecord(2, serializeGame, 0, 0);
                }
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * With true, only the header is checked to set hasSave. With false, newGame resets everything
     * and then the full saved state is read over it. A missing record 2 throws, and the exception
     * is caught with hasSave still false.
     */
    private void loadGame(final boolean b) {
        hasSave = false;
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("MonoTyc", true);
            if (open != null && open.getNumRecords() > 0) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(open.getRecord(2)));
                if (!b) {
                    this.newGame();
                }
                this.readGame(dataInputStream, b);
                dataInputStream.close();
            }
        }
        catch (Exception ex) {}
        // Closes even when no save could be read; throws when open is null, and the catch swallows it.
        try {
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * The field order here must exactly match readGame. The ints 100001 to 100004 mark section
     * borders, and only built-on units carry demand and slot data, so active must be the same on
     * both sides.
     */
    private byte[] serializeGame() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // title leads the record so readGame can reject saves from another version before
            // reading any field.
            dataOutputStream.writeUTF(title);
            dataOutputStream.writeInt(100001);
            dataOutputStream.writeShort(clock);
            dataOutputStream.writeShort(year);
            dataOutputStream.writeInt(this.screen);
            dataOutputStream.writeInt(this.savedScreen);
            dataOutputStream.writeInt(this.promptReturnState);
            dataOutputStream.writeInt(this.promptState);
            dataOutputStream.writeInt(this.nextState);
            dataOutputStream.writeLong(getSeed());
            dataOutputStream.writeInt(this.selCol);
            dataOutputStream.writeInt(this.selRow);
            dataOutputStream.writeInt(this.scenarioIndex);
            dataOutputStream.writeInt(this.winnerIndex);
            dataOutputStream.writeInt(100002);
            for (int i = 0; i < 3; ++i) {
                final PlayerStats playerStats = stats[i];
                dataOutputStream.writeByte(playerStats.ready);
                dataOutputStream.writeInt(playerStats.cash);
                dataOutputStream.writeInt(playerStats.yearIncome);
                dataOutputStream.writeInt(playerStats.yearSpending);
                dataOutputStream.writeInt(playerStats.lossStreak);
                dataOutputStream.writeInt(playerStats.kind);
                dataOutputStream.writeInt(playerStats.bidState);
                dataOutputStream.writeInt(playerStats.bid);
                dataOutputStream.writeInt(playerStats.earned);
                dataOutputStream.writeInt(playerStats.unitsSold);
                dataOutputStream.writeInt(playerStats.incomeA);
                dataOutputStream.writeInt(playerStats.incomeB);
                dataOutputStream.writeInt(playerStats.incomeC);
                dataOutputStream.writeInt(playerStats.incomeD);
                dataOutputStream.writeInt(playerStats.incomeE);
                dataOutputStream.writeInt(playerStats.incomeF);
                dataOutputStream.writeByte(playerStats.strategy);
                dataOutputStream.writeInt(playerStats.total);
                dataOutputStream.writeInt(playerStats.subtotal);
                dataOutputStream.writeInt(playerStats.extra);
            }
            dataOutputStream.writeInt(100003);
            for (int j = 0; j < 30; ++j) {
                final Unit unit = units[j];
                dataOutputStream.writeInt(unit.getType());
                dataOutputStream.writeInt(unit.sales);
                dataOutputStream.writeInt(unit.share);
                dataOutputStream.writeInt(unit.price);
                // active comes from the data file, not from the save, so both sides take this
                // branch for the same units.
                if (units[j].active) {
                    for (int k = 0; k < 9; ++k) {
                        dataOutputStream.writeShort(unit.demand[k][0]);
                        dataOutputStream.writeShort(unit.demand[k][1]);
                    }
                    for (int l = 0; l < 4; ++l) {
                        final Slot slot = units[j].slots[l];
                        dataOutputStream.writeInt(slot.product);
                        dataOutputStream.writeByte(slot.level);
                        dataOutputStream.writeByte(slot.variant);
                        dataOutputStream.writeByte(slot.tier);
                        dataOutputStream.writeByte(slot.phaseTicks);
                        dataOutputStream.writeByte(slot.phase);
                        dataOutputStream.writeByte(slot.effectTicks);
                        dataOutputStream.writeByte(slot.cooldown);
                        dataOutputStream.writeShort(slot.stock);
                        dataOutputStream.writeShort(slot.capacity);
                        dataOutputStream.writeShort(slot.unitPrice);
                        dataOutputStream.writeShort(slot.soldCount);
                        dataOutputStream.writeShort(slot.lastSold);
                        dataOutputStream.writeShort(slot.profit);
                        dataOutputStream.writeShort(slot.expenses);
                        dataOutputStream.writeShort(slot.upkeep);
                        dataOutputStream.writeShort(slot.revenue);
                    }
                }
            }
            dataOutputStream.writeInt(100004);
            dataOutputStream.writeUTF("OKAY 3");
            byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        return byteArray;
    }

    /**
     * The header is compared with title, and hasSave is set on a match. The section markers and
     * trailer are read and printed but do not stop the load.
     */
    private void readGame(final DataInputStream dataInputStream, final boolean b) {
        System.out.println("-------------");
        System.out.println("UNPACK");
        System.out.println("-------------");
        try {
            final String utf = dataInputStream.readUTF();
            if (utf.equals(title)) {
                hasSave = true;
                if (!b) {
                    System.out.println(dataInputStream.readInt());
                    clock = dataInputStream.readShort();
                    year = dataInputStream.readShort();
                    this.screen = dataInputStream.readInt();
                    this.savedScreen = dataInputStream.readInt();
                    this.promptReturnState = dataInputStream.readInt();
                    this.promptState = dataInputStream.readInt();
                    this.nextState = dataInputStream.readInt();
                    setSeed(dataInputStream.readLong());
                    this.selCol = dataInputStream.readInt();
                    this.selRow = dataInputStream.readInt();
                    this.scenarioIndex = dataInputStream.readInt();
                    this.winnerIndex = dataInputStream.readInt();
                    System.out.println(dataInputStream.readInt());
                    for (int i = 0; i < 3; ++i) {
                        final PlayerStats playerStats = stats[i];
                        playerStats.ready = dataInputStream.readByte();
                        playerStats.cash = dataInputStream.readInt();
                        playerStats.yearIncome = dataInputStream.readInt();
                        playerStats.yearSpending = dataInputStream.readInt();
                        playerStats.lossStreak = dataInputStream.readInt();
                        playerStats.kind = dataInputStream.readInt();
                        playerStats.bidState = dataInputStream.readInt();
                        playerStats.bid = dataInputStream.readInt();
                        playerStats.earned = dataInputStream.readInt();
                        playerStats.unitsSold = dataInputStream.readInt();
                        playerStats.incomeA = dataInputStream.readInt();
                        playerStats.incomeB = dataInputStream.readInt();
                        playerStats.incomeC = dataInputStream.readInt();
                        playerStats.incomeD = dataInputStream.readInt();
                        playerStats.incomeE = dataInputStream.readInt();
                        playerStats.incomeF = dataInputStream.readInt();
                        playerStats.strategy = dataInputStream.readByte();
                        playerStats.total = dataInputStream.readInt();
                        playerStats.subtotal = dataInputStream.readInt();
                        playerStats.extra = dataInputStream.readInt();
                    }
                    System.out.println(dataInputStream.readInt());
                    for (int j = 0; j < 30; ++j) {
                        final Unit unit = units[j];
                        // setType restores ownership before the slots, because slot owners below
                        // are derived from it.
                        unit.setType(dataInputStream.readInt());
                        unit.sales = dataInputStream.readInt();
                        unit.share = dataInputStream.readInt();
                        unit.price = dataInputStream.readInt();
                        if (unit.active) {
                            for (int k = 0; k < 9; ++k) {
                                unit.demand[k][0] = dataInputStream.readShort();
                                unit.demand[k][1] = dataInputStream.readShort();
                            }
                            for (int l = 0; l < 4; ++l) {
                                final Slot slot = units[j].slots[l];
                                slot.product = dataInputStream.readInt();
                                slot.level = dataInputStream.readByte();
                                slot.variant = dataInputStream.readByte();
                                // Slot owner is not stored; an occupied slot gets the unit's owner back, an empty one none.
                                slot.owner = slot.product == -1 ? -1 : units[j].getType();
                                slot.tier = dataInputStream.readByte();
                                slot.phaseTicks = dataInputStream.readByte();
                                slot.phase = dataInputStream.readByte();
                                slot.effectTicks = dataInputStream.readByte();
                                slot.cooldown = dataInputStream.readByte();
                                slot.stock = dataInputStream.readShort();
                                slot.capacity = dataInputStream.readShort();
                                slot.unitPrice = dataInputStream.readShort();
                                slot.soldCount = dataInputStream.readShort();
                                slot.lastSold = dataInputStream.readShort();
                                slot.profit = dataInputStream.readShort();
                                slot.expenses = dataInputStream.readShort();
                                slot.upkeep = dataInputStream.readShort();
                                slot.revenue = dataInputStream.readShort();
                            }
                        }
                    }
                    System.out.println(dataInputStream.readInt());
                    final String utf2 = dataInputStream.readUTF();
                    if (!utf2.equals("OKAY 3")) {
                        System.out.println("Load[" + utf2 + "]");
                    }
                    else {
                        System.out.println("LoadOK");
                    }
                    System.out.println("");
                    // undo the two advances that the recompute calls below apply again
                    for (int n = 0; n < 30; ++n) {
                        final Unit unit2 = units[n];
                        if (unit2.active) {
                            for (int n2 = 0; n2 < 9; ++n2) {
                                // Subtracted twice because the two updateDemand calls below add
                                // row 1 once each.
                                unit2.demand[n2][0] -= unit2.demand[n2][1];
                                unit2.demand[n2][0] -= unit2.demand[n2][1];
                            }
                        }
                    }
                    // updateDemand moves column 3 into column 4, so two calls are needed to
                    // rebuild both columns and productOrder.
                    updateDemand();
                    updateDemand();
                }
            }
            else {
                System.out.println("Wrong Version");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Preferences live in record 1; when the store is empty, addRecord creates it as the first
     * record.
     */
    private void savePrefs() {
        final byte[] serializePrefs = this.serializePrefs();
        try {
            final RecordStore open = RecordStore.openRecordStore("MonoTyc", true);
            if (open != null) {
                if (open.getNumRecords() == 0) {
                    open.addRecord(serializePrefs, 0, serializePrefs.length);
                }
                else {
                    open.setRecord(1, serializePrefs, 0, serializePrefs.length);
                }
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Reads record 1 through readPrefs; an empty store leaves the defaults as they are.
     */
    private void loadPrefs() {
        try {
            final RecordStore open = RecordStore.openRecordStore("MonoTyc", true);
            if (open != null && open.getNumRecords() > 0) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(open.getRecord(1)));
                this.readPrefs(dataInputStream);
                dataInputStream.close();
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    private byte[] serializePrefs() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(title);
            dataOutputStream.writeBoolean(soundPlayer.soundOn);
            dataOutputStream.writeBoolean(firstRun);
            dataOutputStream.close();
            byteArray = byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {}
        return byteArray;
    }

    /**
     * Sound and firstRun are read only when the header matches title; otherwise both keep their
     * defaults, and the constructor writes them back under the current title.
     */
    private void readPrefs(final DataInputStream dataInputStream) {
        try {
            if (dataInputStream.readUTF().equals(title)) {
                soundPlayer.soundOn = dataInputStream.readBoolean();
                firstRun = dataInputStream.readBoolean();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Counts years from 1925 as year 1, so 1934 shows as 10.
     */
    final String getYearText() {
        return texts[65] + " " + String.valueOf(year - 1925 + 1);
    }

    /**
     * Amounts from 20000 upward are shown in thousands, truncated. For example, 25999 shows as 25K
     * in language 0. The currency text goes before or after the number depending on the language.
     */
    final String formatMoney(int amount) {
        switch (language) {
            case 0:
            case 2:
            case 5:
                if (amount < 20000) {
                    return texts[137] + String.valueOf(amount);
                }
                return texts[137] + String.valueOf(amount / 1000) + "K";
            case 1:
                if (amount < 20000) {
                    return String.valueOf(amount) + texts[137];
                }
                return String.valueOf(amount / 1000) + "K" + texts[137];
            case 3:
                if (amount < 20000) {
                    return texts[137] + " " + String.valueOf(amount);
                }
                return texts[137] + "  " + String.valueOf(amount / 1000) + " T";
            case 4:
                if (amount < 20000) {
                    return String.valueOf(amount) + texts[137];
                }
                return String.valueOf(amount / 1000) + "mil" + texts[137];
            default:
                System.out.println("GetMoneyStr(UNKNOWN LANGUAGE)");
                if (amount < 20000) {
                    return texts[137] + String.valueOf(amount);
                }
                return texts[137] + String.valueOf(amount / 1000) + "K";
        }
    }

    // moves money between players; -1 stands for the bank on either side
    private static void transferMoney(int to, int from, int amount, int kind) {
        if (from >= 0) {
            stats[from].cash -= amount;
            if (stats[from].cash > 100000000) {
                stats[from].cash = 100000000;
            }
            stats[from].incomeF -= amount;
            // yearSpending and yearIncome hold this year's outgoing and incoming totals, which
            // computeMaxTurnover compares.
            stats[from].yearSpending += amount;
            switch (kind) {
                case 0:
                    stats[from].incomeA += amount;
                    stats[from].balance -= amount;
                    break;
                case 1:
                    stats[from].incomeB += amount;
                    break;
                case 3:
                    stats[from].incomeE += amount;
                    break;
                default:
                    break;
            }
        }
        if (to >= 0) {
            stats[to].cash += amount;
            if (stats[to].cash > 100000000) {
                stats[to].cash = 100000000;
            }
            stats[to].incomeF += amount;
            stats[to].yearIncome += amount;
            switch (kind) {
                case 0:
                    stats[to].earned += amount;
                    stats[to].balance += amount;
                    return;
                case 2:
                    stats[to].incomeC += amount;
                    return;
                case 3:
                    stats[to].incomeD += amount;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs each tick in the town views. It counts down cooldowns, advances slot phases and runs
     * demolition countdowns, and keeps busyTicks at 20 while any slot is in a phase other than 7.
     */
    private void updateSlots() {
        for (int i = 0; i < 30; i++) {
            Unit unit = units[i];
            if (unit.active) {
                for (int j = 0; j < 4; j++) {
                    Slot slot = unit.slots[j];
                    if (slot.cooldown > 0) {
                        slot.cooldown--;
                    }
                    if (slot.product != -1 && slot.phase != 7) {
                        slot.phaseTicks++;
                        busyTicks = 20;
                        // A phase lasts level * 4 ticks; for example, level 5 gives 20 ticks.
                        // Phases run 0 to 1 to 2 to 7 for a new building, 3 to 6 to 7 for a change
                        // to product 1, and 5 to 4 to 7 for a change to pendingType.
                        if (slot.phaseTicks == slot.level * 4) {
                            slot.phaseTicks = 0;
                            switch (slot.phase) {
                                case 0:
                                    slot.phase = 1;
                                    break;
                                case 1:
                                    slot.phase = 2;
                                    break;
                                case 2:
                                    soundPlayer.stopSound(3);
                                    slot.phase = 7;
                                    break;
                                case 3:
                                    slot.phase = 6;
                                    slot.product = 1;
                                    break;
                                case 4:
                                    slot.phase = 7;
                                    break;
                                case 5:
                                    slot.phase = 4;
                                    slot.product = pendingType;
                                    initSlot(slot);
                                    break;
                                case 6:
                                    slot.phase = 7;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // effectTicks starts at level * 8 in demolishSlot. The slot is freed when it
                    // reaches zero, and until then each tick spawns an effect. A slot of player 0
                    // also holds alertTicks at 20.
                    if (slot.effectTicks != 0) {
                        slot.effectTicks--;
                        if (slot.owner == 0) {
                            alertTicks = 20;
                        }
                        if (slot.effectTicks == 0) {
                            slot.product = -1;
                            slot.owner = -1;
                        } else {
                            spawnEffect((short) (88 + GameScreen.tileOffsets[3][0] + nextRandom(64)),
                                    (short) (96 + GameScreen.tileOffsets[3][1] - slot.effectTicks / 2));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each board row counts index 4 up to its limit in index 5. The row then takes the next value
     * from index 3 and computes a new next value one up or one down, wrapped to 0 to 3. For
     * example, current 1 stepping down gives next 0 and then 3.
     */
    private static void updateVehicles() {
        for (int i = 0; i < 20; ++i) {
            int[] row = board[i];
            if (row[4] < row[5]) {
                row[4]++;
            }
            else {
                row[4] = 0;
                row[2] = row[3];
                if (row[6] > 0) {
                    row[3] = row[2] + 1;
                } else {
                    row[3] = row[2] - 1;
                }
                row[3] &= 3;
            }
        }
    }

    /**
     * Reads the 256 values that updateDemand indexes with a phase masked to 0 to 255.
     */
    private static void readWaveTable(final DataInputStream dataInputStream) {
        try {
            for (int i = 0; i < 256; ++i) {
                waveTable[i] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each unit is listed in groups[group] from column 4 on, with column 2 as the count; the
     * counts are cleared first so a reload does not append twice.
     */
    private void readFacilities(DataInputStream in) {
        for (int i = 0; i < groups.length; i++) {
            groups[i][2] = 0;
        }
        try {
            for (int i = 0; i < 30; i++) {
                units[i] = new Unit();
                Unit unit = units[i];
                // nameId is an index into texts, offset by 2 from the stored byte.
                unit.nameId = in.readByte() + 2;
                unit.stars = in.readByte();
                unit.group = in.readByte();
                int[] group = groups[unit.group];
                // More units of one group than the row length minus 4 would throw out of bounds.
                group[4 + group[2]++] = i;
                unit.active = in.readByte() > 0;
                unit.column = in.readByte();
                unit.row = in.readByte();
                unit.price = in.readShort();
                unit.buildCost = in.readShort();
                unit.upkeep = in.readShort();
                // Units are placed on the 6x5 grid by their column and row.
                slotGrid[unit.row][unit.column] = i;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readProducts(DataInputStream in) {
        try {
            for (int i = 0; i < 9; i++) {
                products[i] = new Product();
                Product product = products[i];
                // The first byte of each product record is read and discarded.
                in.readByte();
                product.price = in.readShort();
                product.unitValue = in.readShort();
                product.period = in.readShort();
                product.batchSize = in.readShort();
                product.rentA = in.readByte();
                product.rentB = in.readByte();
                product.rentC = in.readByte();
                product.rentD = in.readByte();
                product.baseDemand = in.readShort();
                product.demandScale = in.readShort();
                product.usualLevel = in.readShort();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each mover is seven shorts: state, x, y, segment, route, kind and speed. Local copies are
     * written back after every step, so a respawn takes effect within the same tick.
     */
    private void updateMovers() {
        for (int i = 0; i < 3; i++) {
            short[] mover = vehicles[i];
            short state = mover[0];
            short x = mover[1];
            short y = mover[2];
            short segment = mover[3];
            short route = mover[4];
            short kind = mover[5];
            short speed = mover[6];
            for (int step = 0; step < speed; step++) {
                if (state == 0) {
                    x += stepTable[route][segment][0];
                    // Arrival at the segment end is detected on y alone, and x is then snapped to
                    // the bound. Route 0 advances segments and route 1 steps them back; both may
                    // stop with a wait of 5 to 44 or 5 to 34 steps.
                    if ((y += stepTable[route][segment][1]) == boundTable[route][segment][1]) {
                        x = boundTable[route][segment][0];
                        y = boundTable[route][segment][1];
                        if (route == 0) {
                            if (nextRandom(2) == 0 && (segment == 1 || segment == 3)) {
                                state = (short) (5 + nextRandom(40));
                                speed = 1;
                            } else {
                                segment++;
                            }
                        } else if (nextRandom(5) == 0) {
                            state = (short) (5 + nextRandom(30));
                            speed = 1;
                        } else {
                            segment--;
                        }
                        segment &= 3;
                    }
                } else if (--state == 0) {
                    route = (short) nextRandom(2);
                    // What a respawned mover carries is drawn from the row of the current
                    // facility's star rating.
                    kind = (short) dropChances[currentUnit.stars][nextRandom(10)];
                    short start = (short) nextRandom(4);
                    speed = (short) (1 + nextRandom(2));
                    x = boundTable[route][start][0];
                    y = boundTable[route][start][1];
                    short next;
                    if (route == 0) {
                        next = (short) (start + 1);
                    } else {
                        next = (short) (start - 1);
                    }
                    segment = (short) (next & 3);
                    // A respawn that would land on the same route within one segment of another
                    // mover sets state to 1, so it tries again on the next step.
                    for (int other = 0; other < 3; other++) {
                        if (other != i && route == vehicles[other][4] && Math.abs(segment - vehicles[other][3]) < 2) {
                            state = 1;
                        }
                    }
                }
                mover[0] = state;
                mover[1] = x;
                mover[2] = y;
                mover[3] = segment;
                mover[4] = route;
                mover[5] = kind;
                mover[6] = speed;
            }
        }
    }

    /**
     * Example: upkeep 30 at level 4 and tier 0 gives 120 * 50 / 100 = 60 per day.
     */
    private int calcUpkeep(final Unit unit, final Slot slot) {
        return this.applyPercent(unit.upkeep * this.getMultiplier(slot.level), slot.tier);
    }

    private int applyPercent(final int n, final int n2) {
        return n * this.ratePercents[n2] / 100;
    }

    private int getMultiplier(final int n) {
        return this.multipliers[n];
    }

    /**
     * Example: build cost 200 at level 6 and tier 2 gives 1200 * 200 / 100 = 2400.
     */
    private int calcCost(final Unit unit, final Slot slot) {
        return this.applyPercent(unit.buildCost * this.getMultiplier(slot.level), slot.tier);
    }

    /**
     * Demolition ignores the tier: build cost times level.
     */
    private static int calcDemolitionCost(final Unit unit, final Slot slot) {
        return unit.buildCost * slot.level;
    }

    /**
     * Uses the same upkeep, level and tier scaling as calcUpkeep, so a change of product costs one
     * day's upkeep.
     */
    private int calcChangeCost(final Unit unit, final Slot slot) {
        return this.applyPercent(unit.upkeep * slot.level, slot.tier);
    }

    /**
     * Both rental and upkeep are counted again, so the slot's expenses and the owner's cash stay
     * in step. The profit shares go last, to owners of group 9 and group 8 facilities.
     */
    private void payCosts() {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.getType() != -1) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.product != -1 && unit.active) {
                        transferMoney(-1, slot.owner, this.calcUpkeep(unit, slot), 1);
                        slot.expenses += this.calcUpkeep(unit, slot);
                        final Product product = products[slot.product];
                        final int n = (product.rentA + product.rentB + product.rentC + product.rentD) * slot.level;
                        slot.expenses += n;
                        transferMoney(-1, slot.owner, n, 1);
                    }
                }
            }
        }
        distributeProfit(9, 2500);
        distributeProfit(8, 2500);
    }

    /**
     * Slots with product 0 or 1 earn unitValue * batchSize * level at clock 660. When the slot has
     * no owner, revenue still grows but transferMoney credits nobody.
     */
    private static void collectIncome() {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            for (int b = 0; b < 4; ++b) {
                final Slot slot = unit.slots[b];
                if (slot.product == 0 || slot.product == 1) {
                    slot.revenue += products[slot.product].unitValue * products[slot.product].batchSize * slot.level;
                    transferMoney(slot.owner, -1, products[slot.product].unitValue * products[slot.product].batchSize * slot.level, 2);
                }
            }
        }
    }

    /**
     * Counts units of group n2 whose owner is n.
     */
    private static int countByType(final int n, final int n2) {
        int n3 = 0;
        for (int b = 0; b < 30; ++b) {
            if (units[b].group == n2 && units[b].getType() == n) {
                ++n3;
            }
        }
        return n3;
    }

    /**
     * Writes the same share into every unit of group n owned by n2.
     */
    private static void setShareByType(final int n, final int n2, final int share) {
        for (int b = 0; b < 30; ++b) {
            if (units[b].group == n && units[b].getType() == n2) {
                units[b].share = share;
            }
        }
    }

    /**
     * Share of n2 by how many group-n units a player owns: 0 gives 0%, 1 gives 7%, 2 gives 25%, 3
     * gives 75%, 4 gives 100%. For example three units give 1875 of 2500, written as 625 on each.
     * Five or more would throw out of bounds.
     */
    private static void distributeProfit(final int n, final int n2) {
        final int[] array = { 0, 7, 25, 75, 100 };
        for (int b = 0; b < 3; ++b) {
            if (stats[b].ready != 0) {
                final int countByType = countByType(b, n);
                final int n3 = n2 * array[countByType] / 100;
                if (countByType > 0) {
                    setShareByType(n, b, n3 / countByType);
                }
                transferMoney(b, -1, n3, 3);
            }
        }
    }

    /**
     * Acts only while a menu is shown; the bits 4 and 8 scroll and a confirm handles the entry
     * under the cursor.
     */
    private void handleConfirm() {
        if (menuShown) {
            if (consumeFlag(8, true)) {
                MessageBox.scrollDown();
                return;
            }
            if (consumeFlag(4, true)) {
                MessageBox.scrollUp();
                return;
            }
            if (menuShown && inputOn) {
                if (consumeFlag(48, true)) {
                    if (!isMenuState()) {
                        soundPlayer.playSound2(0);
                    }
                    handleMenuItem(MessageBox.depth + MessageBox.offset);
                    return;
                }
            } else if (consumeFlag(48, true)) {
                if (!isMenuState()) {
                    soundPlayer.playSound2(0);
                }
                handleMenuItem(MessageBox.depth + MessageBox.offset);
                return;
            }
            return;
        }
    }

    /**
     * The entry must be enabled and inside the list. Ids 1000 to 1009 are products, and the other
     * ids pick screens or actions.
     */
    private void handleMenuItem(int index) {
        if (MessageBox.flags[index] && index < MessageBox.size) {
            if (MessageBox.itemIds[index] >= 1000 && MessageBox.itemIds[index] <= 1009) {
                pendingProduct = MessageBox.itemIds[index] - 1000;
                if (screen == 19) {
                    // Languages 0 and 5 show a cost quote before the change; the others change at
                    // once.
                    if (language != 0 && language != 5) {
                        beginConstruction(currentUnit, selectedSlot, pendingProduct);
                        setState(23);
                        return;
                    }
                    Slot quote = new Slot();
                    quote.tier = selectedSlot.tier;
                    quote.level = selectedSlot.level;
                    quote.product = pendingProduct;
                    // showMessage enters screen 14, and the direct assignment then turns it into
                    // the confirm screen 45, with nextState for going back.
                    showMessage(29, texts[205] + " " + formatMoney(calcChangeCost(currentUnit, quote)));
                    screen = 45;
                    nextState = 19;
                    return;
                }
                setState(20);
                return;
            }
            switch (MessageBox.itemIds[index]) {
                case 1:
                    resumeGame();
                    return;
                case 2:
                    setState(6);
                    return;
                case 3:
                    setState(9);
                    return;
                case 4:
                    setState(8);
                    return;
                case 5:
                    setState(2);
                    return;
                case 6:
                    language = MessageBox.depth + MessageBox.offset;
                    selectLanguage(MessageBox.depth + MessageBox.offset);
                    setState(47);
                    return;
                case 7:
                    loadData();
                    lastIndex = 0;
                    setState(15);
                    return;
                case 8:
                    setState(18);
                    return;
                case 9:
                    setState(19);
                    return;
                case 10: {
                    if (language != 0 && language != 5) {
                        soundPlayer.playSound2(3);
                        demolishSlot(currentUnit, selectedSlot);
                        setState(23);
                        return;
                    }
                    showMessage(29, texts[205] + " " + formatMoney(calcDemolitionCost(currentUnit, selectedSlot)));
                    screen = 44;
                    nextState = 35;
                    return;
                }
                case 11:
                    // The position of the entry gives the quantity: 0, 1 and 2 become 2, 4 and 6.
                    pendingQuantity = (MessageBox.depth + MessageBox.offset + 1) * 2;
                    setState(21);
                    return;
                case 12:
                case 13:
                case 14: {
                    // Ids 12 to 14 give tiers 0 to 2. The quote uses a scratch Slot, so the cost
                    // is shown before any real slot changes.
                    pendingTier = MessageBox.itemIds[index] - 12;
                    setState(43);
                    Slot quote = new Slot();
                    quote.tier = pendingTier;
                    quote.level = pendingQuantity;
                    quote.product = pendingProduct;
                    showMessage(29, texts[205] + " " + formatMoney(calcCost(currentUnit, quote)));
                    screen = 43;
                    nextState = 21;
                    return;
                }
                case 15:
                    // Fresh data and newGame come before loadGame(false), which overwrites them
                    // with the saved state. An auction in progress is resumed at screen 28, and
                    // only screens 22, 23, 28 and 29 are entered again through setState.
                    loadData();
                    soundPlayer.stopSound(4);
                    newGame();
                    loadGame(false);
                    if (screen == 27) {
                        screen = 28;
                    }
                    if (screen != 28 && screen != 29 && screen != 23 && screen != 22) {
                        break;
                    }
                    setState(screen);
                    return;
                case 16: {
                    soundPlayer.soundOn = !soundPlayer.soundOn;
                    savePrefs();
                    if (!soundPlayer.soundOn) {
                        soundPlayer.stopAllSounds();
                    } else {
                        soundPlayer.playSound2(4);
                    }
                    // Rebuilding the menu updates its label; putting depth back keeps the cursor
                    // on the same entry.
                    int keptDepth = MessageBox.depth;
                    setState(screen);
                    MessageBox.depth = keptDepth;
                    return;
                }
                case 17:
                    setState(11);
                    return;
                case 18:
                    setState(12);
                    return;
                case 19:
                    setState(13);
                    return;
                case 20: {
                    firstRun = !firstRun;
                    int keptDepth = MessageBox.depth;
                    setState(screen);
                    MessageBox.depth = keptDepth;
                    savePrefs();
                    return;
                }
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    scenarioIndex = MessageBox.itemIds[index] - 21;
                    setState(17);
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    stats[0].kind = MessageBox.itemIds[index] - 31;
                    setState(10);
                    return;
                case 38:
                    setState(36);
                    return;
                case 39:
                    // Raises player 0's offer by one step at the current amount and passes the
                    // turn on.
                    adjustOffer(stepSize(offerAmount));
                    return;
                case 40:
                    // Player 0 withdraws; the remaining bidders speed up, and resolveDeal may
                    // close the auction.
                    hurryBids = true;
                    stats[0].bidState = -1;
                    resolveDeal();
                    advanceTurn();
                    return;
                case 41:
                    nextState = 0;
                    frameCount = 0;
                    soundPlayer.stopAllSounds();
                    // Assigned directly, so setState's reset does not run; update counts 60 frames
                    // on screen 3 and then quits.
                    screen = 3;
                    return;
                case 42:
                    setState(6);
                    return;
                default:
                    break;
            }
        }
    }

    private void rotateFacing(int step) {
        // Groups 8 and 9 cannot be turned.
        if (currentUnit.group != 8 && currentUnit.group != 9) {
            if (step == -1) {
                flashTicks = 6;
                flashDirection = 1;
            }
            if (step == 1) {
                flashTicks = 6;
                flashDirection = 0;
            }
            // facing stays in 0 to 3. The board rows shift by the opposite step so they keep
            // pointing the same way, and 50 mover steps move the scene on.
            facing += step;
            facing &= 3;
            selectedSlot = currentUnit.slots[facing];
            for (int i = 0; i < 20; i++) {
                board[i][2] -= step;
                board[i][3] -= step;
                board[i][2] &= 3;
                board[i][3] &= 3;
            }
            for (int i = 0; i < 50; i++) {
                updateMovers();
            }
            return;
        }
    }

    /**
     * For each active unit, each product's phase moves on by its step (wrapped to 0 to 255), and
     * column 3 becomes the square of baseDemand plus the scaled wave value, with the old value
     * kept in column 4. Products 0 and 1 are forced to -100, below any square.
     */
    private void updateDemand() {
        for (int i = 0; i < 30; i++) {
            Unit unit = units[i];
            if (unit.active) {
                for (int j = 0; j < 9; j++) {
                    Product product = products[j];
                    int[] row = unit.demand[j];
                    row[0] += row[1];
                    row[0] &= 0xff;
                    unit.productOrder[j] = j;
                    row[4] = row[3];
                    row[3] = product.baseDemand + waveTable[row[0]] * product.demandScale / 1000;
                    row[3] *= row[3];
                    if (j == 0 || j == 1) {
                        row[3] = -100;
                    }
                }
                // order products by demand, highest first
                for (int j = 0; j < 8; j++) {
                    for (int k = j + 1; k < 9; k++) {
                        if (unit.demand[unit.productOrder[j]][3] < unit.demand[unit.productOrder[k]][3]) {
                            int swap = unit.productOrder[j];
                            unit.productOrder[j] = unit.productOrder[k];
                            unit.productOrder[k] = swap;
                        }
                    }
                }
                // The top seven get their value minus the baseline, which is at least 100 each, so
                // the sum below is at least 700 and the division never divides by zero. For
                // example, squares 300, 200, 100, 100, 100, 0, 0 become 400, 300, 200, 200, 200,
                // 100, 100 with sum 1500, and the percentages 26, 20, 13, 13, 13, 6, 6.
                for (int j = 0; j < 7; j++) {
                    unit.demand[unit.productOrder[j]][2] = unit.demand[unit.productOrder[j]][3] - unit.demand[unit.productOrder[7]][3];
                }
                int sum = 0;
                for (int k = 0; k < 7; k++) {
                    sum += unit.demand[unit.productOrder[k]][2];
                }
                for (int k = 0; k < 7; k++) {
                    unit.demand[unit.productOrder[k]][2] *= 100;
                    unit.demand[unit.productOrder[k]][2] /= sum;
                }
                // Column 5 holds each product's rank, 0 for the highest.
                for (int k = 0; k < 9; k++) {
                    unit.demand[unit.productOrder[k]][5] = k;
                }
            }
        }
    }

    /**
     * Restocks to capacity and charges the owner the base price for each missing unit, as kind 0.
     * For example, capacity 10, stock 3 and price 5 cost 35. Daily sold and missed counts start
     * over.
     */
    private static void settleSlot(final Slot slot) {
        slot.soldCount = 0;
        slot.missedCount = 0;
        if (slot.capacity > slot.stock) {
            transferMoney(-1, slot.owner, (slot.capacity - slot.stock) * products[slot.product].price, 0);
        }
        slot.upkeep += (slot.capacity - slot.stock) * products[slot.product].price;
        slot.stock = slot.capacity;
    }

    /**
     * Runs at clock 360, so rented slots start each selling window full.
     */
    private static void settleOwned() {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.isRented()) {
                        settleSlot(slot);
                    }
                }
            }
        }
    }

    private static void computeStats() {
        for (int i = 0; i < 30; ++i) {
            Unit unit = units[i];
            unit.sales = 0;
            if (unit.active) {
                for (int b2 = 0; b2 < 4; b2++) {
                    Slot slot = unit.slots[b2];
                    if (slot.isRented()) {
                        slot.lastSold = slot.soldCount;
                        slot.profit = slot.revenue - (slot.expenses + slot.upkeep);
                    }
                }
            }
        }
    }

    /**
     * Runs once a day. Demand moves one step, a player in negative cash adds to lossStreak and is
     * removed at 5, and each rented slot is marked inDebt when its day ran at a loss.
     */
    private void processTurnEnd() {
        updateDemand();
        for (int n = 0; n < 3; ++n) {
            PlayerStats playerStats = stats[n];
            if (playerStats.ready != 0) {
                playerStats.computeTotal();
                if (playerStats.cash < 0) {
                    playerStats.lossStreak++;
                    if (playerStats.lossStreak >= 5) {
                        removePlayer(n);
                    }
                }
                else {
                    playerStats.lossStreak = 0;
                }
            }
        }
        for (int n = 0; n < 30; ++n) {
            final Unit unit = units[n];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.isRented()) {
                        if (slot.revenue - (slot.expenses + slot.upkeep) < 0) {
                            slot.inDebt = true;
                        }
                        else {
                            slot.inDebt = false;
                        }
                    }
                }
            }
        }
    }

    private static void resetPlayers() {
        for (int b = 0; b < 3; ++b) {
            final PlayerStats playerStats = stats[b];
            playerStats.earned = 0;
            playerStats.incomeA = 0;
            playerStats.incomeB = 0;
            playerStats.incomeC = 0;
            playerStats.incomeD = 0;
            playerStats.incomeE = 0;
            playerStats.incomeF = 0;
        }
    }

    private void clearSlotStats() {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    slot.revenue = 0;
                    slot.expenses = 0;
                    slot.upkeep = 0;
                }
            }
        }
    }

    /**
     * Only acts during the auction. The loop needs at least one player who is active and has not
     * withdrawn. Players other than ready 1 wait 5 to 24 ticks, or 1 tick in hurry mode.
     */
    private void advanceTurn() {
        if (this.screen != 27) {
            return;
        }
        do {
            ++this.activePlayer;
            this.activePlayer %= 3;
        } while (stats[this.activePlayer].ready == 0 || stats[this.activePlayer].bidState == -1);
        if (stats[this.activePlayer].ready != 1) {
            this.offerDelay = 5 + nextRandom(20);
            if (this.hurryBids) {
                this.offerDelay = 1;
            }
        }
        // Player 0 gets a two-entry menu: raise by one step (id 39) or withdraw (id 40).
        if (this.activePlayer == 0) {
            MessageBox.showText("");
            MessageBox.addText(texts[136] + " " + this.formatMoney(stepSize(this.offerAmount)), 39);
            MessageBox.addTextById(98, 40);
            menuShown = true;
            inputOn = true;
            return;
        }
        menuShown = false;
        inputOn = false;
    }

    private static int countOwnedBy(final Unit unit, final int n) {
        int n2 = 0;
        for (int i = 0; i < 30; ++i) {
            final Unit unit2 = units[i];
            if (unit.group == unit2.group && unit2.getType() == n) {
                ++n2;
            }
        }
        return n2;
    }

    private static int countRivalOwned(final Unit unit, final int n) {
        int n2 = 0;
        for (int i = 0; i < 30; ++i) {
            if (unit.group == units[i].group && units[i].getType() != -1 && units[i].getType() != n) {
                ++n2;
            }
        }
        return n2;
    }

    /**
     * Counts units of the group per other owner and returns the largest count; owner values index
     * the three-element array.
     */
    private static int maxRivalCount(final Unit unit, final int n) {
        int n2 = 0;
        final int[] array = { 0, 0, 0 };
        for (int i = 0; i < 30; ++i) {
            if (unit.group == units[i].group && units[i].getType() != -1 && units[i].getType() != n) {
                array[units[i].getType()]++;
            }
        }
        for (int j = 0; j < 3; ++j) {
            if (array[j] > n2) {
                n2 = array[j];
            }
        }
        return n2;
    }

    final int countVacant(final Unit unit) {
        int n = 0;
        for (int i = 0; i < 30; ++i) {
            if (unit.group == units[i].group && units[i].getType() == -1) {
                ++n;
            }
        }
        return n;
    }

    private static int countEmptySlots(final int n) {
        int n2 = 0;
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.getType() == n && unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.product == -1) {
                        ++n2;
                    }
                }
            }
        }
        return n2;
    }

    /**
     * Starts at 90 to 110 percent of the price. If cash is higher, it may rise to a draw of 25 to
     * 75 percent of cash. It is then scaled up for an unowned group, no rivals, a set one short of
     * complete, rival holdings and few free slots. For example, 1000 becomes 1250 when the whole
     * group is vacant and then 1562 with no rivals. A bid leaving cash below -3000 becomes 0.
     */
    private void calcBid(final PlayerStats playerStats, final Unit unit) {
        int i = randomRange(unit.price * 90 / 100, unit.price * 110 / 100);
        if (playerStats.cash > i) {
            i = this.max(i, randomRange(playerStats.cash * 25 / 100, playerStats.cash * 75 / 100));
        }
        if (countVacant(unit) == groups[unit.group][2]) {
            i = i * 125 / 100;
        }
        if (countRivalOwned(unit, playerStats.id) == 0) {
            i = i * 125 / 100;
        }
        if (countOwnedBy(unit, playerStats.id) == groups[unit.group][2] - 1) {
            i = i * 150 / 100;
        }
        if (maxRivalCount(unit, playerStats.id) > 0) {
            i = i * 125 / 100;
        }
        if (maxRivalCount(unit, playerStats.id) == groups[unit.group][2] - 1) {
            i = i * 125 / 100;
        }
        if (unit.group != 8 && unit.group != 9) {
            switch (countEmptySlots(playerStats.id)) {
                case 1:
                    i = i * 150 / 100;
                    break;
                case 2:
                    i = i * 125 / 100;
                    break;
                case 3:
                    i = i * 110 / 100;
                    break;
                default:
                    break;
            }
        }
        if (playerStats.cash - i < -3000) {
            i = 0;
        }
        playerStats.bid = i;
        playerStats.bidState = 0;
    }

    /**
     * bidState holds the amount offered, or -1 once a player withdraws.
     */
    private void setOffer(final int n) {
        stats[this.activePlayer].bidState = n;
        this.offerAmount = n;
        this.offerFrom = this.activePlayer;
        this.offerFresh = false;
    }

    /**
     * A player whose limit exceeds the current offer raises it by one step; otherwise it
     * withdraws. Either way resolveDeal checks whether the auction is over.
     */
    private void handleOffer() {
        final PlayerStats playerStats = stats[this.activePlayer];
        if (playerStats.bidState >= 0) {
            if (playerStats.bid > this.offerAmount) {
                this.setOffer(this.offerAmount + stepSize(this.offerAmount));
                this.resolveDeal();
                return;
            }
            playerStats.bidState = -1;
            this.resolveDeal();
        }
    }

    /**
     * The auction ends when at most one bidder other than the unit's owner remains. With no offer
     * made (offerFresh), the unit stays unsold; otherwise the bidder pays the owner, or the bank
     * when there is none, and takes the unit at the offer price.
     */
    private void resolveDeal() {
        int n = 0;
        for (int b = 0; b < 3; ++b) {
            if (stats[b].ready != 0 && b != this.unit.getType() && stats[b].bidState != -1) {
                ++n;
            }
        }
        if (n <= 1) {
            if (!this.offerFresh) {
                transferMoney(this.unit.getType(), this.offerFrom, this.offerAmount, 3);
                this.unit.setType(this.offerFrom);
                this.unit.price = this.offerAmount;
                if (this.offerFrom == 0) {
                    soundPlayer.playSound2(2);
                }
                this.dealDone = true;
                // Column 3 of groups is -1 unless one owner holds the whole set, and in that case
                // the complete-set message screen comes next.
                if (groups[this.unit.group][3] == -1) {
                    this.showMessage(28, getPlayerName(this.offerFrom) + " " + texts[(this.offerFrom == 0) ? 204 : 100] + " " + texts[this.unit.nameId] + " " + texts[101] + " " + this.formatMoney(this.offerAmount));
                }
                else {
                    this.showMessage(41, getPlayerName(this.offerFrom) + " " + texts[(this.offerFrom == 0) ? 204 : 100] + " " + texts[this.unit.nameId] + " " + texts[101] + " " + this.formatMoney(this.offerAmount));
                }
                this.messageIcon = stats[this.offerFrom].kind;
                currentUnit = units[slotGrid[this.selRow][this.selCol]];
            }
            else {
                this.dealDone = true;
                this.showMessage(28, texts[99] + " " + texts[this.unit.nameId]);
            }
            currentUnit = units[slotGrid[this.selRow][this.selCol]];
        }
    }

    private void adjustOffer(final int n) {
        this.setOffer(this.offerAmount + n);
        this.advanceTurn();
    }

    /**
     * Types 0 and 1 are checked every tick. Types 2 and 3 are checked only at day end in the
     * target year, 1925 + target - 1, so a target of 10 ends in 1934. A sole remaining player also
     * wins.
     */
    private void checkWinCondition(final boolean b) {
        final int[] array = scenarios[scenarioIndex];
        if (this.winnerIndex != -1) {
            return;
        }
        switch (array[0]) {
            case 0: {
                for (int i = 0; i < 3; ++i) {
                    if (stats[i].ready != 0 && stats[i].unitsSold >= array[1]) {
                        this.winnerIndex = i;
                    }
                }
                break;
            }
            case 1: {
                int n = 0;
                for (int j = 0; j < 3; ++j) {
                    if (stats[j].ready != 0) {
                        this.winnerIndex = j;
                        ++n;
                    }
                }
                if (n != 1) {
                    this.winnerIndex = -1;
                }
                break;
            }
            case 2: {
                if (b && year == 1925 + array[1] - 1) {
                    int n2 = -100000;
                    for (int k = 0; k < 3; ++k) {
                        if (stats[k].ready != 0) {
                            stats[k].computeTotal();
                            if (stats[k].total > n2) {
                                this.winnerIndex = k;
                                n2 = stats[k].total;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                if (b && year == 1925 + array[1] - 1) {
                    int n3 = -100000;
                    for (int l = 0; l < 3; ++l) {
                        if (stats[l].ready != 0 && stats[l].cash > n3) {
                            this.winnerIndex = l;
                            n3 = stats[l].cash;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        if (this.winnerIndex == -1 && scenarios[scenarioIndex][0] != 1) {
            int n4 = 0;
            for (int n5 = 0; n5 < 3; ++n5) {
                if (stats[n5].ready != 0) {
                    this.winnerIndex = n5;
                    ++n4;
                }
            }
            if (n4 != 1) {
                this.winnerIndex = -1;
            }
        }
    }

    /**
     * Each data section is followed by the short 337. A mismatch is only logged, and checkCount
     * numbers the sections.
     */
    private static void verifyChecksum(final short n) {
        if (n != 337) {
            System.out.println("CheckSum Error after loading file #" + String.valueOf(checkCount));
        }
        else {
            System.out.println("CheckSum OK");
        }
        checkCount++;
    }

    /**
     * A removed player's rented slots are emptied, and slots with product 0 or 1 go back to
     * product 0 with no owner. The player's units lose their owner.
     */
    private static void removePlayer(final int n) {
        stats[n].ready = 0;
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.product != -1 && slot.owner == n) {
                        slot.owner = -1;
                        if (slot.isRented()) {
                            slot.product = -1;
                        }
                        else {
                            slot.product = 0;
                        }
                    }
                }
            }
            if (unit.getType() == n) {
                unit.setType(-1);
            }
        }
    }

    /**
     * Sales run from clock 420 to 1439 when the clock is a multiple of the product's period. Since
     * the clock moves in steps of 5, a period of 7 sells only at multiples of 35.
     */
    private static boolean isSaleTime(final Product product) {
        boolean b = false;
        if (clock >= 420 && clock < 1440 && clock % product.period == 0) {
            b = true;
        }
        return b;
    }

    private void processSales() {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b2 = 0; b2 < 4; ++b2) {
                    final Slot slot = unit.slots[b2];
                    if (slot.isRented() && isSaleTime(products[slot.product])) {
                        sellUnits(unit, slot, countCustomers(unit, slot));
                    }
                }
            }
        }
    }

    /**
     * Price ratio index is unitPrice * 4 / base price, capped at 15; for example, 1.5 times the
     * base gives 6. The chance is 50 plus the table entry, held between 10 and 98 percent.
     */
    private boolean rollSale(final Slot slot) {
        int b = slot.unitPrice * 4 / products[slot.product].price;
        if (b > 15) {
            b = 15;
        }
        int b2 = 50 + this.saleTable[slot.tier][b];
        if (b2 >= 98) {
            b2 = 98;
        }
        if (b2 < 10) {
            b2 = 10;
        }
        if (b2 > nextRandom(100)) {
            return true;
        }
        return false;
    }

    private static int countSlotsOfProduct(final Unit unit, final int n) {
        int n2 = 0;
        for (int b = 0; b < 4; ++b) {
            if (unit.slots[b].product == n) {
                n2++;
            }
        }
        return n2;
    }

    /**
     * The slot itself is counted, so one such slot gives 100, two give 70, three give 40, and the
     * result never falls below 10.
     */
    private static int calcDiscount(final Unit unit, final int n) {
        int n2 = 100 - (countSlotsOfProduct(unit, n) - 1) * 30;
        if (n2 < 10) {
            n2 = 10;
        }
        return n2;
    }

    private static int countProductAt(int facility, int product) {
        return countSlotsOfProduct(units[facility], product);
    }

    /**
     * The base chance is scaled by the duplicate discount and divided by the product's demand
     * share. For example, 60 at share 20 gives 300 and always succeeds; a share of 0 or less gives
     * 10 percent.
     */
    private boolean rollPurchase(final Unit unit, final Slot slot) {
        int base = 50 + this.bidTable[unit.stars][slot.tier];
        int n = base * calcDiscount(unit, slot.product) / 100;
        int n2;
        if (unit.demand[slot.product][2] > 0) {
            n2 = n * 100 / unit.demand[slot.product][2];
        }
        else {
            n2 = 10;
        }
        if (n2 > nextRandom(100)) {
            return true;
        }
        return false;
    }

    /**
     * Each customer needs both rolls to pass. A passing customer buys one unit while stock remains
     * and fewer than batchSize * level have sold in this call; otherwise it counts as missed. The
     * owner is paid once at the end.
     */
    private void sellUnits(final Unit unit, final Slot slot, final int n) {
        int n2 = 0;
        int n3 = 0;
        for (int i = 0; i < n; i++) {
            if (this.rollPurchase(unit, slot) && this.rollSale(slot)) {
                if (n2 < products[slot.product].batchSize * slot.level && slot.stock > 0) {
                    ++n2;
                    ++slot.soldCount;
                    unit.sales += slot.unitPrice;
                    --slot.stock;
                    slot.revenue += slot.unitPrice;
                    n3 += slot.unitPrice;
                    if (slot.owner != -1) {
                        stats[slot.owner].unitsSold++;
                    }
                }
                else {
                    ++slot.missedCount;
                }
            }
        }
        transferMoney(slot.owner, -1, n3, 0);
    }

    /**
     * Raises the price by a quarter, at least 1, on each of the player's slots that did not sell
     * its full capacity that day.
     */
    private static void raisePrices(final PlayerStats playerStats) {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.owner == playerStats.id && slot.soldCount < slot.capacity) {
                        int unitPrice = slot.unitPrice / 4;
                        if (unitPrice < 1) {
                            unitPrice = 1;
                        }
                        slot.unitPrice += unitPrice;
                    }
                }
            }
        }
    }

    /**
     * Lowers by a tenth, at least 1, only when the result stays above the base price and the slot
     * did not sell out.
     */
    private static void lowerPrices(final PlayerStats playerStats) {
        for (int i = 0; i < 30; ++i) {
            final Unit unit = units[i];
            if (unit.active) {
                for (int b = 0; b < 4; ++b) {
                    final Slot slot = unit.slots[b];
                    if (slot.owner == playerStats.id) {
                        int unitPrice = slot.unitPrice / 10;
                        if (unitPrice < 1) {
                            unitPrice = 1;
                        }
                        if (slot.soldCount < slot.capacity && slot.unitPrice - unitPrice > products[slot.product].price) {
                            slot.unitPrice -= unitPrice;
                        }
                    }
                }
            }
        }
    }

    /**
     * The first eight matching units fill the list, and later ones overwrite a random entry. One
     * of the filled entries is then picked, or -1 when the player has no unit with a free slot.
     */
    private int findBuildSite(final PlayerStats playerStats) {
        candidateCount = 0;
        for (int i = 0; i < 30; i++) {
            final Unit unit = units[i];
            if (unit.active && unit.getType() == playerStats.id && unit.countFreeSlots() > 0) {
                if (this.candidateCount < 8) {
                    this.candidates[this.candidateCount++] = i;
                }
                else {
                    this.candidates[nextRandom(8)] = i;
                }
            }
        }
        if (this.candidateCount > 0) {
            return this.candidates[nextRandom(this.candidateCount)];
        }
        return -1;
    }

    /**
     * Draws among the unit's five highest-demand products until one is not already in a slot there
     * and its value lies strictly between the bounds. The loop does not end if no such product
     * exists.
     */
    private static int pickRandomProduct(int facility, int mustBeGreater, int mustBeLessThan) {
        int r;
        do {
            r = units[facility].productOrder[nextRandom(5)];
        } while (countProductAt(facility, r) > 0 || products[r].unitValue <= mustBeGreater || products[r].unitValue >= mustBeLessThan);
        return r;
    }

    private int pickLevel(int product) {
        // Product's usual number of storeys plus a random offset, kept within 2 to 6.
        int n = products[product].usualLevel + this.levelOffsets[nextRandom(this.levelOffsets.length)];
        if (n > 6) {
            n = 6;
        }
        if (n < 2) {
            n = 2;
        }
        return n;
    }

    /**
     * Stars 0 and 1 give tier 0, stars 2 and 3 give tier 1, and 4 gives tier 2.
     */
    private static int tierFor(final Unit unit) {
        return unit.stars * 3 / 5;
    }

    /**
     * Fills only the first empty slot of the chosen unit, at most one per call.
     */
    private void buildFacility(final PlayerStats playerStats) {
        final int n = findBuildSite(playerStats);
        if (n != -1) {
            final Unit unit = units[n];
            for (int b = 0; b < 4; b++) {
                Slot slot = unit.slots[b];
                if (slot.product == -1) {
                    int product = pickRandomProduct(n, 0, 1000);
                    this.assignSlot(unit, slot, product, tierFor(unit), pickLevel(product), playerStats.id);
                    return;
                }
            }
            return;
        }
        System.out.println("NO Build");
    }

    /**
     * Changes at most one slot per call: the first one found that lost more than 1000, is off
     * cooldown, and draws a product other than its current one.
     */
    private void rebalanceSlots(final int owner) {
        for (int i = 0; i < 30; ++i) {
            Unit target = units[i];
            if (target.getType() == owner) {
                for (int b = 0; b < 4; ++b) {
                    Slot slot = target.slots[b];
                    int r;
                    if (slot.product != -1 && slot.profit < -1000 && slot.cooldown == 0
                            && (r = pickRandomProduct(i, 0, 1000)) != slot.product) {
                        beginConstruction(target, slot, r);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only ready 2 players act. Every strategy also tries one product change, and strategies 0 and
     * 3 lower prices while 1 and 2 raise them.
     */
    private void updateAIPlayers() {
        for (int b = 0; b < 3; b++) {
            final PlayerStats aiPlayer = stats[b];
            if (aiPlayer.ready == 2) {
                chooseStrategy(aiPlayer);
                switch (aiPlayer.strategy) {
                    case 0:
                        rebalanceSlots(b);
                        lowerPrices(aiPlayer);
                        break;
                    case 1:
                        rebalanceSlots(b);
                        raisePrices(aiPlayer);
                        break;
                    case 2:
                        rebalanceSlots(b);
                        raisePrices(aiPlayer);
                        break;
                    case 3:
                        rebalanceSlots(b);
                        lowerPrices(aiPlayer);
                        break;
                    default:
                        break;
                }
            }
        }
        currentStats = stats[0];
    }

    /**
     * Called before building phases; strategy 2 only raises prices, and the others each add one
     * building.
     */
    private void updateAIBuilders() {
        for (int b = 0; b < 3; ++b) {
            final PlayerStats playerStats = stats[b];
            if (playerStats.ready == 2) {
                this.chooseStrategy(playerStats);
                switch (playerStats.strategy) {
                    case 0:
                    case 1:
                    case 3:
                        this.buildFacility(playerStats);
                        break;
                    case 2:
                        raisePrices(playerStats);
                        break;
                    default:
                        break;
                }
            }
        }
        currentStats = stats[0];
    }

    /**
     * Checked in order: any losing player in debt takes 2, a type-0 scenario before 1935 takes 0,
     * any other game before 1950 takes 3, and everything else takes 1.
     */
    private void chooseStrategy(final PlayerStats playerStats) {
        if (playerStats.lossStreak >= 1 && playerStats.cash < 0) {
            playerStats.strategy = 2;
            return;
        }
        if (scenarios[scenarioIndex][0] == 0 && year < 1935) {
            playerStats.strategy = 0;
            return;
        }
        if (year < 1950) {
            playerStats.strategy = 3;
            return;
        }
        playerStats.strategy = 1;
    }

    /**
     * Screens listed here use the held-confirm timing in update and skip the click sound on
     * selection.
     */
    final boolean isMenuState() {
        switch (screen) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * The loop stops at the first image that fails, leaving the rest null.
     */
    private void loadImages() {
        introX = screenWidth;
        introStartTime = System.currentTimeMillis();
        int j = 0;
        try {
            for (; j < 2; j++) {
                introFrames[j] = Image.createImage("/mf" + j);
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Fills lines with at most 64 lines. Lines break at the last space before width, or on
     * newline or '@'. The message must not be empty or all spaces, since the trim loop reads the
     * last character.
     */
    private void wrapText(Font font, String message, int width) {
        lineCount = 0;
        int lineStart = 0;
        int charIndex = 0;
        int lastSpace = 0;
        int lineWidth = 0;

        // For example, with a width of 100, a word that crosses it moves the break back to the
        // last space; the next line starts after that space.
        while (message.charAt(message.length() - 1) == ' ') {
            message = message.substring(0, message.length() - 1);
        }
        while (charIndex < message.length()) {
            char currentChar = message.charAt(charIndex);
            if (currentChar >= 32) {
                if (currentChar == 32) lastSpace = charIndex;
                lineWidth += font.charWidth(currentChar);
            }
            // '@' forces a line break like '\n'
            if (lineWidth >= width || currentChar == '\n' || currentChar == 64) {
                if (lineWidth >= width && lastSpace > lineStart) {
                    charIndex = lastSpace;
                    if (message.charAt(charIndex) == ' ') {
                        charIndex--;
                    }
                }
                else {
                    lastSpace = charIndex;
                    if (charIndex > lineStart || charIndex == lineStart) charIndex--;
                }

                lines[lineCount++] = message.substring(lineStart, charIndex + 1);

                if (lineCount >= 64) {
                    System.out.println("MAXWRAPLINES Exceeded");
                    return;
                }
                lineStart = lastSpace;
                charIndex = lastSpace;

                if (message.charAt(lineStart) == 32) lineStart++;
                if (message.charAt(lineStart) == '\n') lineStart++;
                if (message.charAt(lineStart) == '@') lineStart++;

                lineWidth = 0;
            }

            charIndex++;
        }
        if (charIndex != lineStart) {
            lines[lineCount++] = message.substring(lineStart, charIndex);
        }
        if (lineCount >= 64) {
            System.out.println("MAXWRAPLINES Exceeded");
        }
    }

    /**
     * Wraps to a fixed width of 128 and adds each line as an entry with id 0. promptState is set
     * before setState so maybeAutoSave sees the screen the message leads to.
     */
    private void showMessage(int promptState, String message) {
        wrapText(gameCanvas.boldFont, message, 128);
        messageIcon = -1;
        MessageBox.showTextTimed("", 64);
        for (int i = 0; i < this.lineCount; i++) {
            MessageBox.addText(lines[i], 0);
        }
        this.promptState = promptState;
        setState(14);
    }

    /**
     * promptState is set before setState(33) for the same reason. The required and option fields
     * follow it, since setState does not reset them here.
     */
    private void showPrompt(int promptState, String message, boolean required, int option) {
        wrapText(gameCanvas.boldFont, message, screenWidth - 16);
        this.promptState = promptState;
        setState(33);
        promptRequired = required;
        promptOption = option;
    }

    final static int min(int a, int b) {
        if (a < b) return a;
        else return b;
    }

    final int max(int a, int b) {
        if (a > b) return a;
        else return b;
    }

    /**
     * The cursor wraps over 0 to 4. A type-1 scenario skips entry 0 and a type-2 scenario skips
     * entry 1, and the recursion continues in the same direction.
     */
    private void moveCursor(int direction) {
        menuCursor += direction;
        if (menuCursor == -1) menuCursor = 4;
        if (menuCursor == 5) menuCursor = 0;
        if (menuCursor == 0 && scenarios[scenarioIndex][0] == 1) moveCursor(direction);
        if (menuCursor == 1 && scenarios[scenarioIndex][0] == 2) moveCursor(direction);
    }

    /**
     * Leading spaces are added until they fill the screen, so the text enters from the right edge.
     */
    private void setTicker(String text) {
        tickerIndex = 0;
        tickerText = "       ";
        while (gameCanvas.titleFont.stringWidth(tickerText) < screenWidth) {
            tickerText += "   ";
        }
        tickerText += text;
        tickerWidth = gameCanvas.titleFont.stringWidth(tickerText);
        tickerWidth += screenWidth;
        tickerTicks = 0;
        tickerShift = 0;
        tickerCharWidth = gameCanvas.titleFont.stringWidth(tickerText.substring(tickerTicks, tickerTicks + 1));
    }

    /**
     * Linear step from n toward n2 over n3 steps, masked to one byte. For example, 0 to 255 at
     * step 5 of 10 gives 127; a step of 0 or less gives n.
     */
    private static int interpolate(final int n, final int n2, final int n3, final int n4) {
        int n5;
        if (n4 > 0) {
            n5 = n + (n2 - n) * n4 / n3;
        } else {
            n5 = n;
        }
        return n5 & 0xFF;
    }

    /**
     * Blends two 0xRRGGBB colours channel by channel. Mode 0 stops at n3, and mode 1 goes there
     * and back over 2 * n3; for example, n3 = 10 with n4 = 15 blends as step 5.
     */
    static final int blendColor(final int n, final int n2, final int n3, int n4, final int n5) {
        final int n6 = n >> 16 & 0xFF;
        final int n7 = n >> 8 & 0xFF;
        final int n8 = n >> 0 & 0xFF;
        final int n9 = n2 >> 16 & 0xFF;
        final int n10 = n2 >> 8 & 0xFF;
        final int n11 = n2 >> 0 & 0xFF;
        switch (n5) {
            case 0: {
                if (n4 > n3) {
                    n4 = n3;
                }
                break;
            }
            case 1: {
                n4 %= n3 * 2;
                if (n4 > n3) {
                    n4 = n3 * 2 - n4;
                }
                break;
            }
            default:
                break;
        }
        return (interpolate(n6, n9, n3, n4) << 16) + (interpolate(n7, n10, n3, n4) << 8) + (interpolate(n8, n11, n3, n4) << 0);
    }

    /**
     * Each text must contain a character other than a space, since the loop reads the last
     * character of each.
     */
    private static void trimStrings() {
        for (int i = 0; i < texts.length; i++) {
            while (texts[i].charAt(texts[i].length() - 1) == ' ') {
                System.out.println("[" + texts[i] + "]");
                texts[i] = texts[i].substring(0, texts[i].length() - 1);
            }
        }
    }

    /**
     * Player 0 gets ready 1 and the others ready 2 with distinct kinds 0 to 5. Every unit is
     * reset, active units get a product-0 slot without owner in slot 1 to 3 at tier 2 and level 5,
     * and two demand steps fill ranks and shares.
     */
    private void newGame() {
        winnerIndex = -1;
        year = 1925;
        for (int i = 0; i < 3; i++) {
            PlayerStats player = stats[i];
            player.cash = startCash;
            player.lossStreak = 0;
            player.id = i;
            player.unitsSold = 0;
            if (i != 0) {
                player.ready = 2;
                int found;
                do {
                    player.kind = nextRandom(6);
                    found = 0;
                    for (int j = 0; j < i; j++) {
                        if (player.kind == stats[j].kind) {
                            found = 1;
                        }
                    }
                } while (found != 0);
            }
            else {
                player.ready = 1;
            }
        }
        currentStats = stats[0];

        for (int i = 0; i < 30; i++) {
            Unit unit = units[i];
            initFacility(unit);
            unit.setType(-1);
            if (unit.active) {
                for (int j = 0; j < 4; j++) {
                    unit.slots[j].product = -1;
                    unit.slots[j].owner = -1;
                }
                this.assignSlot(unit, unit.slots[randomRange(1, 4)], 0, 2, 5, -1);
            }
        }

        for (int i = 0; i < 8; i++) allowedType[i] = true;

        // AI players 1 and 2 each get one free unit, each from a different group.
        for (int i = 1; i < 3; i++) {
            Unit unit;
            do {
                unit = units[nextRandom(30)];
            } while (unit.getType() != -1 || !unit.active || !allowedType[unit.group]);

            allowedType[unit.group] = false;

            unit.setType(i);
            for (int j = 0; j < 4; j++) {
                if (unit.slots[j].product != -1) unit.slots[j].owner = i;
            }
        }

        this.updateDemand();
        this.updateDemand();
    }

    /**
     * Products 0 and 1 always use variant 0. Player 0's slot starts at phase 0 so it animates,
     * while other owners' slots are finished at once. The cost is charged to the owner, and nobody
     * pays when the owner is -1.
     */
    private void assignSlot(final Unit unit, final Slot slot, final int product, final int tier, final int level, final int owner) {
        slot.product = product;
        slot.owner = owner;
        slot.level = level;
        slot.tier = tier;
        slot.variant = nextRandom(2);
        slot.phaseTicks = 0;
        if (product == 0 || product == 1) {
            slot.variant = 0;
        }
        if (slot.isRented()) {
            initSlot(slot);
        }
        slot.cooldown = 3;
        transferMoney(-1, owner, this.calcCost(unit, slot), 3);
        if (slot.owner == 0) {
            slot.phase = 0;
        }
        else {
            slot.phase = 7;
        }
    }

    /**
     * Stock starts at 0; settleOwned fills it to capacity at clock 360.
     */
    private static void initSlot(Slot slot) {
        slot.unitPrice = products[slot.product].unitValue;
        slot.stock = 0;
        slot.soldCount = 0;
        slot.lastSold = 0;
        slot.capacity = products[slot.product].batchSize * slot.level;
    }

    final static boolean hasBit(int value, int bit) {
        if ((value & bit) > 0) return true;
        return false;
    }

    /**
     * With owner false, a selection on any owned unit stays; with owner true, it stays only on an
     * active unit of player 0. Otherwise the first unit of player 0 in row order is taken.
     */
    private void findEmptySite(boolean owner) {
        // keep the current selection if it still fits, otherwise take the first matching site
        if (selRow >= 0) {
            if (units[slotGrid[selRow][selCol]].getType() == 0
                    && units[slotGrid[selRow][selCol]].active && owner) return;
            if (units[slotGrid[selRow][selCol]].getType() != -1 && !owner) return;
        }

        for (selRow = 0; selRow < 5; selRow++) {
            for (selCol = 0; selCol < 6; selCol++) {
                if (units[slotGrid[selRow][selCol]].getType() == 0
                        && (!owner || owner && units[slotGrid[selRow][selCol]].active)) {
                    return;
                }
            }
        }
    }

    /**
     * Scores cells in the chosen direction by squared distance, doubling the axis across the
     * movement. Moving up from the entry below the grid treats it as row 5, and moving down with
     * no candidate selects that entry.
     */
    private void moveSelection(int direction, boolean empty) {
        int curCol = selCol;
        int curRow = selRow;
        int bestCol = selCol;
        int bestRow = selRow;
        int difX;
        int difY;
        int weightX;
        int weightY;
        int preference = 1000000;
        boolean invalid;
        if (selRow == -1 && direction != 0) return;
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 6; x++) {
                invalid = false;
                if ((units[slotGrid[y][x]].getType() != -1 && empty) ||
                        (units[slotGrid[y][x]].getType() == 0 && !empty && units[slotGrid[y][x]].active)) {

                    if (selCol == x && selRow == y) continue;
                    weightX = 1;
                    weightY = 1;

                    switch (direction) {
                        case 0:
                            if (selRow == -1) selRow = 5;
                            weightX = 2;
                            if (y >= selRow) invalid = true;
                            break;
                        case 1:
                            if (selRow == -1) return;
                            weightX = 2;
                            if (y <= selRow) invalid = true;
                            break;
                        case 2:
                            weightY = 2;
                            if (x >= selCol) invalid = true;
                            break;
                        case 3:
                            weightY = 2;
                            if (x <= selCol) invalid = true;
                            break;
                    }
                    if (!invalid) {
                        difX = Math.abs(selCol - x) * weightX;
                        difY = Math.abs(selRow - y) * weightY;
                        int i = difX * difX + difY * difY;
                        if (i < preference) {
                            preference = i;
                            bestCol = x;
                            bestRow = y;
                        }
                    }
                }
            }

        if (selCol == bestCol && selRow == bestRow && direction == 1)
            selRow = -1; // user can scroll down all the way to the build option
        else {
            selCol = bestCol;
            selRow = bestRow;
        }
        if (curCol != selCol || curRow != selRow) frameCount = 0;
    }

    /**
     * A slot of player 0 enters phase 5 and gets its new product at the end of the animation;
     * other owners switch at once. The cost uses the slot's current level and tier.
     */
    private void beginConstruction(Unit unit, Slot slot, int type) {
        slot.inDebt = false;
        if (slot.owner == 0) {
            slot.phase = 5;
            this.pendingType = type;
        }
        else {
            slot.phase = 7;
            slot.product = type;
            slot.cooldown = 3;
            if (slot.isRented()) {
                initSlot(slot);
            }
        }
        slot.phaseTicks = 0;
        transferMoney(-1, slot.owner, this.calcChangeCost(unit, slot), 3);
    }

    /**
     * Player 0's slot is cleared later by the effectTicks countdown in updateSlots; other slots
     * are freed at once.
     */
    private static void demolishSlot(Unit unit, Slot slot) {
        transferMoney(-1, slot.owner, calcDemolitionCost(unit, slot), 3);
        if (slot.owner == 0) {
            slot.effectTicks = slot.level * 2 * 4;
        }
        else {
            slot.owner = -1;
            slot.product = -1;
        }
    }

    /**
     * Fills slotList with every unit in the same group; more than four would overflow it.
     */
    final void collectOwnedSlots() {
        timer = 0;
        for (int i = 0; i < 30; i++) {
            if (units[i].group == unit.group) {
                slotList[timer++] = i;
            }
        }
    }

    private static void resetSales() {
        for (int b = 0; b < 3; ++b) {
            stats[b].yearIncome = 0;
            stats[b].yearSpending = 0;
        }
    }

    /**
     * Largest income or spending of any player this year.
     */
    final void computeMaxTurnover() {
        maxTurnover = 0;
        for (int i = 0; i < 3; i++) {
            if (stats[i].yearIncome > maxTurnover) {
                maxTurnover = stats[i].yearIncome;
            }
            if (stats[i].yearSpending > maxTurnover) {
                maxTurnover = stats[i].yearSpending;
            }
        }
    }

    final int arrowState(int direction) {
        if (flashTicks > 0 && flashDirection == direction) {
            return 1;
        }
        return 0;
    }

    /**
     * Bid step by amount. For example, 480 gives 25 and 1200 gives 100.
     */
    private static int stepSize(final int n) {
        if (n < 100) {
            return 10;
        }
        if (n < 500) {
            return 25;
        }
        if (n < 1000) {
            return 50;
        }
        if (n < 2500) {
            return 100;
        }
        if (n < 5000) {
            return 250;
        }
        if (n < 10000) {
            return 500;
        }
        return 1000;
    }

    /**
     * Scales currentUnit's sales against the best unit into 5 to 20; with no sales anywhere it
     * gives 7.
     */
    static final int countShoppers() {
        int max = 0;
        Unit unit;
        for (int i = 0; i < 30; ++i) {
            unit = units[i];
            if (unit.sales > max) max = unit.sales;
        }
        if (max == 0) return 7;
        return 5 + 15 * currentUnit.sales / max;
    }

    /**
     * Each effect is life, x, y and rise speed; y drops by the speed each tick, and the speed is
     * sometimes redrawn as 0 to 3.
     */
    private void updateEffects() {
        for (int i = 0; i < 32; ++i) {
            if (this.effects[i][0] > 0) {
                this.effects[i][0]--;
                this.effects[i][2] -= this.effects[i][3];
                if (nextRandom(6) == 0) {
                    this.effects[i][3] = (short) nextRandom(4);
                }
            }
        }
    }

    /**
     * Uses the first free entry of 32; when all are busy the effect is dropped.
     */
    private void spawnEffect(short x, short y) {
        for (int i = 0; i < 32; i++) {
            if (effects[i][0] == 0) {
                effects[i][1] = x;
                effects[i][2] = y;
                effects[i][0] = (short) randomRange(5, 30);
                effects[i][3] = (short) randomRange(3, 10);
                effects[i][3] = (short) nextRandom(4);
                return;
            }
        }
    }

    private void maybeAutoSave(int currentState, int nextState) {
        // popups count as the screen they lead to
        if (nextState == 14 || nextState == 33) nextState = promptState;
        for (int i = 0; i < autoSaveTriggers.length; i++) {
            if (currentState == autoSaveTriggers[i][0]
                    && nextState == autoSaveTriggers[i][1]) saveGame();
        }
    }

    private static int countUnowned() {
        int n = 0;
        for (int b = 0; b < 30; b++) {
            if (units[b].getType() == -1) n++;
        }
        return n;
    }

    private static int countBits(int n) {
        int n2 = 0;
        for (; n != 0; n >>= 1) {
            if (hasBit(n, 1)) {
                ++n2;
            }
        }
        return n2;
    }

    /**
     * Draws from 0 to 2^(max + 1) - 1 until the number of set bits lies in range. For example, max
     * 8 gives 9-bit values.
     */
    private static int randomBitsInRange(int max, int minBits, int maxBits) {
        int total;
        int n;
        do {
            n = nextRandom(1 << (1 + max));
            total = countBits(n);
        } while (total < minBits || total > maxBits);
        return n;
    }

    /**
     * Clears all values, then for active units draws bit masks whose form depends on the star
     * rating. The last line always sets bonus from count.
     */
    private void initFacility(final Unit unit) {
        unit.radius = 0;
        unit.delay = 0;
        unit.timer = 0;
        unit.count = 0;
        unit.bonus = 0;
        unit.total = 0;
        unit.sellValue = 0;
        unit.goldSpent = 0;
        if (!unit.active) {
            return;
        }
        switch (unit.stars) {
            case 0: {
                unit.radius = randomBitsInRange(4, 0, 2);
                unit.count = randomBitsInRange(8, 0, 3);
                unit.bonus = (unit.count & randomBitsInRange(8, 6, 8));
                unit.timer = randomBitsInRange(8, 0, 3);
                break;
            }
            case 1: {
                unit.radius = randomBitsInRange(4, 0, 1);
                unit.count = randomBitsInRange(8, 1, 4);
                unit.sellValue = randomBitsInRange(8, 0, 3);
                do {
                    unit.timer = randomBitsInRange(8, 0, 2);
                    unit.delay = randomBitsInRange(8, 0, 2);
                } while ((unit.delay & unit.timer) > 0);
                break;
            }
            case 2: {
                unit.count = randomBitsInRange(8, 2, 4);
                unit.sellValue = randomBitsInRange(8, 0, 3);
                unit.delay = randomBitsInRange(8, 1, 2);
                break;
            }
            case 3: {
                unit.count = randomBitsInRange(8, 0, 4);
                unit.sellValue = randomBitsInRange(8, 2, 4);
                break;
            }
            case 4: {
                unit.total = randomBitsInRange(8, 2, 4);
                unit.goldSpent = randomBitsInRange(8, 2, 4);
                break;
            }
            default:
                break;
        }
        unit.bonus = (unit.count & randomBitsInRange(8, 3, 8));
    }

    /**
     * groups[n][3] becomes the owner when all units of group n have one owner and are built on,
     * otherwise -1; a set with no owner at all still records -1.
     */
    static final void updateFacilityOwner(final int n) {
        final int[] array = groups[n];
        // Compares every unit of the group with the first unit listed.
        final int type = units[array[4]].getType();
        array[3] = -1;
        if (!units[array[4]].active) {
            return;
        }
        for (int i = 1; i < array[2]; ++i) {
            if (units[array[4 + i]].getType() != type) {
                return;
            }
        }
        array[3] = type;
    }

    /**
     * Demand share percent times batch size over 100, at least 1. For example, share 26 with batch
     * 10 gives 2.
     */
    final int countCustomers(Unit unit, Slot slot) {
        int count = unit.demand[slot.product][2];
        count = (count * products[slot.product].batchSize) / 100;
        if (count < 1) return 1;
        return count;
    }

    /**
     * Player 0 gets text 206 in languages 3 and 4; -1 gives texts 87 and 97.
     */
    final String getOwnerName(int owner) {
        if (owner == 0 && (language == 4 || language == 3)) {
            return texts[206];
        }
        if (owner == -1) {
            return texts[87] + " " + texts[97];
        }
        return texts[87] + " " + stats[owner].getLabel();
    }

    /**
     * Reads units, products, wave table and then start cash with the two scenario targets, each
     * followed by a checksum short. Called again before every new or continued game to reset
     * units.
     */
    final void loadData() {
        try {
            final DataInputStream dataInputStream = new DataInputStream(midlet.getClass().getResourceAsStream("/data.dat"));
            this.readFacilities(dataInputStream);
            verifyChecksum(dataInputStream.readShort());
            readProducts(dataInputStream);
            verifyChecksum(dataInputStream.readShort());
            readWaveTable(dataInputStream);
            verifyChecksum(dataInputStream.readShort());
            startCash = dataInputStream.readInt();
            scenarios[0][1] = dataInputStream.readInt();
            scenarios[1][1] = dataInputStream.readInt();
            verifyChecksum(dataInputStream.readShort());
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

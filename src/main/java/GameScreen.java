/*
 * Draws every game screen onto a MIDP Graphics context. paint dispatches on the inherited screen
 * state to one drawer per screen, then layers the selection menu, a footer hint and, on state 8, a
 * version line on top. Image drawing goes through drawImageClipped, which narrows the clip to a
 * destination rectangle and shifts a whole sprite sheet behind it, so the clip is shared state
 * that helpers either reset themselves or leave for clearScreen or setClip to reset. The
 * constructor stores the instance in the static game field, and the static helpers read texts,
 * units, stats and facing through it. frameCount advances once per paint and drives every blink,
 * pulse and wiggle, while the ticker, the list-arrow blink counters and the splash, loading and
 * logo latches are also advanced by drawing, so each paint call must be one displayed frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All layout uses fixed pixel positions relative to the inherited centerX, centerY, rightX,
 * screenWidth and screenHeight, and sprite regions are addressed as literal sheet coordinates, so
 * moving art in a sheet means changing the matching numbers here.
 */
final class GameScreen extends TycoonGame {
    /**
     * Latches after the first paint in state 3, so the splash resources are loaded and drawn only
     * once; later paints in that state draw nothing for the screen itself.
     */
    private boolean introShown = false;
    /**
     * Per side 0..3, the offset from a pipe's origin to that side's endpoint; drawConnectors reads
     * the from-side and to-side rows and interpolates between them.
     */
    final int pointOffsets[][] = {{76,2},{150,76},{76,150},{2,76}};
    /**
     * Indexed by the rotation 0..3 passed to the stack drawers and added to the fixed anchor (88,
     * 96), so each of the four slot positions sits on its own corner of the isometric tile.
     */
    static final int tileOffsets[][]={{-32,-32},{-64,-16},{0,-16},{-32,0}};

    private boolean barVisible=false;


    /**
     * Each row is {normal fill, highlight fill}, and column 1 is also the outline colour.
     * drawChoiceScreen selects the row by item index, so a choice list may address at most six
     * rows; the list screen always uses row 4.
     */
    private final int colorPairs[][] = {  {8660277,15147045},
            {8674357,15182369},
            {8680245,15196961},
            {3502901,2220833},
            {3483012,2171111},
            {6497917,9708758}};
    /**
     * Each row is {dx, dy, width, height, srcX, srcY}: dx and dy are relative to the anchor (88,
     * 96), and the source is in imageB. For example, row 0 draws a 125x89 region from (0, 0) at
     * (26, 40).
     */
    private final int spriteRects[][] = { {-62,-56,125,89,0,0},
            {-64,-62,128,94,0,89},
            {-64,-61,128,93,0,183},
            {-64,-95,128,108,0,276},
            {-88,-66,176,112,0,384}};
    /**
     * Paired dot positions for the star decoration in drawCardStack, which loops over the length
     * of this array and indexes dotOffsetsB with the same counter, so both arrays must keep the
     * same length (14).
     */
    private final int dotOffsetsA[][] = { {126,4},{142,12},{158,20},{112,11},{128,19},{144,27},{160,35},{3,77},{19,85},{35,93},{51,101},{5,92},{21,100},{37,108}};
    private final int dotOffsetsB[][] = { {38,4},{22,12},{6,20},{52,11},{36,19},{20,27},{4,35},{119,98},{135,90},{151,82},{167,74},{132,105},{149,97},{165,89}};

    /**
     * Static so the static helpers such as isAllowed, hasSide and applyPercent can reach game
     * state without an instance.
     */
    static Game game;

    public GameScreen(final MIDlet midlet, final GameCanvas canvas) {
        super(midlet, canvas);
        // Must run before any paint, since every drawer reads texts, units and stats through this
        // field.
        game = this;
    }

    public final void paint(final Graphics g) {
        // Counted before drawing, so every blink test in this frame sees the same value.
        frameCount++;
        // Reset per frame because several drawers switch to the secondary or ticker font and do
        // not restore it.
        g.setFont(Fonts.primary);
        switch (screen) {
            case 1:
                // introFrames[1] is only filled by drawSplash in state 3, so the scrolling reveal
                // waits until the splash has been loaded.
                if (introFrames[1] != null) drawSplashScroll(g);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            case 17:
                drawChoiceScreen(g);
                break;
            case 3:
                if (!introShown) {
                    drawSplash(g);
                    // drawSplash leaves the clip narrowed to the top band of the second splash
                    // frame, so it is widened again before the two captions.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    // Anchor 17 is TOP | HCENTER and 33 is BOTTOM | HCENTER, so one caption hangs
                    // from the top edge and the other sits on the bottom edge.
                    g.drawString(game.texts[106], centerX, 4, 17);
                    g.drawString(game.texts[108], centerX, screenHeight - 4, 33);
                    introShown = true;
                }
                break;
            case 4:
                drawLoadingBar(g);
                break;
            case 10:
                drawMessageList(g);
                drawLabelKey(g, 51, 0xf0f0f0);
                break;
            case 11:
            case 12:
            case 13:
            case 33:
                drawListScreen(g);
                break;
            case 14:
                // Once dealDone is set, the team table is drawn and covered with the tiled frame,
                // and the panel then draws without clearing; before that, the panel clears the
                // screen itself.
                if (dealDone) {
                    drawTeamSelect(g);
                    fillScreen(g);
                }
                drawTextPanel(g, !dealDone);
                drawLabelKey(g, 51, 0xf0f0f0);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
                // States 18 to 21 share one layout: the detail view drawn with no flags, tiled
                // over, then a heading, the unit's name and its stars on top.
                drawDetailPanel(g, game.texts[95], 0);
                fillScreen(g);
                drawShadowedText(g, screen == 19 ? game.texts[146] : game.texts[147], centerX, 2, 17, true, 0xf0f000);
                drawShadowedText(g, game.texts[game.currentUnit.nameId], centerX, 17, 17, true, 0xf0f0f0);
                drawStars(g, game.currentUnit.stars, centerX, 30, true);
                break;
            case 22:
                // Flags 191 turn on every board option except the 0x40 title and the 0x100
                // heading; see drawBoardPanel for the bit meanings.
                drawBoardPanel(g, game.texts[148], 191);
                if (game.menuShown)
                    drawFooterMessage(g, game.texts[49]);
                break;
            case 23:
                // Flags 119 enable the ring, name, owner name, status box, ticker and header row,
                // but not the stars, which 0x2 would suppress anyway.
                drawDetailPanel(g, game.texts[148], 119);
                // The prompt appears only when no busy or alert countdown is running and the
                // current unit is active with owner type 0.
                if (busyTicks == 0 && alertTicks == 0 && game.currentUnit.active && game.currentUnit.getType() == 0)
                    drawFooterText(g, game.texts[149], 0xf0f0f0);
                break;
            case 25:
                // Flags 74 give the centred title with its timer hint, the selected cell's name
                // and the corner brackets.
                drawBoardPanel(g, game.texts[150], 74);
                if (game.menuShown)
                    drawFooterMessage(g, game.texts[49]);
                break;
            case 26:
                drawHandScreen(g);
                break;
            case 27:
                drawTeamSelect(g);
                break;
            case 28:
                // Flags 175 lack bit 0x10, so the owner name never shows and only the stars can
                // appear.
                drawBoardPanel(g, game.texts[95], 175);
                if (game.menuShown)
                    drawFooterMessage(g, game.texts[49]);
                break;
            case 29:
                // Flags 125 differ from state 23 by showing stars (0x8) instead of the owner name
                // (0x2).
                drawDetailPanel(g, game.texts[95], 125);
                if (busyTicks == 0 && alertTicks == 0 && game.currentUnit.active)
                    drawFooterText(g, game.texts[149], 0xf0f0f0);
                break;
            case 30:
            case 31:
                drawTotalsPanel(g);
                break;
            case 32:
                drawIntroScreen(g);
                break;
            case 35:
                drawResultScreen(g);
                break;
            case 36:
                drawStatsPage(g);
                break;
            case 37:
                drawStatsScreen(g);
                drawFooterMessage(g, game.texts[96]);
                break;
            case 38:
                // Flags 258 are 0x100 | 0x2: the fixed heading with the selected cell's name, plus
                // the corner brackets.
                drawBoardPanel(g, "", 258);
                break;
            case 39:
                drawTeamScreen(g);
                break;
            case 40:
                drawScenarioScreen(g);
                break;
            case 41:
                drawDetailScreen(g);
                break;
            case 43:
            case 44:
            case 45:
                drawDetailPanel(g, game.texts[95], 0);
                fillScreen(g);
                drawTextPanel(g, false);
                drawLabelKey(g, 185, 0xf0f0f0);
                break;
            case 46: {
                // Centres lineCount lines of 15 pixels around centerY; for example, 4 lines start
                // 30 pixels above centerY.
                int y = centerY - lineCount * 15 / 2;
                clearScreen(g);
                g.setFont(Fonts.secondary);
                for (int i = 0; i < lineCount; i++) {
                    drawShadowedText(g, lines[i], centerX, y, 17, false, 0xf0f0f0);
                    y += 15;
                }
                break;
            }
            case 47:
                drawLogo(g);
                break;
            default:
                break;
        }
            // The menu overlay is drawn after the screen, so it appears over every state while
            // both menuShown and inputOn hold.
            if (game.menuShown && game.inputOn) {
                drawSelectionMenu(g);
                // State 27 has its own menu logic in drawTeamSelect, so it gets no extra footer
                // label here.
                if (!isMenuState() && screen != 27)
                    drawFooterMessage(g, game.texts[96]);
            }
        // Drawn last so the hint text is never covered by screen content.
        drawHint(g);

        if (screen == 8) {
            g.setFont(Fonts.secondary);
            g.setColor(0x807880);
            g.drawString("V " + title, 4, screenHeight - 40 + 10, 0x14);
            g.drawString(game.texts[183], rightX, screenHeight - 40 + 10, 0x18);

        }
    }

    /**
     * Scales value into a bar length of at most scale when value is no greater than divisor; for
     * example, 300 of 1200 at scale 120 gives 30. Values of zero or below give an empty bar, and
     * divisor must be nonzero whenever value is positive.
     */
    private static int scaleBar(final int value, final int divisor, final int scale) {
        return value > 0 ? ((value * scale) / divisor) : 0;
    }

    /**
     * Serves states 30 and 31: one row per ready player with an income bar over a spending bar,
     * both scaled by maxTurnover. State 30 uses bright colours and adds a legend, while state 31
     * darkens the bars, overlays each player's summary text and adds a prompt and footer label.
     */
    private void drawTotalsPanel(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        if (screen == 30)
            drawShadowedText(g, game.texts[151], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        else if (screen == 31)
            drawShadowedText(g, game.texts[152] + " " + getYearText(), centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 30;
        // Must run before the loop, since scaleBar divides by the value it sets.
        computeMaxTurnover();

        for (int i = 0; i < 3; i++)
            if (game.stats[i].ready != 0) {
                // The player icon is a 30x27 region whose column is 48 + 30 * kind, so kind 2
                // reads from x 108 on row 178; the same formula is used for icons throughout this
                // class.
                drawFrameClipped(g, 0, 0 + 2, y, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[i].kind, 178, true);
                drawShadowedText(g, game.stats[i].getLabel(), 36, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
                y += 14;
                final PlayerStats player = game.stats[i];
                g.setColor(screen == 30 ? 0xff00 : 0x8000);
                // Bars are scaled against maxTurnover, which computeMaxTurnover() sets just above. That
                // keeps the longest bar at half the screen width.
                g.fillRect(36, y, scaleBar(player.yearIncome, maxTurnover, screenWidth / 2), 7);
                y += 7;
                g.setColor(screen == 30 ? 0xff0000 : 0x800000);
                g.fillRect(36, y, scaleBar(player.yearSpending, maxTurnover, screenWidth / 2), 7);
                if (screen == 31)
                    drawShadowedText(g, summaryText(i), 36, y - 6, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
                y += 13;
            }
        if (screen == 30) {
            // The legend uses the same green and red as the state 30 bars, beside text keys 188
            // and 189.
            y += 9;
            g.setColor(0xff00);
            g.fillRect(screenWidth / 4, y, 7, 7);
            drawTextKey(g, 188, screenWidth / 4 + 10, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            g.setColor(0xff0000);
            g.fillRect(screenWidth / 4, y, 7, 7);
            drawTextKey(g, 189, screenWidth / 4 + 10, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
        }


        if (screen == 31)
            drawTextKey(g, 135, centerX, screenHeight - 30, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        if (screen == 31)
            drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Serves state 39: three rows for featuredUnits, each with a square in the unit's group
     * colour, a player icon chosen by row index, the unit's name and its stars, with the
     * subheading text 166 inserted after the first row.
     */
    private void drawTeamScreen(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        drawTextKey(g, 165, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 30;
        for (int i = 0; i < 3; i++) {
            g.setColor(game.groups[game.units[featuredUnits[i]].group][0]);
            g.fillRect(2, y, 28, 28);
            // The icon is drawn at y + 14, so it overlaps the lower half of the 28-pixel colour
            // square.
            drawFrameClipped(g, 0, 9, y + 14, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[i].kind, 178, true);
            drawShadowedText(g, game.texts[game.units[featuredUnits[i]].nameId], 0x22, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            drawStars(g, game.units[featuredUnits[i]].stars, 44, y, false);
            y += 15;
            y += 15;
            if (i == 0) {
                drawTextKey(g, 166, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
                y += 30;
            }
        }


        if (screen == 30) {
            y += 9;
            g.setColor(0xff00);
            g.fillRect(screenWidth / 4, y, 7, 7);
            drawTextKey(g, 188, screenWidth / 4 + 10, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            g.setColor(0xff0000);
            g.fillRect(screenWidth / 4, y, 7, 7);
            drawTextKey(g, 189, screenWidth / 4 + 10, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
        }
        drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Serves state 40: a goal line built from the scenario type and its target scenario[1], a line
     * naming the leader, then three players in ranking order with their sortKey formatted for that
     * scenario type.
     */
    private void drawScenarioScreen(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        final int scenario[] = scenarios[scenarioIndex];
        String msg;
        // Unknown scenario types fall into the default case and show the raw type number rather
        // than failing.
        switch (scenario[0]) {
            default:
                msg = "Undefined Scenario Type=" + String.valueOf(scenario[0]);
                break;
            case 1:
                msg = game.texts[55];
                break;
            case 0:
                msg = game.texts[71] + " " + String.valueOf(scenario[1]);
                break;
            case 2:
                msg = game.texts[73] + " " + String.valueOf(scenario[1]) + " " + game.texts[77];
                break;
            case 3:
                msg = game.texts[72] + " " + String.valueOf(scenario[1]) + " " + game.texts[77];
                break;
        }
        drawShadowedText(g, msg, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 22;
        // ranking[0] == 0 means player 0 leads, which has its own text instead of a player label.
        if (ranking[0] == 0)
            msg = game.texts[190];
        else
            msg = game.stats[ranking[0]].getLabel() + " " + game.texts[191];
        msg += " " + game.texts[192];
        drawShadowedText(g, msg, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 22;
        for (int i = 0; i < 3; i++) {
            final PlayerStats stats = game.stats[ranking[i]];
            drawFrameClipped(g, 0, 4, y, 0x1e, 0x1b, 0x30 + 0x1e * stats.kind, 178, true);
            drawShadowedText(g, stats.getLabel(), 0x30, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            msg = "";
            switch (scenario[0]) {
                default:
                    break;
                case 1:
                case 3:
                    // Types 1 and 3 show sortKey as money, type 0 as a plain number and type 2 as
                    // money under another label; other types leave the line empty.
                    msg = game.texts[193] + " " + formatMoney(stats.sortKey);
                    break;
                case 0:
                    msg = game.texts[194] + " " + String.valueOf(stats.sortKey);
                    break;
                case 2:
                    msg = game.texts[195] + " " + formatMoney(stats.sortKey);
                    break;
            }
            // A player whose ready value is 0 shows text 187 instead of a score, whatever the
            // scenario type.
            if (stats.ready == 0)
                msg = game.texts[187];
            drawShadowedText(g, msg, 0x30, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            y += 15;
        }
        drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Picks the figure shown beside player index in state 31 from menuCursor: 0 follows the
     * scenario type (units sold, total or cash), and 1 to 4 give total, cash, subtotal and extra.
     * Scenario types other than 0, 2 and 3, and cursor values outside 0..4, return diagnostic
     * strings instead.
     */
    private String summaryText(final int index) {
        final PlayerStats stats = game.stats[index];
        switch (menuCursor) {
            case 0: // summary depends on the scenario type
                final int scenario[] = scenarios[scenarioIndex];
                switch (scenario[0]) {
                    default:
                        return "UNDEFINED SCENARIO TYPE (" + String.valueOf(scenario[0]) + ")";
                    case 0:
                        return game.texts[71] + " " + String.valueOf(stats.unitsSold);
                    case 2:
                        return game.texts[131] + " " + formatMoney(stats.total);
                    case 3:
                        return game.texts[132] + " " + formatMoney(stats.cash);
                }
            case 1:
                return game.texts[131] + " " + formatMoney(stats.total);
            case 2:
                return game.texts[82] + " " + formatMoney(stats.cash);
            case 3:
                return game.texts[133] + " " + formatMoney(stats.subtotal);
            case 4:
                return game.texts[134] + " " + formatMoney(stats.extra);
        }
        return "UNDEFINED SumMode";
    }

    /**
     * Serves state 10: a heading from text 76, then lineCount centred lines at a 15-pixel pitch
     * from y 32.
     */
    private void drawMessageList(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        drawTextKey(g, 76, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 30;
        for (int i = 0; i < lineCount; i++) {
            drawShadowedText(g, lines[i], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
            y += 15;
        }
        drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Serves state 37: the detail view as a tiled background, the unit's name and stars, then
     * seven product rows in productOrder, each with its demand[...][2] value as a percentage. The
     * percentage is green when demand[...][3] is at least demand[...][4] and red otherwise.
     */
    private void drawStatsScreen(final Graphics g) {
        int y = 0;
        // promptReturnState picks the header title, so this screen matches whichever detail state
        // (29 or another) opened it.
        drawDetailPanel(g, promptReturnState == 29 ? game.texts[95] : game.texts[148], 0);
        fillScreen(g);
        y += 2;
        drawShadowedText(g, game.texts[153], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        drawShadowedText(g, game.texts[game.currentUnit.nameId], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 15;
        // Stars are drawn at fixed y 30, not at the running y, so they land between the name and
        // the next heading.
        drawStars(g, game.currentUnit.stars, centerX, 30, true);
        y += 15;
        drawTextKey(g, 79, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;

        for (int i = 0; i < 7; i++) {
            drawShadowedText(g, game.texts[32 + game.currentUnit.productOrder[i]], rightX - 32, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
            drawShadowedText(g, String.valueOf(game.currentUnit.demand[game.currentUnit.productOrder[i]][2]) + "%", rightX, y, Graphics.TOP | Graphics.RIGHT, true, (game.currentUnit.demand[game.currentUnit.productOrder[i]][3] >= game.currentUnit.demand[game.currentUnit.productOrder[i]][4]) ? 0xf000 : 0xf00000);
            y += 15;
        }
    }

    private void drawLoadingBar(final Graphics g) {
        // The background and imageA are drawn once, then the reference is dropped; later paints
        // redraw only the bar and text on top of what is already on screen.
        if (imageA != null) {
            g.setColor(0x603060);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(imageA, 0, 4, Graphics.TOP | Graphics.LEFT);
            barVisible = true;
            imageA = null;
        }
        if (barVisible) {
            final int x = centerX - 50;
            final int y = screenHeight - 11;
            g.setColor(0xf0f0f0);
            g.drawRect(x - 2, y - 2, 0x64 + 3, 11);
            // loadIndex runs from 0 to 7 and maps onto a 100-pixel bar. For example, 3 gives
            // 300 / 7 = 42 pixels.
            g.fillRect(x, y, (0x64 * loadIndex) / 0x07, 0x07 + 1);
            for (int i = 0; i < lineCount; i++) {
                g.setFont(Fonts.secondary);
                drawShadowedText(g, lines[i], centerX, screenHeight - 12 - 13 * (lineCount - i), Graphics.TOP | Graphics.HCENTER, false, 0xffffff);
            }
        }
    }

    /**
     * Draws messageBox.texts in a blue panel with a 2-pixel black frame. The panel is as wide as
     * the widest of current and the texts plus 4, and 15 pixels tall per line, with 32 more for an
     * icon and 22 more when current is non-empty.
     */
    private void drawTextPanel(final Graphics g, boolean clearBg) {
        // A timeout of 0 means no fixed position, and the panel is then bottom-aligned 12 pixels
        // above the screen's lower edge.
        int y = messageBox.timeout;
        g.setClip(0, 0, screenWidth, screenHeight);
        if (clearBg)
            clearScreen(g);
        int width = g.getFont().stringWidth(messageBox.current);
        for (int i = 0; i < messageBox.size; i++) {
            int w;
            if ((w = g.getFont().stringWidth(messageBox.texts[i])) > width)
                width = w;
        }
        width += 4;
        int height = messageBox.size * 15;
        if (messageIcon != -1) height += 32;
        if (messageBox.current.length() > 0) height += 22;

        // For example, three lines with an icon and an empty current give height 77, so the panel
        // starts at screenHeight - 89.
        if (y == 0) y = ((screenHeight - 12) - height);
        g.setColor(0);
        g.fillRect(centerX - (4 + width) / 2, y - 4, 4 + width, height + 8);
        g.setColor(0x006ead);
        g.fillRect(centerX - (width) / 2, y - 2, width, height + 4);
        if (messageIcon != -1) {
            drawFrameClipped(g, 0, centerX - 15, y, 0x1e, 0x1b, 0x30 + 0x1e * messageIcon, 178, true);
            y += 32;
        }
        for (int i = 0; i < messageBox.size; i++) {
            drawShadowedText(g, messageBox.texts[i], centerX, y, Graphics.TOP | Graphics.HCENTER, messageBox.flags[i], 0xf0f0f0);
            y += 15;
        }
    }


    /**
     * Up and down arrows share a 12x6 region on row 179 at columns 0 and 24, and the down arrow is
     * drawn 7 pixels lower.
     */
    private void drawArrows(final Graphics g, final int xc, final int y, boolean up, boolean down) {
        if (up)
            drawFrameClipped(g, 0, xc - 6, y, 0xc, 0x6, 0x0, 179, true);
        if (down)
            drawFrameClipped(g, 0, xc - 6, y + 7, 0xc, 0x6, 0x18, 179, true);
    }


    /**
     * Covers the rectangle with the 64x32 region at (155, 250), cropping the last column and row;
     * here h is the tile width and w the tile height. For example, 100x40 gives columns of 64 and
     * 36 and rows of 32 and 8. fillW must be positive when fillH is, because the row step w is set
     * only inside the inner loop.
     */
    private void fillTiled(final Graphics g, int xFill, int yFill, int fillW, int fillH) {

        for (int w = 0; fillH > 0; fillH -= w, yFill += w) {
            int fw = fillW;
            int ofX = xFill;
            for (int h = 0; fw > 0; fw -= h, ofX += h) {
                h = fw > 64 ? 64 : fw;
                w = fillH > 32 ? 32 : fillH;
                drawFrameClipped(g, 0, ofX, yFill, h, w, 155, 250, true);
            }
        }
    }

    private void fillScreen(final Graphics g) {
        fillTiled(g, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a bottom-anchored menu showing at most seven entries starting at messageBox.offset,
     * with the optional current title in grey above them. The entry at depth (counted within the
     * visible window) is yellow and gets a pointer frame just right of its text, and entries whose
     * flag is false are grey.
     */
    private void drawSelectionMenu(final Graphics g) {
        final int clipX = 0;
        final int clipY = 0;
        final int clipW = screenWidth;
        final int clipH = screenHeight;
        // Reserves 15 pixels per visible entry plus 20, and a title row takes 15 more; for
        // example, four entries with a title start at screenHeight - 95.
        int y = screenHeight - (20 + TycoonGame.min(messageBox.size, 7) * 15);
        int h = -1;
        int w2 = 0;
        g.setClip(clipX, clipY, clipW, clipH);
        int width = 0;
        int w;
        if (messageBox.current.length() > 0) {
            width = g.getFont().stringWidth(messageBox.current);
            y -= 15;
        }
        for (int i = 0; i < TycoonGame.min(messageBox.size, 7); i++) {
            if ((w = g.getFont().stringWidth(messageBox.texts[i])) > width)
                width = w;
        }
        final int x = centerX - width / 2;
        g.setColor(0x006ead);
        g.fillRect(x - 2, y - 4, width + 4, 15 * (messageBox.size + (messageBox.current.length() > 0 ? 1 : 0)) + 8);
        if (messageBox.current.length() > 0) {
            drawShadowedText(g, messageBox.current, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xb0b0b0);
            y += 15;
        }
        for (int i = 0; i < TycoonGame.min(messageBox.size, 7); i++) {
            int color = 0xf0f0f0;
            if (messageBox.depth == i) {
                color = 0xf0f000;
                h = y;
            }
            if (!messageBox.flags[i + messageBox.offset]) color = 0xb0b0b0;
            if (messageBox.depth == i) w2 = g.getFont().stringWidth(messageBox.texts[i + messageBox.offset]);
            drawShadowedText(g, messageBox.texts[i + messageBox.offset], centerX, y, Graphics.TOP | Graphics.HCENTER, messageBox.flags[i + messageBox.offset], color);
            y += 15;
        }
        // The pointer sits 3 pixels right of half the selected text's width, so it follows the
        // length of the chosen entry.
        drawFrameClipped(g, 0, (w2 / 2 + centerX) + 3, h + 4, 0x10, 0xe, 0x24, 163, true);
    }

    /**
     * Header row for currentStats: icon, a title whose colour comes from blendColor driven by
     * frameCount, the year in green at the right, and cash below, green when positive and red at
     * zero or below.
     */
    private void drawUnitRow(final Graphics g, final String title, final int y) {
        drawFrameClipped(g, 0, 0 + 2, y + 1, 0x1e, 0x1b, 0x30 + 0x1e * currentStats.kind, 178, true);
        drawShadowedText(g, title, 0x22, y, Graphics.TOP | Graphics.LEFT, true, TycoonGame.blendColor(0xf0f000, 0xf0f0f0, 20, frameCount, 1));
        drawShadowedText(g, getYearText(), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf000);
        drawShadowedText(g, formatMoney(currentStats.cash), 0x22, y + 15, Graphics.TOP | Graphics.LEFT, true, currentStats.cash > 0 ? 0xf000 : 0xf00000);
    }

    /**
     * Draws the 6x5 board of units, with header parts chosen by flag bits. 0x1 is the stats row,
     * 0x40 a centred title with a timer hint, 0x100 the fixed heading with the selected name, 0x8
     * the selected unit's name, 0x10 the owner name, 0x20 its stars, 0x80 the action button, 0x4
     * the ticker and 0x2 the corner brackets around the selection.
     */
    private void drawBoardPanel(final Graphics g, final String msg, final int flags) {
        clearScreen(g);
        if (TycoonGame.hasBit(flags, 0x1))
            drawUnitRow(g, msg, 2);
        if (TycoonGame.hasBit(flags, 0x40)) {
            drawShadowedText(g, msg, centerX, 2, 17, true, 0xf0f000);
            if (timer > 0)
                drawTextKey(g, 154, centerX, 2 + 15, 17, true, 0xf0f0f0);
        }
        if (TycoonGame.hasBit(flags, 0x100)) {
            drawTextKey(g, 164, centerX, 2, 17, true, 0xf0f0f0);
            if (selRow != -1)
                drawShadowedText(g, game.texts[game.units[slotGrid[selRow][selCol]].nameId], centerX, 2 + 15, 17, true, 0xf0f0f0);
        }
        // The selected-unit lines need a selection whose grid id is not negative, since the id
        // indexes game.units.
        if (selRow != -1 && slotGrid[selRow][selCol] >= 0) {
            final int y = 47 - 15;
            if (TycoonGame.hasBit(flags, 0x8)) {
                drawShadowedText(g, game.texts[game.units[slotGrid[selRow][selCol]].nameId], centerX, y, 17, true, 0xf0f0f0);
            }
            boolean showPrice = false;
            boolean showYears = false;
            // With both bits set, the stars show during 32-frame windows where frameCount bit 5 is
            // clear and the owner name in the others; inactive units always show the owner name.
            if (TycoonGame.hasBit(flags, 0x10) && TycoonGame.hasBit(flags, 0x20)) {
                if ((frameCount & 32) == 0 && game.units[slotGrid[selRow][selCol]].active)
                    showPrice = true;
                else
                    showYears = true;
            }
            // With exactly one bit set, that single line shows all the time.
            if (TycoonGame.hasBit(flags, 0x10) ^ TycoonGame.hasBit(flags, 0x20)) {
                if (TycoonGame.hasBit(flags, 0x10))
                    showYears = true;
                if (TycoonGame.hasBit(flags, 0x20))
                    showPrice = true;
            }
            // Inactive units never show stars, whatever the flags.
            if (!game.units[slotGrid[selRow][selCol]].active)
                showPrice = false;
            if (showYears)
                drawShadowedText(g, getOwnerName(game.units[slotGrid[selRow][selCol]].getType()), centerX, 47, 17, true, 0xf0f0f0);
            if (showPrice)
                drawStars(g, game.units[slotGrid[selRow][selCol]].stars, centerX, 45, true);
        }


        // Cells are 16 pixels on a 19-pixel pitch with a 3-pixel margin, so the grey backing is 3
        // + 6 * 19 = 117 wide and 3 + 5 * 19 = 98 tall. gridX and gridY are kept in fields and
        // reused for the brackets below.
        gridY = (69 - 7);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x787878);
        gridX = (screenWidth - 117) / 2;
        g.fillRect(gridX, gridY, 117, 98);
        int py = gridY + 3;
        for (int yi = 0; yi < 5; yi++, py += 19) {
            int px = gridX + 3;
            for (int xi = 0; xi < 6; xi++, px += 19) {
                g.setClip(0, 0, screenWidth, screenHeight);
                final Unit unit = game.units[slotGrid[yi][xi]];
                // Units owned by highlightOwner get an 18x18 white border, one pixel larger than
                // the cell on every side.
                if (unit.getType() == game.highlightOwner) {
                    g.setColor(0xffffff);
                    g.fillRect(px - 1, py - 1, 18, 18);
                }
                switch (unit.group) {
                    case 8:
                        drawFrame(g, 0, px, py, 0x10, 0x10, 11 * 16, 100);
                        break;
                    case 9:
                        // Group 9 cells choose a 16-pixel frame by grid id minus 26. Group 8 cells
                        // share one frame. All other groups are drawn as colored squares with slot
                        // dots.
                        drawFrame(g, 0, px, py, 0x10, 0x10, 0xc0 + (slotGrid[yi][xi] - 26) * (0x10), 100);
                        break;
                    default:
                        g.setColor(game.groups[unit.group][0]);
                        g.fillRect(px, py, 0x10, 0x10);
                        // Four 5-pixel dots at slotOffsets * 7 inside the cell, grey for blocked
                        // slots and in the group's second colour otherwise.
                        for (int k = 0; k < 4; k++) {
                            final Slot slot = unit.slots[k];
                            if (slot.isBlocked()) {
                                g.setColor(0x808080);
                            } else
                                g.setColor(game.groups[game.units[slotGrid[yi][xi]].group][1]);
                            // A player-0 shop flagged in debt blinks red in state 22 every 8
                            // frames.
                            if ((slot.owner == 0 && slot.isRented() && slot.inDebt && screen == 22 && (frameCount & 8) > 0))
                                g.setColor(0xf00000);
                            // A slot with no product (-1) gets no dot, but its colour is still
                            // chosen first.
                            if (game.units[slotGrid[yi][xi]].slots[k].product != -1)
                                g.fillRect(px + 2 + slotOffsets[k][0] * 7, py + 2 + slotOffsets[k][1] * 7, 0x5, 0x5);
                        }
                        break;
                }
                // Unowned cells (type -1) get the tiled frame drawn over them.
                if (unit.getType() == -1)
                    fillTiled(g, px, py, 0x10, 0x10);
            }
        }
        // After five rows, py is gridY + 98, so the button row starts at gridY + 100, which is
        // 162.
        int y = py + 2;

        g.setClip(0, 0, screenWidth, screenHeight);
        if (TycoonGame.hasBit(flags, 0x80))
            drawActionButton(g, y, ((selRow == -1) ? true : false), ((selRow == -1) ? true : false));
        y += 15;

        if (TycoonGame.hasBit(flags, 0x4))
            drawScrollingText(g, y);

        if (TycoonGame.hasBit(flags, 0x2) && selRow != -1) {
            final int px = gridX + 3 + selCol * 19;
            final int py2 = gridY + 3 + selRow * 19;
            // frameCount / 2 & 3 binds as (frameCount / 2) & 3, so the four wiggle steps change
            // every two frames.
            int wiggle = wiggleTable[frameCount / 2 & 3] - 2;
            // State 25 holds the brackets still while timer runs, then wiggles twice as fast by
            // stepping every frame.
            if (screen == 25) {
                if (timer > 0)
                    wiggle = 0;
                else {
                    wiggle = wiggleTable[frameCount & 3] - 2;
                }
            }
            // The four 9x9 corners come from columns 0 and 9 on rows 160 (top) and 169 (bottom),
            // each pushed outward by wiggle.
            drawFrame(g, 0, (px - 0x9) - wiggle, (py2 - 0x9) - wiggle, 0x9, 0x9, 0 * 0x9, 160);
            drawFrame(g, 0, (px + 0x10) + wiggle, (py2 - 0x9) - wiggle, 0x9, 0x9, 1 * 0x9, 160);
            drawFrame(g, 0, (px + 0x10) + wiggle, (py2 + 0x10) + wiggle, 0x9, 0x9, 1 * 0x9, 169);
            drawFrame(g, 0, (px - 0x9) - wiggle, (py2 + 0x10) + wiggle, 0x9, 0x9, 0 * 0x9, 169);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the isometric close-up of the current unit: back decorations, back connectors and back
     * sprites, then the four slot pieces (or one centre sprite when inactive) and markers, then
     * the front pass of the same three layers so they overlap the pieces. flags: 0x40 ring, 0x10
     * name, 0x2 owner name, otherwise 0x8 stars, 0x20 status box, 0x4 ticker, 0x1 header row.
     */
    private void drawDetailPanel(final Graphics g, final String title, int flags) {
        clearScreen(g);
        // The 176x117 background sits at y 38, the same offset passed to drawCardStack so the
        // decorations line up with it; the piece anchor x 88 is half its width.
        drawFrame(g, 0, 0, 48 - 10, 0xB0, 0x75, 0, 0);

        if (TycoonGame.hasBit(flags, 0x40) && game.currentUnit.active) {

            // The ring is green when the slot is empty in state 29 or filled in state 23, and red
            // otherwise.
            if ((screen == 29 && selectedSlot.product == -1) || (screen == 23 && selectedSlot.product != -1))
                drawBlinkRing(g, true);
            else
                drawBlinkRing(g, false);
        }
        drawCardStack(g, 0, 0 + 48 - 10, game.currentUnit, false);
        if (game.currentUnit.active)
            drawConnectors(g, false);
        drawHighlights(g, false);

        if (game.currentUnit.active) {
            for (int slot_n = 0; slot_n < 4; slot_n++) {
                // directions[facing] maps each screen position to a slot index, so rotating facing
                // turns the whole building without moving slot data.
                int r2 = game.directions[game.facing][slot_n];
                final Slot slot = game.units[slotGrid[selRow][selCol]].slots[r2];
                drawPiece(g, slot, slot_n);
            }
        } else {
            drawCenterPiece(g);
        }
        drawMarkers(g);

        g.setClip(0, 0, this.screenWidth, screenHeight);
        // The slot at screen position 3 for the current facing is the one the status box
        // describes.
        Slot slot = game.units[slotGrid[selRow][selCol]].slots[game.directions[game.facing][3]];
        drawCardStack(g, 0, 0 + 48 - 10, game.currentUnit, true);
        if (game.currentUnit.active)
            drawConnectors(g, true);
        drawHighlights(g, true);

        g.setClip(0, 0, this.screenWidth, screenHeight);
        if (TycoonGame.hasBit(flags, 0x10))
            drawShadowedText(g, game.texts[game.currentUnit.nameId], centerX, 115, 17, true, 0xf0f0f0);

        if (TycoonGame.hasBit(flags, 0x2))
            drawShadowedText(g, getOwnerName(game.currentUnit.getType()), centerX, 130, 17, true, 0xf0f0f0);
        else if (TycoonGame.hasBit(flags, 0x8) && game.currentUnit.active)
            drawStars(g, game.currentUnit.stars, centerX, 130, true);
        if (TycoonGame.hasBit(flags, 0x20)) {
            String action = null;
            String status;
            // The status box sits 60 pixels above the bottom, leaving the last 30 pixels for the
            // ticker.
            final int y = screenHeight - 30 * 2;
            if (game.currentUnit.active) {
                if (slot.product != -1) {
                    status = game.texts[32 + slot.product];
                    // In state 23, owner type 0 and a product other than 0 use text 156, and
                    // everything else uses 155; state 29 offers text 175 only for product 0 when
                    // the group's fourth value is 0.
                    if (screen == 23) {
                        if (slot.product != 0 && game.currentUnit.getType() == 0)
                            action = game.texts[156];
                        else
                            action = game.texts[155];
                    } else if (screen == 29) {
                        if (slot.product == 0 && game.currentUnit.getType() == 0 && game.groups[game.currentUnit.group][3] == 0)
                            action = game.texts[175];
                    }
                } else {
                    status = game.texts[157];
                    if (screen == 29) {
                        action = game.texts[158];

                    }
                }
            } else {
                // Inactive units show text 186 and their share as money in place of an action.
                status = game.texts[186];
                action = formatMoney(game.currentUnit.share);
            }
            if (status != null) {
                int width;
                width = g.getFont().stringWidth(status);

                int height = 15;

                if (action != null) {
                    width = g.getFont().stringWidth(action);
                    height += 15;
                }
                // The box always spans the full screen width, whatever the text widths.
                width = this.screenWidth;

                height += 4;
                g.setColor(0x403840);
                g.fillRect(centerX - width / 2, y - 2, width, height);
                // Side arrows appear only when idle; arrowState picks a 15-pixel frame column for
                // each arrow.
                if (busyTicks == 0 && alertTicks == 0) {
                    if (game.currentUnit.active) {
                        drawFrameClipped(g, 0, 8, y, 15, 14, 0 + arrowState(0) * (15), 145, true);
                        drawFrameClipped(g, 0, this.screenWidth - 15 - 8, y, 15, 14, 0 + 30 + arrowState(1) * (15), 145, true);
                    }
                } else {
                    // While a busy or alert countdown runs, its message replaces both lines.
                    action = null;
                    if (busyTicks != 0)
                        status = game.texts[159];
                    else
                        status = game.texts[160];
                    // Clearing 0x4 hides the ticker below for this frame, leaving the busy or
                    // alert message alone at the bottom.
                    flags &= ~0x4;
                }

                int color = 0xf0f0f0;
                // A player-0 shop flagged in debt is shown in red in state 23, matching the board
                // blink.
                if ((screen == 23 && slot.owner == 0 && slot.isRented() && slot.inDebt))
                    color = 0xf00000;

                drawShadowedText(g, status, centerX, y, 17, true, color);
                if (action != null)
                    drawShadowedText(g, action, centerX, y + 15, 17, true, 0xf0f0f0);
            }
        }
        if (TycoonGame.hasBit(flags, 0x4) && game.currentUnit.active)
            drawScrollingText(g, screenHeight - 30);

        // The header row is drawn last so no part of the building can cover it.
        if (TycoonGame.hasBit(flags, 0x1))
            drawUnitRow(g, title, 2);
        g.setClip(0, 0, this.screenWidth, screenHeight);
    }

    /**
     * Shows the sheet region (cx, cy, xc, yc) at (xs, ys) by clipping to the destination and
     * drawing the whole image shifted by (-cx, -cy); for example, xs 10 and cx 48 place the image
     * at x -38. The clip stays narrowed afterwards.
     */
    private static void drawImageClipped(final Graphics g, final Image image, final int xs, final int ys, final int xc, final int yc, final int cx, final int cy) {
        g.setClip(xs, ys, xc, yc);
        g.drawImage(image, xs - cx, ys - cy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Leaves the clip on the drawn region, so any following plain drawing must reset it first.
     */
    private void drawFrame(final Graphics g, final int imageIndex, final int xs, final int ys, final int xc, final int yc, final int cx, final int cy) {
        drawImageClipped(g, images[imageIndex], xs, ys, xc, yc, cx, cy);
    }

    private void drawFrameClipped(final Graphics g, final int imageIndex, final int xs, final int ys, final int xc, final int yc, final int cx, final int cy, final boolean resetClip) {
        drawImageClipped(g, images[imageIndex], xs, ys, xc, yc, cx, cy);
        // resetClip restores the full-screen clip, which lets callers follow with text without
        // their own setClip.
        if (resetClip) g.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Stacks count 64-pixel tiles upward at 16 pixels per level from the anchor plus
     * tileOffsets[rot]. Raised tiles use the 33-pixel-tall region at x 240 and sit 16 pixels
     * higher; plain tiles use the region at x 176.
     */
    private void drawStack(final Graphics g, final int rot, final int count, final boolean raised) {
        int my;
        for (int i = 0; i < count; i++) {
            my = -(i * 16);
            if (raised) {
                drawFrame(g, 0, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1] - 16, 0x40, 0x20 + 1, 15 * 0x10, 14);
            } else {
                drawFrame(g, 0, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1], 0x40, 0x20, 11 * 0x10, 14);
            }
        }

    }

    /**
     * Draws count levels of a slot's piece from sheets 1 and 2, stacked 16 pixels apart, with a
     * cap above the last level when the stack reached slot.level or gap forces it. The cap sits 7
     * pixels above the next level and reads a 38-pixel row chosen by variant.
     */
    private void drawPieceStack(final Graphics g, final Slot slot, final int rot, int count, boolean gap) {
        int my;
        int i;
        int color;
        // Products 0 and 1 have fixed color columns. Any other product picks its column from tier,
        // each column being 64 pixels wide.
        if (slot.product == 0)
            color = 3 * 0x10 * 0x04;
        else if (slot.product == 1)
            color = 4 * 0x10 * 0x04;
        else
            color = slot.tier * 0x10 * 0x04;
        // The colour picked above selects a column: product 0 reads x 192, product 1 reads x 256,
        // and tier 2 reads x 128.
        for (i = 0; i < count; i++) {
            my = -(i * 16);
            drawFrame(g, 0x1, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1], 0x40, 0x20, color, 0 + slot.variant * 0x20);
            // The bottom level and the top level (level - 1) use dedicated end frames, and the
            // levels between use the plain body frame.
            if (i == 0)
                drawFrame(g, 0x2, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1], 0x40, 0x20, 0, 0 + 0x1f * slot.product);
            else if (i == slot.level - 1)
                drawFrame(g, 0x2, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1], 0x40, 0x20, 0x40, 0 + 0x1f * slot.product);
            else
                drawFrame(g, 0x1, 88 + tileOffsets[rot][0], 96 + my + tileOffsets[rot][1], 0x40, 0x1f, color, 0x8c);
        }
        // After the loop i equals count, so the cap goes on exactly one level above the last drawn
        // one.
        if (count > 0 && (i == slot.level || gap))
            drawFrame(g, 0x1, 88 + tileOffsets[rot][0], 96 - i * 16 + tileOffsets[rot][1] - 7, 0x40, 0x26, color, 0x40 + 0x26 * slot.variant);
    }

    /**
     * Draws a slot in three layers in this order: a raised stack, the piece stack, then the base
     * stack, each included only for some phase values. Counts that grow use phaseTicks / 4, so
     * phaseTicks 10 shows 2 levels.
     */
    private void drawPiece(final Graphics g, final Slot slot, final int rot) {
        int count;

        // Empty slots and level 0 draw nothing.
        if (slot.product == -1 || slot.level == 0)
            return;
        if (slot.phase == 0 || slot.phase == 1 || slot.phase == 3 || slot.phase == 5) {
            if (slot.phase == 0 || slot.phase == 3 || slot.phase == 5)
                count = slot.phaseTicks / 4;
            else
                count = slot.level;
            drawStack(g, rot, count, true);
        }
        // Phase 0 is the only phase without the piece layer.
        if (slot.phase == 1 || slot.phase == 2 || slot.phase == 3 || slot.phase == 6 || slot.phase == 5 || slot.phase == 4 || slot.phase == 7) {
            // A positive effectTicks overrides phaseTicks: effectTicks / 8 levels are drawn with the top cap
            // forced.
            if (slot.effectTicks > 0) {
                count = (slot.effectTicks / 2) / 4;
                drawPieceStack(g, slot, rot, count, true);
            } else {
                if (slot.phase == 1)
                    count = slot.phaseTicks / 4;
                else
                    count = slot.level;
                drawPieceStack(g, slot, rot, count, false);
            }
        }
        // Phase 7 is the only phase without the base layer.
        if (slot.phase == 0 || slot.phase == 1 || slot.phase == 2 || slot.phase == 3 || slot.phase == 6 || slot.phase == 4 || slot.phase == 5) {
            // Phases 2, 4 and 6 shrink the base stack as phaseTicks rises, using level - phaseTicks /
            // 4.
            if (slot.phase == 0 || slot.phase == 3 || slot.phase == 5)
                count = slot.phaseTicks / 4;
            else if (slot.phase == 2 || slot.phase == 6 || slot.phase == 4)
                count = slot.level - slot.phaseTicks / 4;
            else
                count = slot.level;
            drawStack(g, rot, count, false);
        }
    }

    /**
     * Draws the moving markers for the first countShoppers rows of game.board, in the back or
     * front pass. Each row holds an origin (0, 1), from and to sides (2, 3), progress and length
     * (4, 5) and a sprite row (7).
     */
    private void drawConnectors(final Graphics g, final boolean bottom) {
        int mx2 = 0;
        int my2 = 0;
        int shoppers = TycoonGame.countShoppers();

        for (int i = 0; i < shoppers; i++) {
            final int[] pipe = game.board[i];
            // pipes touching side 2 are drawn in front of the stack
            if ((bottom & (pipe[2] == 2 || pipe[3] == 2)) | ((!bottom) & (pipe[2] != 2 && pipe[3] != 2))) {
                int x1 = pipe[0] + pointOffsets[pipe[2]][0];
                int y1 = pipe[1] + pointOffsets[pipe[2]][1];
                int x2 = pipe[0] + pointOffsets[pipe[3]][0];
                int y2 = pipe[1] + pointOffsets[pipe[3]][1];
                // Position is linear in progress / length; for example, from side 3 at (2, 76) to
                // side 1 at (150, 76) with progress 3 of 4 gives x 2 + 148 * 3 / 4 = 113. Length
                // must be nonzero.
                mx2 = x1 + (x2 - x1) * pipe[4] / pipe[5];
                my2 = y1 + (y2 - y1) * pipe[4] / pipe[5];
                // Board y is halved for the isometric view; the column combines pipeFrames for the
                // side pair with flowFrames stepped by progress modulo 8.
                drawFrame(g, 0, 9 + mx2, 58 + my2 / 2 - 9, 6, 9, 0x90 + 30 * pipeFrames[pipe[2]][pipe[3]] + 6 * flowFrames[pipe[4] % 8], 0x75 + 9 * pipe[7]);
            }
        }
    }

    /**
     * With vertical true it returns walkable[side][c], otherwise the opposite, so the two passes
     * of drawHighlights split the same cells between them.
     */
    private static boolean isAllowed(final boolean vertical, final int side, final int c) {
        if (vertical)
            return game.walkable[side][c];
        if (game.walkable[side][c])
            return false;
        return true;
    }

    /**
     * Draws up to three sprites from vehicles in the back or front pass. Each buffer is {hidden,
     * x, top, side, c, frame}; only entries with buffer[0] == 0, accepted by isAllowed for this
     * pass and starting left of the screen's right edge are drawn.
     */
    private void drawHighlights(final Graphics g, final boolean bottom) {
        for (int i = 0; i < 3; i++) {
            final short[] buffer = vehicles[i];
            short cols = buffer[0];
            short px2 = buffer[1];
            short top = buffer[2];
            short side = buffer[3];
            short c = buffer[4];
            short position = buffer[5];


            if ((cols == 0) && (isAllowed(bottom, c, side)) &&
                    (px2 - 7 - 4) < screenWidth) {
                // Sprites are 31x19 regions at column 31 * frame, on a row from highlightFrames
                // plus any crop offset, drawn at y top + 38 to line up with the panel.
                int h = 19;
                top -= 7;
                int yc = 0;
                // crop the sprite to the 117 pixel tall board area
                if (top < 0) {
                    h += top;
                    yc = -top;
                    top = 0;
                }
                if (top + 19 > 117)
                    h -= (top + 19 - 117);
                // A sprite pushed fully outside the 117-pixel area has h of 0 or less and is
                // skipped.
                if (h > 0)
                    drawFrame(g, 0, px2 - 15, top + 38, 31, h, 31 * position, 206 + yc + 19 * highlightFrames[c][side]);
            }
        }
    }

    /**
     * Serves states 11 to 13 and 33: a title bar, a 7-row box and lines scrolled by listScroll
     * pixels, with up and down arrows that blink while their counters run. State 33 also draws a
     * 90x69 prompt picture from sheet 3, with its row chosen by promptOption.
     */
    private void drawListScreen(final Graphics g) {
        final int frameRows = 7;
        final int frameTop = (drawTitleBar(g, game.texts[54]) + 16);
        g.setColor(colorPairs[4][0]); // list bg
        g.fillRect(0 + 7, frameTop + 2, screenWidth - 14, 15 * frameRows);
        g.setColor(colorPairs[4][1]); // list border
        drawOutlinedBox(g, 0 + 5, frameTop, screenWidth - 10, 15 * frameRows + 4);

        g.setColor(0xf0f0f0);
        int y = frameTop + 9;
        final int topLine = y;
        // listScroll is in pixels and each line is 15 pixels tall. For example, 37 starts at
        // line 2 and shifts the text up 7 pixels, with the clip hiding the partial line.
        int lineIndex = listScroll / 15;
        // The clip admits six 15-pixel rows (90 pixels), hiding the seventh row and any partial
        // line.
        g.setClip(0, y, screenWidth, 90);
        y -= listScroll % 15;
        for (int r = 0; r < frameRows; r++) {
            if (r < lineCount && lines[lineIndex] != null) {
                String str;
                // While promptRequired is set, the first two lines use the primary font and the rest
                // use the secondary font.
                if ((lineIndex == 0 || lineIndex == 1) && promptRequired) {
                    g.setFont(Fonts.primary);
                } else
                    g.setFont(Fonts.secondary);
                str = lines[lineIndex++];
                g.drawString(str, centerX, y, 17);
            }
            y += 15;
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        // The up arrow shows whenever the list is scrolled; an odd counter selects the frame 12
        // pixels along, so the arrow flickers while it counts down once per paint.
        if (listScroll > 0) {
            int frame = 0;
            if (game.scrollUpBlink > 0) {
                if ((game.scrollUpBlink & 1) > 0)
                    frame += 12;
            }
            drawFrame(g, 0, centerX - 6, topLine - 4 - 12, 0xc, 0x6, frame, 179);
            if (game.scrollUpBlink > 0)
                --game.scrollUpBlink;
        } else {
            game.scrollUpBlink = 0;
        }

        // The down arrow shows until the scroll nears the end; for example, 10 lines hide it once
        // listScroll reaches 58.
        if (listScroll < (lineCount - 6) * 15 - 2) {
            int frame = 24;
            if (game.scrollDownBlink > 0) {
                if ((game.scrollDownBlink & 1) > 0)
                    frame += 12;
            }
            drawFrame(g, 0, centerX - 6, topLine + 105, 0xc, 0x6, frame, 179);
            if (game.scrollDownBlink > 0)
                --game.scrollDownBlink;
        } else {
            game.scrollDownBlink = 0;
        }

        if (screen == 33) {
            drawFrameClipped(g, 3, 85, 136, 0x5a, 0x45, 0 * 0x5a, 0 + 0x45 * promptOption, true);
        }
    }

    /**
     * The right and bottom lines are at xs + xc - 1 and ys + yc - 1, so the box covers exactly xc
     * by yc pixels; for example, (5, 10, 20, 8) spans x 5..24 and y 10..17.
     */
    private static void drawOutlinedBox(final Graphics g, final int xs, final int ys, final int xc, final int yc) {
        final int y = (ys + yc - 1);
        final int x = (xs + xc - 1);
        g.drawLine(xs, ys, x, ys);
        g.drawLine(xs, y, x, y);
        g.drawLine(xs, ys, xs, y);
        g.drawLine(x, ys, x, y);
    }

    /**
     * Fills the background and draws a logo frame (except in states 5 and 33), a double blue
     * border, the upper-case title, a divider and the footer labels, and returns the y just below
     * the divider. For example, most states return 67, while state 33 skips the logo space and
     * returns 24.
     */
    private int drawTitleBar(final Graphics g, final String mainTitle) {
        int y = 8;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor((0x42) << 16 | (0x28) << 8 | 0x42);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (screen != 33) {
            if (screen != 5)
                drawFrameClipped(g, 0, (centerX - 46) + 1, y, 0x5d, 0x2a, 155, 206, true);
            y += 43;
        }
        g.setColor(0x082cb5);
        drawOutlinedBox(g, 1, 1, screenWidth - 2, screenHeight - 2);
        drawOutlinedBox(g, 2, 2, screenWidth - 4, screenHeight - 4);
        g.setFont(Fonts.secondary);
        g.setColor(0xb3a9b3);
        g.drawString(mainTitle.toUpperCase(), centerX, y + 1, Graphics.TOP | Graphics.HCENTER);
        y += 13;
        g.drawLine(5, y, screenWidth - 6, y);
        // A negative, odd holdTicks lightens the footer label.
        if (game.holdTicks < 0) {
            if ((game.holdTicks & 1) > 0) {
                g.setColor(0xdcdcdc);
            }
        }

        // States 6 and 43 get no footer label here; state 5 shows the exit label for the
        // highlighted entry, and state 33 puts text 51 at the left instead.
        if (screen != 6 && screen != 43) {
            if (screen != 33) {
                if (screen != 5)
                    g.drawString(game.texts[96], screenWidth - 4, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                else
                    g.drawString(game.exitLabels[messageBox.offset + messageBox.depth], screenWidth - 4, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString(game.texts[51], 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        // Reset so the lightened footer colour does not carry into the caller's drawing.
        g.setColor(0xb3a9b3);
        y += 3;
        return y;
    }

    /**
     * Draws up to seven list entries as 20-pixel buttons on a 21-pixel pitch below the title bar,
     * the selected one in its highlight colour. A positive holdTicks lightens the left label and
     * flashes the selection. Apart from state 5, it adds a pointer and up/down arrows based on the
     * absolute position offset + depth.
     */
    private void drawChoiceScreen(final Graphics g) {
        // Starts far off screen so the pointer is not visible when the selected entry is outside
        // the visible window.
        int h = -1000;
        int y = drawTitleBar(g, messageBox.current);


        if (game.holdTicks > 0) {
            if ((game.holdTicks & 1) > 0) {
                g.setColor(0xdcdcdc);
            }
        }
        if (screen != 5)
            g.drawString(game.texts[0], 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        else
            g.drawString(game.selectLabels[messageBox.offset + messageBox.depth], 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);


        g.setColor(0xb3a9b3);
        int mc = 0;
        g.setFont(Fonts.primary);
        for (int i = 0; i < TycoonGame.min(messageBox.size, 7); y += 21, i++) {
            mc = (i == messageBox.depth) ? 1 : 0;
            // When lastIndex is set, every entry takes that one colour row instead of its own.
            int mi = game.lastIndex == -1 ? i + messageBox.offset : game.lastIndex;
            // Bit 2 of holdTicks unhighlights the selected row every other 2-frame step, which
            // makes it flash.
            if (game.holdTicks > 0) {
                if ((game.holdTicks & 2) > 0)
                    mc = 0;
            }
            g.setColor(colorPairs[mi][mc]);
            g.fillRect(7, y + 3, screenWidth - 14, 14);
            g.setColor(colorPairs[mi][1]);
            drawOutlinedBox(g, 0 + 5, y, screenWidth - 10, 20 + 0);
            g.drawLine(0 + 7, y + 2, screenWidth - (8 + 0), y + 2);
            g.drawLine(screenWidth - (8 + 0), y + 2 + 1, screenWidth - (8 + 0), y + 15 + 1);


            if (game.repeatPhase != 0) {
                // With repeatPhase nonzero, each row gets a 30x17 icon whose column steps by 30
                // per visible row.
                drawFrameClipped(g, 0, 0 + 10, y + 2, 0x1e, 0x11, 0x4b + 0x1e * i, 0xa0, true);
            }
            drawOutlinedText(g, messageBox.texts[i + messageBox.offset].toUpperCase(), centerX, y + 5, Graphics.TOP | Graphics.HCENTER, 0xffffff);
            if (messageBox.depth == i)
                h = y;
        }
        if (screen != 5) {
            drawFrameClipped(g, 0, centerX + 29, h + 12, 0x10, 0xe, 0x24, 163, true);
            drawArrows(g, centerX, screenHeight - 16, messageBox.offset + messageBox.depth > 0, (messageBox.offset + messageBox.depth) < messageBox.size - 1);
        }
    }

    private void drawCenterPiece(final Graphics g) {
        // Group 8 always uses sprite 4. Any other group subtracts 26 from the grid id, which must
        // land in 0..3 because spriteRects has five entries.
        int sprite = slotGrid[selRow][selCol];
        if (game.currentUnit.group == 8)
            sprite = 4;
        else
            sprite -= 26;
        final int[] rect = spriteRects[sprite];
        drawImageClipped(g, imageB, rect[0] + 88, rect[1] + 96, rect[2], rect[3], rect[4], rect[5]);
    }

    /**
     * Also resets the clip, so drawers that start with it need not undo a previous drawer's
     * narrowed clip.
     */
    private void clearScreen(final Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x403840);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }


    /**
     * The shadow is the same text in black 2 pixels down and right, drawn first so the coloured
     * text covers it; the text colour is left set afterwards.
     */
    private static void drawShadowedText(final Graphics g, final String text, final int x, final int y, final int anchor, final boolean showShadow, final int color) {
        if (showShadow) {
            g.setColor(0);
            g.drawString(text, x + 2, y + 2, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    private void drawTextKey(final Graphics g, final int textIndex, final int x, final int y, final int anchor, final boolean shadow, final int color) {
        drawShadowedText(g, game.texts[textIndex], x, y, anchor, shadow, color);
    }

    /**
     * Four black copies offset diagonally by one pixel give a one-pixel outline around the
     * coloured text.
     */
    private static void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int anchor, final int color) {
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Shown only when no countdown runs, the state is not a menu state and nextState is positive;
     * board states 22 and 28 use text 48 and the others text 96.
     */
    private void drawHint(final Graphics g) {
        if (busyTicks == 0 && alertTicks == 0 && !isMenuState()) {
            if (nextState > 0) {
                if (screen == 22 || screen == 28) {
                    drawFooterMessage(g, game.texts[48]);
                } else {
                    drawFooterMessage(g, game.texts[96]);
                }
            }
        }
    }

    private void drawLabelKey(final Graphics g, final int textIndex, final int color) {
        drawFooterText(g, game.texts[textIndex], color);
    }

    private void drawFooterKey(final Graphics g, final int textIndex) {
        drawFooterMessage(g, game.texts[textIndex]);
    }

    /**
     * Left-aligned on the bottom edge, where drawFooterMessage uses the right-aligned corner, so
     * both labels can appear at once.
     */
    private void drawFooterText(final Graphics g, final String text, final int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        drawShadowedText(g, text, 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT, true, color);
    }

    private void drawFooterMessage(final Graphics g, final String text) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xff0000);
        drawShadowedText(g, text, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT, true, 0xf0f0f0);
    }

    /**
     * Pulses a two-pixel diamond outline around the centre tile, green when valid and red
     * otherwise. Brightness is 128 + 127 * wave / 1000, so a wave value of 1000 gives 255 and 0
     * gives 128; the table index advances 8 per frame and repeats every 32 frames. In state 23 the
     * ring sits one pixel lower.
     */
    private void drawBlinkRing(final Graphics g, final boolean valid) {
        int cy;

        cy = 96;
        if (screen == 23)
            cy += 1;


        final int shift = 128;
        final int mult = 127;
        // pulse brightness taken from the wave table
        int c = shift + (mult) * game.waveTable[frameCount * 8 % 256] / 1000;
        if (valid)
            g.setColor(0, c, 0);
        else
            g.setColor(c, 0, 0);

        g.drawLine(56, cy + 15, 87, cy + 0);
        g.drawLine(57, cy + 16, 87, cy + 1);
        g.drawLine(88, cy + 0, 119, cy + 15);
        g.drawLine(88, cy + 1, 118, cy + 15);
        g.drawLine(119, cy + 16, 88, cy + 33);
        g.drawLine(118, cy + 16, 88, cy + 32);
        g.drawLine(87, cy + 32, 56, cy + 16);
        g.drawLine(87, cy + 31, 57, cy + 16);
    }

    /**
     * While input is off, scrolls tickerText left by 2 pixels per paint, drawing at most 64
     * characters from tickerIndex. Once tickerShift passes the width of the leading character, the
     * text moves on one character and measures the next one's width; for example, a 6-pixel
     * character is dropped after 3 paints. At the end of the text it wraps to the start.
     */
    private void drawScrollingText(final Graphics g, final int y) {
        if (!game.inputOn) {
            final Font font = g.getFont();
            g.setFont(Fonts.ticker);
            g.setColor(0xf000);
            g.drawString(tickerText.substring(tickerIndex, Math.min(
                    tickerIndex + 64, tickerText.length())), (2) - tickerShift, y, Graphics.TOP | Graphics.LEFT);
            g.setFont(font);
            tickerTicks += 2;
            tickerShift += 2;
            if (tickerShift >= tickerCharWidth) {
                tickerShift -= tickerCharWidth;
                tickerIndex++;
                if (tickerIndex == tickerText.length()) {
                    tickerIndex = 0;
                    tickerShift = 0;
                }
                tickerCharWidth = Fonts.ticker.stringWidth(tickerText.substring(tickerIndex, tickerIndex +
                        1));
            }
        }
    }

    /**
     * Serves state 35: a slot's financial breakdown with fixed-position rows of tier, expenses,
     * upkeep and revenue, then the result revenue - (expenses + upkeep). For example, 500 - (300 +
     * 250) = -50 is shown in red. The running y reaches 137 after its eight steps, so product 0's
     * extra lines start just below the result row at 122.
     */
    private void drawResultScreen(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        drawTextKey(g, 86, 2, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f000);
        drawShadowedText(g, getYearText(), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf000);
        y += 15;
        y += 15;
        drawTextKey(g, 32 + selectedSlot.product, centerX, 47 - 15, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 15;
        drawShadowedText(g, getOwnerName(selectedSlot.owner), centerX, 47, 17, true, 0xf0f0f0);
        y += 15;
        drawShadowedText(g, game.texts[88], rightX - 48, 62, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, game.texts[62 + selectedSlot.tier], rightX, 62, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawShadowedText(g, game.texts[148] + ":", rightX - 48, 77, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, formatMoney(selectedSlot.expenses), rightX, 77, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 203, rightX - 48, 92, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, formatMoney(selectedSlot.upkeep), rightX, 92, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 78, rightX - 48, 107, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, formatMoney(selectedSlot.revenue), rightX, 107, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        final int missed = (selectedSlot.revenue) - (selectedSlot.expenses + selectedSlot.upkeep);
        drawTextKey(g, 89, rightX - 48, 122, Graphics.TOP | Graphics.RIGHT, true, missed >= 0 ? 0xf0f0f0 : 0xf00000);
        drawShadowedText(g, formatMoney(missed), rightX, 122, Graphics.TOP | Graphics.RIGHT, true, missed >= 0 ? 0xf0f0f0 : 0xf00000);
        if (selectedSlot.product == 0) {
            y += 15;
            for (int i = 0; i < lineCount; i++) {
                drawShadowedText(g, lines[i], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf000);
                y += 15;
            }

        }
    }

    /**
     * Serves state 36: a slot's product, tier, capacity, unit price, potential income (price *
     * capacity, so 12 * 5 = 60), sold and missed counts and unit value. Player 0's own slots add
     * the unit price in green and a hint line.
     */
    private void drawStatsPage(final Graphics g) {
        int y = 0;
        clearScreen(g);
        y += 2;
        drawTextKey(g, 66, 2, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f000);
        y += 30;
        drawShadowedText(g, game.texts[32 + selectedSlot.product], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 15;
        drawShadowedText(g, game.texts[88], rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, game.texts[62 + selectedSlot.tier], rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 200, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(selectedSlot.capacity), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 201, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(game.products[selectedSlot.product].price), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 202, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(game.products[selectedSlot.product].price * (selectedSlot.capacity)), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 90, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(selectedSlot.soldCount), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 91, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(selectedSlot.missedCount), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 92, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        drawShadowedText(g, String.valueOf(game.products[selectedSlot.product].unitValue), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf0f0f0);
        if (selectedSlot.owner == 0) {
            y += 15;
            drawTextKey(g, 93, rightX - 48, y, Graphics.TOP | Graphics.RIGHT, true, 0xf000);
            drawShadowedText(g, String.valueOf(selectedSlot.unitPrice), rightX, y, Graphics.TOP | Graphics.RIGHT, true, 0xf000);

            g.setColor(0xf0f0f0);
            g.drawString(game.texts[94], centerX, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
        }
        drawLabelKey(g, 185, 0xf0f0f0);
        drawFooterKey(g, 184);
    }

    /**
     * Serves state 26: after collectOwnedSlots, it draws one 28-pixel cell per entry of slotList,
     * timer cells in all, 8 pixels apart and centred. For example, timer 3 gives width 28 + 36 * 2
     * = 100, starting at centerX - 50.
     */
    private void drawHandScreen(final Graphics g) {
        collectOwnedSlots();
        clearScreen(g);
        int y = 0 + 2;
        drawTextKey(g, 161, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        drawShadowedText(g, game.texts[unit.nameId], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        if (unit.active)
            drawStars(g, unit.stars, centerX, y + 15, true);
        final int gap = 8;
        final int width = 28 + (28 + gap) * (timer - 1);
        final int size = 28;
        int x = centerX - width / 2;
        int py2 = centerY - 32;
        g.setColor(game.groups[unit.group][0]);
        g.setClip(0, 0, screenWidth, screenHeight);
        int px2 = x;
        int py3 = py2;
        for (int i = 0; i < timer; i++) {
            Unit item = game.units[slotList[i]];
            g.setColor(game.groups[unit.group][0]);
            g.fillRect(px2, py3, size, size);
            switch (unit.group) {
                case 8:
                    drawFrame(g, 0, px2, py3, size, size, 0, 117);
                    break;
                case 9:
                    drawFrame(g, 0, px2, py3, size, size, (28) + (slotList[i] - 26) * (28), 117);
                    break;
            }
            // The entry equal to frame shows a blinking placeholder icon on 8-frame steps, while
            // the others show their owner's icon below the cell or the tiled frame when unowned.
            if (slotList[i] != frame) {
                if (item.getType() != -1)
                    drawFrameClipped(g, 0, px2 + size / 2 - 15, py3 + size, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[item.getType()].kind, 178, true);
                else
                    fillTiled(g, px2, py3, size, size);
            } else {
                if ((frameCount & 8) > 0) {
                    drawFrameClipped(g, 0, px2 + size / 2 - 15, py3 + size, 0x1e, 0x1b, 228, 178, true);
                }

            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if (item.active) {
                for (int slot_n = 0; slot_n < 4; slot_n++) {
                    final Slot slot = item.slots[slot_n];
                    if (slot.isBlocked()) {
                        g.setColor(0x808080);
                    } else
                        g.setColor(game.groups[item.group][1]);
                    if (item.slots[slot_n].product != -1)
                        g.fillRect(px2 + 4 + (slot_n / 2) * 12, py3 + 4 + (slot_n & 1) * 12, 8, 8);
                }
            }
            px2 += size + gap;
        }


        drawActionButton(g, screenHeight - 45, true, true);
    }

    /**
     * Draws the centred button for text 162, yellow when enabled, with wiggling corner brackets
     * when selected; the brackets wrap a 16-pixel height starting at y - 1.
     */
    private void drawActionButton(final Graphics g, final int y, final boolean enabled, final boolean selected) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x0172ff);
        int x;
        int width = g.getFont().stringWidth(game.texts[162]) + 4;
        // keep the button width even so it centers evenly
        if ((width & 1) > 0)
            width++;
        x = centerX - width / 2;
        g.fillRect(x, y - 1, width, 14);
        if (enabled)
            g.setColor(0xf0f000);
        else
            g.setColor(0xf0f0f0);
        g.drawString(game.texts[162], centerX, y + 1, Graphics.TOP | Graphics.HCENTER);

        if (selected) {
            x = centerX - width / 2;
            int wiggle = wiggleTable[frameCount / 2 & 3] - 2;
            drawFrame(g, 0, (x - 0x9) - wiggle, (y - 1 - 0x9) - wiggle, 0x9, 0x9, 0 * 0x9, 160);
            drawFrame(g, 0, (x + width) + wiggle, (y - 1 - 0x9) - wiggle, 0x9, 0x9, 1 * 0x9, 160);
            drawFrame(g, 0, (x + width) + wiggle, (y - 1 + 0x10) + wiggle, 0x9, 0x9, 1 * 0x9, 169);
            drawFrameClipped(g, 0, (x - 0x9) - wiggle, (y - 1 + 0x10) + wiggle, 0x9, 0x9, 0 * 0x9, 169, true);
        }
    }

    /**
     * Lists the unit and offerAmount, then for each ready player an icon, cash and bid state, with
     * the row of activePlayer bright and the others grey. Player 0's cash is green or red by sign.
     * A bidState of -1 shows text 84, and the active player shows text 85 only while offerDelay is
     * positive.
     */
    private void drawTeamSelect(final Graphics g) {
        clearScreen(g);
        int y = 0 + 2;
        drawTextKey(g, 80, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        drawShadowedText(g, game.texts[unit.nameId], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 15;
        drawTextKey(g, 81, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        drawShadowedText(g, formatMoney(offerAmount), centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        y += 15;
        for (int i = 0; i < 3; i++)
            if (game.stats[i].ready != 0) {
                int color = 0xb0b0b0;
                if (i == activePlayer)
                    color = 0xf0f0f0;
                drawFrameClipped(g, 0, 4, y - 5, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[i].kind, 178, true);
                drawTextKey(g, 193, centerX, y, Graphics.TOP | Graphics.RIGHT, true, color);
                drawShadowedText(g, formatMoney(game.stats[i].cash), rightX, y, Graphics.TOP | Graphics.RIGHT, true, i == 0 ? game.stats[i].cash > 0 ? 0xf000 : 0xf00000 : color);
                y += 15;
                drawTextKey(g, 83, centerX, y, Graphics.TOP | Graphics.RIGHT, true, color);
                if (game.stats[i].bidState == -1)
                    drawTextKey(g, 84, rightX, y, Graphics.TOP | Graphics.RIGHT, true, color);
                else {
                    if (i != activePlayer)
                        drawShadowedText(g, formatMoney(game.stats[i].bidState), rightX, y, Graphics.TOP | Graphics.RIGHT, true, color);
                    else if (offerDelay > 0)
                        drawTextKey(g, 85, rightX, y, Graphics.TOP | Graphics.RIGHT, true, color);

                }
                y += 15;
            }
        // The selection menu opens here only for player 0's turn on an unowned unit in state 27.
        if (activePlayer == 0 && unit.getType() == -1 && screen == 27)
            drawSelectionMenu(g);
    }

    /**
     * Draws value + 1 stars on a 16-pixel pitch; centring uses a 15-pixel width per star, so value
     * 2 gives 3 stars shifted left by 22.
     */
    private void drawStars(final Graphics g, int value, int x, final int y, boolean center) {
        int count;
        count = value + 1;
        if (center)
            x -= count * (0xf) / 2;
        for (int i = 0; i < count; x += 0x10, i++)
            drawFrameClipped(g, 0, x, y, 0xf, 0xf, 1 * 18, 160, true);
    }

    /**
     * Scans all 32 effect entries and draws those with a positive first value as 16x12 frames at
     * (marker[1], marker[2]), with the column chosen by marker[3].
     */
    private void drawMarkers(final Graphics g) {
        short[] marker;
        for (int i = 0; i < 32; i++)
            if ((marker = effects[i])[0] > 0)
                drawFrameClipped(g, 0, marker[1], marker[2], 0x10, 0xc, 80 + 16 * marker[3], 148, true);
    }

    private static boolean hasSide(final int mask, final int direction) {
        // Rotates a 4-side mask by facing; for example, facing 1 and direction 0 test bit (0 - 1)
        // & 3 = 3, the value 8.
        return TycoonGame.hasBit(mask, 1 << (direction - game.facing & 3));
    }




    private static boolean applyPercent(final int value, final int index) {
        // Rotates an 8-position mask by two positions per facing step, since facing is subtracted
        // twice; for example, facing 1 and index 0 test bit 6, the value 64.
        return TycoonGame.hasBit(value, 1 << ((index - game.facing) - game.facing & 7));
    }

    /**
     * Draws a unit's decorations in two passes, back (top false) before the slot pieces and front
     * (top true) after them. Each field is a position bitmask read through applyPercent, with
     * positions 2 to 5 in the back pass and 0, 1, 6 and 7 in the front; radius uses hasSide with
     * sides 1 and 2 at the back and 0 and 3 at the front.
     */
    private void drawCardStack(final Graphics g, final int cx, final int cy, final Unit unit, final boolean top) {

        // Three stars and above add the extra back decoration, drawn only in the back pass.
        if (unit.stars >= 3 && !top) {
            for (int r = 0; r < dotOffsetsA.length; r++) {
                drawFrame(g, 0, cx + dotOffsetsA[r][0], cy + dotOffsetsA[r][1], 0xc, 0x6, 177, 0);
                drawFrame(g, 0, cx + dotOffsetsB[r][0], cy + dotOffsetsB[r][1], 0xc, 0x6, 189, 0);
            }
            drawFrame(g, 0, cx + 67, cy, 0x2a, 0xb, 201, 0);
            drawFrame(g, 0, cx + 67, cy + 102, 0x2a, 0xb, 243, 0);

            drawFrame(g, 0, cx + 50, cy, 0x25, 0x10, 176, 81);
            drawFrame(g, 0, cx + 88, cy, 0x25, 0x10, 213, 81);

        }
        if (unit.radius > 0) {
            if (top) {
                if (hasSide(unit.radius, 0))
                    drawFrame(g, 0, cx + 122, cy + 66, 54, 41, 85, 295);
                if (hasSide(unit.radius, 3))
                    drawFrame(g, 0, cx + 0, cy + 78, 86, 34, 140, 283);
            } else {
                if (hasSide(unit.radius, 1))
                    drawFrame(g, 0, cx + 90, cy + 3, 86, 33, 0, 286);
                if (hasSide(unit.radius, 2))
                    drawFrame(g, 0, cx + 0, cy + 2, 53, 42, 226, 283);
            }
        }
        // Each decoration field is tested only when positive, and its set positions pick both a
        // fixed offset from (cx, cy) and a sheet region; timer and delay share positions and
        // differ only in source row.
        if (unit.timer > 0) {
            if (top) {
                if (applyPercent(unit.timer, 0))
                    drawFrame(g, 0, cx + 111, cy + 72, 12, 11, 260, 80);
                if (applyPercent(unit.timer, 1))
                    drawFrame(g, 0, cx + 130, cy + 61, 12, 11, 260, 80);
                if (applyPercent(unit.timer, 6))
                    drawFrame(g, 0, cx + 30, cy + 59, 12, 11, 296, 80);
                if (applyPercent(unit.timer, 7))
                    drawFrame(g, 0, cx + 53, cy + 71, 12, 11, 296, 80);
            } else {
                if (applyPercent(unit.timer, 2))
                    drawFrame(g, 0, cx + 134, cy + 39, 12, 11, 272, 80);
                if (applyPercent(unit.timer, 3))
                    drawFrame(g, 0, cx + 103, cy + 24, 12, 11, 272, 80);
                if (applyPercent(unit.timer, 4))
                    drawFrame(g, 0, cx + 62, cy + 23, 12, 11, 284, 80);
                if (applyPercent(unit.timer, 5))
                    drawFrame(g, 0, cx + 29, cy + 39, 12, 11, 284, 80);
            }
        }
        if (unit.delay > 0) {
            if (top) {
                if (applyPercent(unit.delay, 0))
                    drawFrame(g, 0, cx + 111, cy + 72, 12, 11, 260, 91);
                if (applyPercent(unit.delay, 1))
                    drawFrame(g, 0, cx + 130, cy + 61, 12, 11, 260, 91);
                if (applyPercent(unit.delay, 6))
                    drawFrame(g, 0, cx + 30, cy + 59, 12, 11, 296, 91);
                if (applyPercent(unit.delay, 7))
                    drawFrame(g, 0, cx + 53, cy + 71, 12, 11, 296, 91);
            } else {
                if (applyPercent(unit.delay, 2))
                    drawFrame(g, 0, cx + 134, cy + 39, 12, 11, 272, 91);
                if (applyPercent(unit.delay, 3))
                    drawFrame(g, 0, cx + 103, cy + 24, 12, 11, 272, 91);
                if (applyPercent(unit.delay, 4))
                    drawFrame(g, 0, cx + 62, cy + 23, 12, 11, 284, 91);
                if (applyPercent(unit.delay, 5))
                    drawFrame(g, 0, cx + 29, cy + 39, 12, 11, 284, 91);
            }
        }
        if (unit.count > 0) {
            if (top) {
                if (applyPercent(unit.count, 0))
                    drawFrame(g, 0, cx + 104, cy + 61, 9, 33, 201, 47);
                if (applyPercent(unit.count, 1))
                    drawFrame(g, 0, cx + 157, cy + 34, 9, 33, 201, 47);
                if (applyPercent(unit.count, 6))
                    drawFrame(g, 0, cx + 4, cy + 34, 9, 33, 228, 47);
                if (applyPercent(unit.count, 7))
                    drawFrame(g, 0, cx + 59, cy + 62, 9, 33, 228, 47);
            } else {
                if (applyPercent(unit.count, 2))
                    drawFrame(g, 0, cx + 157, cy + 17, 9, 33, 210, 47);
                if (applyPercent(unit.count, 3))
                    drawFrame(g, 0, cx + 97, cy - 8, 9, 33, 210, 47);
                if (applyPercent(unit.count, 4))
                    drawFrame(g, 0, cx + 64, cy - 9, 9, 33, 219, 47);
                if (applyPercent(unit.count, 5))
                    drawFrame(g, 0, cx + 9, cy + 19, 9, 33, 219, 47);
            }
        }
        if (unit.bonus > 0) {
            if (top) {
                if (applyPercent(unit.bonus, 0))
                    drawFrame(g, 0, cx + 104, cy + 61, 9, 33, 273, 47);
                if (applyPercent(unit.bonus, 1))
                    drawFrame(g, 0, cx + 157, cy + 34, 9, 33, 273, 47);
                if (applyPercent(unit.bonus, 6))
                    drawFrame(g, 0, cx + 4, cy + 34, 9, 33, 300, 47);
                if (applyPercent(unit.bonus, 7))
                    drawFrame(g, 0, cx + 59, cy + 62, 9, 33, 300, 47);
            } else {
                if (applyPercent(unit.bonus, 2))
                    drawFrame(g, 0, cx + 157, cy + 17, 9, 33, 282, 47);
                if (applyPercent(unit.bonus, 3))
                    drawFrame(g, 0, cx + 97, cy - 8, 9, 33, 282, 47);
                if (applyPercent(unit.bonus, 4))
                    drawFrame(g, 0, cx + 64, cy - 9, 9, 33, 291, 47);
                if (applyPercent(unit.bonus, 5))
                    drawFrame(g, 0, cx + 9, cy + 19, 9, 33, 291, 47);
            }
        }
        if (unit.sellValue > 0) {
            if (top) {
                if (applyPercent(unit.sellValue, 0))
                    drawFrame(g, 0, cx + 72, cy + 55, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 1))
                    drawFrame(g, 0, cx + 110, cy + 33, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 6))
                    drawFrame(g, 0, cx + 4, cy + 19, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 7))
                    drawFrame(g, 0, cx + 38, cy + 34, 31, 40, 256, 137);
            } else {
                if (applyPercent(unit.sellValue, 2))
                    drawFrame(g, 0, cx + 150, cy + 19, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 3))
                    drawFrame(g, 0, cx + 105, cy + 1, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 4))
                    drawFrame(g, 0, cx + 72, cy - 18, 31, 40, 256, 137);
                if (applyPercent(unit.sellValue, 5))
                    drawFrame(g, 0, cx + 40, cy + 1, 31, 40, 256, 137);
            }
        }
        if (unit.total > 0) {
            if (top) {
                if (applyPercent(unit.total, 0))
                    drawFrame(g, 0, cx + 104, cy + 61, 9, 33, 237, 47);
                if (applyPercent(unit.total, 1))
                    drawFrame(g, 0, cx + 157, cy + 34, 9, 33, 237, 47);
                if (applyPercent(unit.total, 6))
                    drawFrame(g, 0, cx + 4, cy + 34, 9, 33, 264, 47);
                if (applyPercent(unit.total, 7))
                    drawFrame(g, 0, cx + 59, cy + 62, 9, 33, 264, 47);
            } else {
                if (applyPercent(unit.total, 2))
                    drawFrame(g, 0, cx + 157, cy + 17, 9, 33, 246, 47);
                if (applyPercent(unit.total, 3))
                    drawFrame(g, 0, cx + 97, cy - 8, 9, 33, 246, 47);
                if (applyPercent(unit.total, 4))
                    drawFrame(g, 0, cx + 64, cy - 9, 9, 33, 255, 47);
                if (applyPercent(unit.total, 5))
                    drawFrame(g, 0, cx + 9, cy + 19, 9, 33, 255, 47);
            }
        }
        if (unit.goldSpent > 0) {
            if (top) {
                if (applyPercent(unit.goldSpent, 0))
                    drawFrame(g, 0, cx + 72, cy + 55, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 1))
                    drawFrame(g, 0, cx + 110, cy + 33, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 6))
                    drawFrame(g, 0, cx + 4, cy + 19, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 7))
                    drawFrame(g, 0, cx + 38, cy + 34, 31, 40, 287, 137);
            } else {
                if (applyPercent(unit.goldSpent, 2))
                    drawFrame(g, 0, cx + 150, cy + 19, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 3))
                    drawFrame(g, 0, cx + 105, cy + 1, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 4))
                    drawFrame(g, 0, cx + 72, cy - 18, 31, 40, 287, 137);
                if (applyPercent(unit.goldSpent, 5))
                    drawFrame(g, 0, cx + 40, cy + 1, 31, 40, 287, 137);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Serves state 41: the owner's icon, lineCount text lines, the unit's stars, then one row per
     * member of the unit's group. The count is groups[group][2], and the unit ids start at
     * groups[group][4].
     */
    private void drawDetailScreen(final Graphics g) {
        int y = 0 + 2;
        clearScreen(g);
        drawFrameClipped(g, 0, centerX - 15, y, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[unit.getType()].kind, 178, true);
        y += 15;
        y += 15;
        for (int i = 0; i < lineCount; i++) {
            drawShadowedText(g, lines[i], centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
            y += 15;
        }
        drawStars(g, unit.stars, centerX, y, true);
        y += 30;

        for (int i = 0; i < game.groups[unit.group][2]; i++) {

            g.setColor(game.groups[unit.group][0]);
            g.fillRect(2, y, 28, 28);

            drawShadowedText(g, game.texts[game.units[game.groups[unit.group][4 + i]].nameId], 0x22, y, Graphics.TOP | Graphics.LEFT, true, 0xf0f0f0);
            y += 15;
            y += 15;

        }
        drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Serves state 32: a result heading, a green or red outcome line depending on whether
     * winnerIndex is 0, player 0's icon, the scenario goal and player 0's score, and a picture
     * from sheet 3 in the lower right corner.
     */
    private void drawIntroScreen(final Graphics g) {
        int y = 0;
        clearScreen(g);
        y += 17;
        drawTextKey(g, 196, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        y += 15;
        if (winnerIndex == 0)
            drawTextKey(g, 197, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf000);
        else
            drawTextKey(g, 198, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf00000);
        y += 15;
        drawFrameClipped(g, 0, centerX - 15, y, 0x1e, 0x1b, 0x30 + 0x1e * game.stats[0].kind, 178, true);
        y += 15;
        y += 15;
        y += 15;
        final int scenario[] = scenarios[scenarioIndex];
        String msg;
        switch (scenario[0]) {
            default:
                msg = "Undefined Scenario Type=" + String.valueOf(scenario[0]);
                break;
            case 1:
                msg = game.texts[55];
                break;
            case 0:
                msg = game.texts[71] + " " + String.valueOf(scenario[1]);
                break;
            case 2:
                msg = game.texts[73] + " " + String.valueOf(scenario[1]) + " " + game.texts[77];
                break;
            case 3:
                msg = game.texts[72] + " " + String.valueOf(scenario[1]) + " " + game.texts[77];
                break;
        }
        drawShadowedText(g, msg, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f000);
        y += 15;
        {
            final PlayerStats stats = game.stats[0];
            msg = "";
            switch (scenario[0]) {
                default:
                    break;
                case 1:
                case 3:
                    msg = game.texts[193] + " " + formatMoney(stats.sortKey);
                    break;
                case 0:
                    msg = game.texts[194] + " " + String.valueOf(stats.sortKey);
                    break;
                case 2:
                    msg = game.texts[195] + " " + formatMoney(stats.sortKey);
                    break;
            }
            if (stats.ready == 0)
                msg = game.texts[187];
            drawShadowedText(g, msg, centerX, y, Graphics.TOP | Graphics.HCENTER, true, 0xf0f0f0);
        }

        drawFrameClipped(g, 3, screenWidth - 0x5a, screenHeight - 69, 0x5a, 0x45, 0, 0, true);
        drawLabelKey(g, 51, 0xf0f0f0);
    }

    /**
     * Loads both splash frames on each call, ignoring load failures, then draws frame 0 centred
     * and only the top 35 rows of frame 1. The clip bottom is centerY + H/2 - (H - 35), which is
     * the image's top plus 35; for example, H 100 and centerY 160 give rows 110 to 144.
     */
    final void drawSplash(final Graphics g) {
        try {
            introFrames[0] = javax.microedition.lcdui.Image.createImage("/mf0");
            introFrames[1] = javax.microedition.lcdui.Image.createImage("/mf1");
        } catch (final Exception e) {
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(introFrames[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

        g.setClip(0, 0, screenWidth, centerY + introFrames[1].getHeight() / 2 - (introFrames[1].getHeight() - 35));
        g.drawImage(introFrames[1], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Animates the reveal of the second splash frame in a 35-pixel band starting at centerY - 17,
     * driven by introX against x2, that frame's left edge. From x2 onward, a 40-pixel window
     * slides with introX over a fixed remainder of the band. Before that, the rows below the band
     * open between two white lines that move out from the centre by x2 - introX pixels on each
     * side.
     */
    final void drawSplashScroll(Graphics g) {
        if (introFrames[0] == null)
            return;
        final int h = introFrames[1].getHeight() - 35;
        final int y2 = centerY - 17;

        final int x2 = centerX - (introFrames[1].getWidth() >> 1);
        final int x3 = x2 + introFrames[1].getWidth() - 10;

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(introFrames[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, y2, screenWidth, 35);
        // The fixed part is clipped to start 38 pixels after introX and end 10 pixels before the
        // image's right edge, just under the 40-pixel window, so the sliding window covers the
        // seam.
        if (introX >= x2) {
            g.clipRect(introX + 38, y2, x3 - (introX + 38), 35);
            g.drawImage(introFrames[1], centerX, y2, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, y2, screenWidth, 35);
            g.clipRect(introX, y2, 40, 35);
            g.drawImage(introFrames[1], introX, y2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(introFrames[1], screenWidth >> 1, y2, Graphics.TOP | Graphics.HCENTER);
            // The lower reveal runs only when the frame is taller than the 35-pixel band.
            if (h != 0) {
                g.setColor(0xffffff);
                g.setClip(centerX - (x2 - introX) - 1, y2 + 35, 2 + ((x2 - introX) << 1), h);
                g.fillRect(centerX - (x2 - introX) - 1, y2 + 35, 1, h);
                g.fillRect(centerX + (x2 - introX), y2 + 35, 1, h);
                g.drawImage(introFrames[1], centerX, y2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Set only after the logo has been drawn, so a failed load repaints black and retries on each
     * paint in state 47.
     */
    boolean logoShown = false;
    /**
     * Cleared right after the logo is drawn, so the image is released once shown.
     */
    static javax.microedition.lcdui.Image logoImage;

    final void drawLogo(Graphics g) {
        {
            if (!logoShown) {
                try {
                    logoImage = javax.microedition.lcdui.Image.createImage("/hasbro.png");
                } catch (final Exception e) {
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage != null) {
                    g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    logoImage = null;
                    logoShown = true;
                }
            }

        }

    }
}

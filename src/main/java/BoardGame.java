/*
 * Runs a board round in which three reels are rolled with weighted odds and a cursor on a ring of
 * 26 cells is paid when the reels show that cell's symbol. startRound lays out the fixed ring,
 * rolls the reels, works out each cell's value, advances the cursor and loads images. drawBoard
 * then draws the board every frame and also drives the round: it moves phase on by one whenever
 * Cycle.step has reached 7, and it settles the cell in phases 6 and 7. Winnings build up in pot
 * across rounds until lives drop below zero, and handleCode or handleTap can leave early.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {
    /**
     * Indexed by symbol: 0 to 7 come from "hb0" to "hb7" and 8 from "ext". Null until startRound
     * loads it and again after releaseImages.
     */
    private static Image[] cellImages = null;
    private static Image borderImage = null;
    private static Image footerImage = null;
    /**
     * Sum of the round wins kept across rounds. Paid out only when the game ends with lives below
     * zero.
     */
    public static int pot = 0;
    private static int roundWin = 0;
    public static int scatterCount = 0;
    /**
     * Round state: reels 0, 1 and 2 stop at phases 2, 4 and 6, phase 7 scores the cursor cell, and
     * phase 13 ends the round.
     */
    public static int phase = 0;
    /**
     * Drawn as lives + 1 icons, so zero still shows one icon. The game ends only when it goes
     * negative.
     */
    public static int lives = 0;
    private static int[] reelSymbols = new int[3];
    /**
     * Fixed ring layout set by startRound. No cell holds symbol 6.
     */
    private static int[] cellSymbols = new int[26];
    /**
     * Starts at 0, but every advance wraps to 1, so once a round has started it never rests on
     * cell 0.
     */
    public static int cursor = 0;
    private static int[] payouts = new int[8];
    private static int[] cellValues = new int[26];
    /**
     * Index 0 is the cell taken (red frame) and index 1 the cell that paid or cost a life (green
     * frame). -1 means none.
     */
    private static int[] highlights = new int[2];

    /**
     * Must run before drawBoard, which draws cellImages, footerImage and borderImage without null
     * checks.
     */
    public static void startRound() {
        highlights[0] = -1;
        highlights[1] = -1;
        int i;
        cellSymbols[0] = 8;
        cellSymbols[1] = 4;
        cellSymbols[2] = 1;
        cellSymbols[3] = 3;
        cellSymbols[4] = 0;
        cellSymbols[5] = 2;
        cellSymbols[6] = 5;
        cellSymbols[7] = 8;
        cellSymbols[8] = 0;
        cellSymbols[9] = 1;
        cellSymbols[10] = 3;
        cellSymbols[11] = 2;
        cellSymbols[12] = 0;
        cellSymbols[13] = 8;
        cellSymbols[14] = 4;
        cellSymbols[15] = 1;
        cellSymbols[16] = 0;
        cellSymbols[17] = 2;
        cellSymbols[18] = 1;
        cellSymbols[19] = 7;
        cellSymbols[20] = 8;
        cellSymbols[21] = 0;
        cellSymbols[22] = 1;
        cellSymbols[23] = 3;
        cellSymbols[24] = 2;
        cellSymbols[25] = 0;
        payouts[0] = 2;
        payouts[1] = 5;
        payouts[2] = 10;
        payouts[3] = 20;
        payouts[4] = 50;
        payouts[5] = 70;
        payouts[6] = 0;
        payouts[7] = 100;
        // map a roll of 0..79 to a reel symbol, lower symbols being more likely
        for (i = 0; i < 3; i++) {
            reelSymbols[i] = Engine.random.nextInt(80);
            // The tests can run in sequence because every mapped value is below 20, so no later
            // range catches it. For example, 57 maps to 7, and 60 to 79 map to 6, which pays 0 and
            // matches no cell.
            if (reelSymbols[i] < 20)
                reelSymbols[i] = 0;
            if (reelSymbols[i] >= 20 && reelSymbols[i] < 30)
                reelSymbols[i] = 1;
            if (reelSymbols[i] >= 30 && reelSymbols[i] < 40)
                reelSymbols[i] = 2;
            if (reelSymbols[i] >= 40 && reelSymbols[i] < 45)
                reelSymbols[i] = 3;
            if (reelSymbols[i] >= 45 && reelSymbols[i] < 50)
                reelSymbols[i] = 4;
            if (reelSymbols[i] >= 50 && reelSymbols[i] < 55)
                reelSymbols[i] = 5;
            if (reelSymbols[i] >= 55 && reelSymbols[i] < 60)
                reelSymbols[i] = 7;
            if (reelSymbols[i] >= 60)
                reelSymbols[i] = 6;
        } // for
        // Three equal reels of symbol 2 or higher are broken by turning one random reel into the
        // non-paying symbol 6.
        if (reelSymbols[0] == reelSymbols[1] && reelSymbols[1] == reelSymbols[2] && reelSymbols[0] > 1)
            reelSymbols[Engine.random.nextInt(3)] = 6;
        for (i = 0; i < 26; i++)
            cellValues[i] = 0;
        // A cell's value adds bet * lines * payouts[symbol] once per reel showing the cell's
        // symbol; with bet 1, 1 line and two reels of symbol 2 that is 2 * 10 = 20.
        for (i = 0; i < 26; i++) {
            for (int k = 0; k < 3; k++)
                if (reelSymbols[k] == cellSymbols[i])
                    cellValues[i] +=
                            GameState.bet * GameState.lines * payouts[reelSymbols[k]];
            // Symbol 8 is never rolled, so these cells are marked -1 rather than left at zero.
            if (cellSymbols[i] == 8)
                cellValues[i] = -1;
        }
        // Cell 25 ends nonzero, so the backward fill below leaves no cell at zero.
        if (cellValues[25] == 0)
            cellValues[25] = -1;
        // empty cells take the value of the next cell
        for (i = 25; i > 0; i--)
            if (cellValues[i - 1] == 0)
                cellValues[i - 1] = cellValues[i];
        if (++cursor > 25)
            cursor = 1;
        // Only cell 19 holds symbol 7, and it is stepped over once here. A wrap after that lands
        // on 1.
        if (cellSymbols[cursor] == 7)
            cursor++;
        if (cursor > 25)
            cursor = 1;
        GameBoard.payoutOpen = false;
        roundWin = 0;
        phase = 0;
        // Images load only once and are kept across rounds until releaseImages clears them.
        if (cellImages == null) {
            cellImages = new Image[9];
            for (i = 0; i < 8; i++)
                cellImages[i] =
                        Image.createImage(Resources.loadImage("hb" + Integer.toString(i)));
            cellImages[8] =
                    Image.createImage(Resources.loadImage("ext"));
        }
        if (footerImage == null)
            footerImage =
                    Image.createImage(Resources.loadImage("infb"));
        if (borderImage == null)
            if (GameBoard.cellSize == 40) {
                borderImage =
                        Image.createImage(Resources.loadImage("brd04"));
            } else
                borderImage =
                        Image.createImage(Resources.loadImage("brd14"));
        SoundPlayer.sendShortMidi(9, 74);
        // Restarts the tick so phase 0 lasts a full seven ticks.
        Cycle.step = 0;
    }

    /**
     * Nulls every image so the next startRound reloads them.
     */
    private static void releaseImages() {
        Hud.releaseImages();
        cellImages = null;
        footerImage = null;
        borderImage = null;
    }

    public static void drawBoard(Graphics g, int width, int height) {
        if (Hud.secondaryImage == null)
            Hud.secondaryImage =
                    Image.createImage(Resources.loadImage("cfsy"));
        int top = Hud.drawScore(g, 2, width);
        int boardTop;
        // The board is 48 units tall, one unit being cellSize / 10 + 1. It is centred in the space
        // below the score and clamped so it never rises above it.
        if ((boardTop = (height - top - ((GameBoard.cellSize / 10) + 1) * 48) / 2 +
                top) <
                top)
            boardTop = top;
        // With cellSize 40 the unit is 5, so the top row starts 120 pixels left of centre and its
        // 8 cells at 30-pixel steps span 240.
        int cellX = width / 2 - ((GameBoard.cellSize / 10 + 1) * 24);
        int cellY = boardTop;
        for (int i = 0; i < 26; i++) {
            g.setColor(32, 32, 32);
            g.drawRect(cellX - 1, cellY - 1, 30, 28);
            if (cursor == i)
                g.setColor(80, 80, 220);
            else
                g.setColor(0, 0, 116);
            g.fillRect(cellX, cellY, 28, 26);
            if (i == highlights[0])
                g.setColor(255, 0, 0);
            else
                g.setColor(240, 220, 8);
            g.drawRect(cellX, cellY, 28, 26);
            // The green frame is drawn after the red or yellow one, so a cell that is both taken
            // and scored shows green.
            if (i == highlights[1]) {
                g.setColor(0, 255, 0);
                g.drawRect(cellX, cellY, 28, 26);
            }
            g.drawImage(cellImages[cellSymbols[i]], cellX + 14, cellY + 13, Graphics.HCENTER | Graphics.VCENTER);
            // The ring runs clockwise: cells 0 to 7 across the top, 8 to 13 down the right, 14 to
            // 20 along the bottom and 21 to 25 up the left.
            if (i <= 6)
                cellX += (GameBoard.cellSize / 10 + 1) * 6;
            if (i > 6 && i <= 12)
                cellY += (GameBoard.cellSize / 10 + 1) * 6 - 2;
            if (i > 12 && i <= 19)
                cellX -= (GameBoard.cellSize / 10 + 1) * 6;
            if (i > 19)
                cellY -= (GameBoard.cellSize / 10 + 1) * 6 - 2;
        } // for
        g.drawImage(footerImage, width / 2, boardTop +
                (GameBoard.cellSize / 10 + 1) * 40, Graphics.HCENTER | Graphics.TOP);
        int reelX = width / 2 - (GameBoard.cellSize + 1) * 3 / 2;
        int reelY =
                boardTop + ((GameBoard.cellSize / 10 + 1) * 6 - 2) * 7 / 2 - GameBoard.cellSize /
                        2;
        g.drawImage(borderImage, width / 2 + 1, reelY - 23, Graphics.HCENTER | Graphics.TOP);
        // A spinning reel shows a random slice of the strip's second column. A stopped reel shows
        // column 0 at 8 * (cellSize + 1) minus symbol * (cellSize + 1), so with cellSize 40 symbol
        // 2 sits at y 246.
        if (phase < 2)
            g.drawRegion(GameBoard.reelImage, GameBoard.cellSize + 1,
                    Engine.random.nextInt(10) * GameBoard.cellSize / 2,
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0, reelX,
                    reelY, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(GameBoard.reelImage, 0,
                    (GameBoard.cellSize + 1 << 3) -
                            reelSymbols[0] * (GameBoard.cellSize + 1),
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0, reelX,
                    reelY, Graphics.TOP | Graphics.LEFT);
        if (phase < 4)
            g.drawRegion(GameBoard.reelImage, GameBoard.cellSize + 1,
                    Engine.random.nextInt(10) * GameBoard.cellSize / 2,
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0,
                    reelX + (GameBoard.cellSize + 1), reelY, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(GameBoard.reelImage, 0,
                    (GameBoard.cellSize + 1 << 3) -
                            reelSymbols[1] * (GameBoard.cellSize + 1),
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0,
                    reelX + (GameBoard.cellSize + 1), reelY, Graphics.TOP | Graphics.LEFT);
        if (phase < 6)
            g.drawRegion(GameBoard.reelImage, GameBoard.cellSize + 1,
                    Engine.random.nextInt(10) * GameBoard.cellSize / 2,
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0,
                    reelX + (GameBoard.cellSize + 1 << 1), reelY, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(GameBoard.reelImage, 0,
                    (GameBoard.cellSize + 1 << 3) -
                            reelSymbols[2] * (GameBoard.cellSize + 1),
                    GameBoard.cellSize + 2, GameBoard.cellSize + 2, 0,
                    reelX + (GameBoard.cellSize + 1 << 1), reelY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Engine.logoImage, width / 2, boardTop +
                ((GameBoard.cellSize / 10 + 1) * 6 - 2) * 7 / 2 -
                GameBoard.cellSize, Graphics.HCENTER | Graphics.BOTTOM);
        // Icons are 17 pixels apart and centred as a group.
        int lifeX = width / 2 - 17 * (lives + 1) / 2 + 1;
        for (int i = 0; i < lives + 1; i++) {
            g.drawImage(Resources.loadImage("life"), lifeX, boardTop +
                    ((GameBoard.cellSize / 10 + 1) * 6 - 2) * 7 / 2 +
                    GameBoard.cellSize, Graphics.TOP | Graphics.LEFT);
            lifeX += 17;
        }
        // The digits are cut from 16-pixel columns of secondaryImage. Each phase restarts the
        // tick, so from phase 8 on the number shows only in the last ticks of each phase.
        if (roundWin > 0 && phase > 7 && Cycle.step > 4) {
            int poseY = boardTop + 102;
            char[] digits = Integer.toString(roundWin).toCharArray();
            int poseX = (width - digits.length * 17) / 2;
            for (int i = 0; i < digits.length; i++)
                g.drawRegion(Hud.secondaryImage, (digits[i] - 48 << 4), 0, 16, 26, 0, poseX +
                        i * 17, poseY, Graphics.LEFT | Graphics.VCENTER);
        }
        switch (phase) {
            // Each reel sounds once as it stops, then the phase moves to the odd value so the
            // sound is not repeated.
            case 2:
                SoundPlayer.sendShortMidi(9, 77);
                phase = 3;
                break;
            case 4:
                SoundPlayer.sendShortMidi(9, 77);
                phase = 5;
                break;
            case 6:
                // If taking this cell would push the pot past balance * 6 * (lives + 1) while both
                // are positive, the cursor moves on a cell and the phase goes back to 5 with the
                // tick at 7, so the last reel is drawn again in the next frame and the next cell
                // is tried; the symbol-8 cells read -1, so one is always taken.
                if (pot + cellValues[cursor] >
                        GameState.balance * 6.0 * (lives + 1) &&
                        cellValues[cursor] > 0 && pot > 0) {
                    if (++cursor > 25)
                        cursor = 1;
                    phase = 5;
                    Cycle.step = 7;
                    break;
                }
                highlights[0] = cursor;
                SoundPlayer.sendShortMidi(9, 77);
                phase = 7;
                break;
            // The win counts the reels matching the cell's own symbol. A cell whose value was
            // borrowed from a later cell pays nothing here. With no match, phase stays 7 and this
            // runs each frame until the tick moves it on.
            case 7:
                for (int i = 0; i < 3; i++)
                    if (reelSymbols[i] == cellSymbols[cursor])
                        roundWin +=
                                GameState.bet * GameState.lines * payouts[reelSymbols[i]];
                phase = 7;
                if (roundWin > 0) {
                    highlights[1] = cursor;
                    phase = 8;
                    SoundPlayer.sendShortMidi(9, 81);
                }
                // Symbol-8 cells never pay, so landing on one costs a life instead.
                if (cellSymbols[cursor] == 8) {
                    highlights[1] = cursor;
                    lives--;
                    phase = 8;
                    SoundPlayer.sendShortMidi(9, 58);
                }
                break;
        } // switch
        // Placed after the switch, so a phase set above can move on in the same frame.
        if (Cycle.step >= 7) {
            phase++;
            Cycle.step = 0;
        }
        if (phase >= 13) {
            if (lives < 0) {
                // Commission uses integer division: a pot of 100 with 20 won at 10 percent takes
                // 12 from balance.
                GameBoard.pendingWin += pot + roundWin;
                GameState.balance -=
                        (pot + roundWin) * GameState.commissionPercent / 100;
                pot = 0;
                releaseImages();
                scatterCount = 0;
                Engine.state = 3;
            } else {
                // With lives left, the round's win joins the pot and a new round rolls at once.
                pot += roundWin;
                roundWin = 0;
                startRound();
            }
        }
    }

    /**
     * -7 leaves at once. Unlike running out of lives, the pot is cleared without being added to
     * GameBoard.pendingWin.
     */
    public static void handleCode(int code) {
        if (code == -7) {
            releaseImages();
            scatterCount = 0;
            phase = 0;
            pot = 0;
            Cycle.step = 0;
            Engine.state = 3;
        }
    }

    /**
     * A tap in the bottom 60 pixels and the right third of the screen acts like code -7.
     */
    public static void handleTap(int x, int y) {
        if (y >= Engine.screenHeight - 60)
            if (x > Engine.screenWidth - Engine.screenWidth / 3)
                handleCode(-7);
    }
}

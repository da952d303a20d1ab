/*
 * Drives the slot game through `Emulator`'s `engine`, `frames`, `play`, `slots` and `win` helpers,
 * pressing negative key codes and checking the static fields of `Engine`, `GameState`,
 * `GameBoard`, `CardGame` and `BoardGame`. The tests rely on the state numbers 1 (splash), 2
 * (menu), 3 (reels), 4 (card gamble) and 5 (board bonus). Every test writes shared static state,
 * so each one sets the fields it depends on before acting. Randomness is handled either with
 * bounded retry loops or by reseeding `Engine.random`.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SlotTest extends Emulator {

    @Test
    public void startGoesFromTheSplashToTheMenu() {
        // The splash fields are cleared so the asserts below can show that leaving the splash
        // loads the logo, key and angle images.
        Engine.state = 1;
        Engine.frameCount = 0;
        Engine.logoImage = null;
        Engine.keyImages = null;
        Engine.imgAngle = null;
        frames(3);
        assertEquals(1, Engine.state);
        play(4);
        assertEquals(2, Engine.state);
        assertEquals("menu", Config.page);
        assertNotNull(Engine.logoImage);
        assertNotNull(Engine.keyImages[2]);
        assertNotNull(Engine.imgAngle);
    }

    @Test
    public void spinTakesTheStakeAndPaysTheWinOnTheNextSpin() {
        slots();
        // Going by `linesAndBetStep`, -4 raises lines to 3 and -1 raises the bet to 2, so the -5
        // spin takes 3 × 2 = 6 from the 100 credits.
        engine.keyPressed(-4);
        engine.keyPressed(-1);
        engine.keyPressed(-5);
        assertEquals(100 - 3 * 2, GameState.credits);
        // no new spin until the reels are idle again
        play(5);
        engine.keyPressed(-5);
        assertEquals(94, GameState.credits);
        play(60);
        win();
        int win = GameBoard.pendingWin;
        assertTrue(win > 0);
        int credits = GameState.credits;
        engine.keyPressed(-5);
        // The next spin first pays the pending win and then takes lines × bet; for example, 94
        // credits with a win of 20 and a stake of 6 give 108.
        assertEquals(credits + win - GameState.lines * GameState.bet, GameState.credits);
        assertEquals(0, GameBoard.pendingWin);
    }

    @Test
    public void linesAndBetStep() {
        slots();
        int[] lines = {3, 5, 7, 9, 1};
        // Lines rise by two and wrap from 9 back to 1, while -3 below stops at 1 without wrapping.
        for (int i = 0; i < lines.length; i++) {
            engine.keyPressed(-4);
            assertEquals(lines[i], GameState.lines);
        }
        engine.keyPressed(-3);
        assertEquals(1, GameState.lines);
        GameState.lines = 5;
        engine.keyPressed(-3);
        assertEquals(3, GameState.lines);
        GameState.bet = 9;
        int[] up = {10, 15, 20, 25, 1};
        // From 9 the bet goes up to 10 and then in steps of five, wrapping from 25 to 1; going
        // down retraces the same steps.
        for (int i = 0; i < up.length; i++) {
            engine.keyPressed(-1);
            assertEquals(up[i], GameState.bet);
        }
        engine.keyPressed(-2);
        assertEquals(1, GameState.bet);
        GameState.bet = 25;
        int[] down = {20, 15, 10, 9};
        for (int i = 0; i < down.length; i++) {
            engine.keyPressed(-2);
            assertEquals(down[i], GameState.bet);
        }
    }

    // from the slots with a win into the card game
    static void gamble() {
        // Entry is skipped while the card game is already open, so a won stake can be doubled
        // again on the next loop.
        if (Engine.state != 4) {
            win();
            engine.keyPressed(-6);
        }
    }

    @Test
    public void gambleDoublesTheStakeOrLosesItToTheBank() {
        slots();
        win();
        int win = GameBoard.pendingWin;
        engine.keyPressed(-6);
        assertEquals(4, Engine.state);
        assertEquals(win, CardGame.stake);
        play(3);
        engine.keyPressed(-7);
        assertEquals(3, Engine.state);
        assertEquals(win, GameBoard.pendingWin);
        assertEquals(0, CardGame.stake);
        boolean won = false;
        boolean lost = false;
        // Outcomes are random, so the loop runs up to 100 rounds until it has seen both a loss and
        // a win.
        for (int i = 0; i < 100 && !(won && lost); i++) {
            gamble();
            int stake = CardGame.stake;
            double bank = GameState.balance;
            engine.keyPressed(-5);
            play(60);
            // A loss returns to the reels, sends the stake to the bank and clears the pending win;
            // a win doubles the stake and takes it from the bank.
            if (Engine.state == 3) {
                lost = true;
                assertEquals(bank + stake, GameState.balance, 0.001);
                assertEquals(0, GameBoard.pendingWin);
            } else if (CardGame.stake != stake) {
                won = true;
                assertEquals(2 * stake, CardGame.stake);
                assertEquals(bank - stake, GameState.balance, 0.001);
            }
        }
        assertTrue(won && lost);
    }

    @Test
    public void aStakeAboveTheBankIsNeverWon() {
        slots();
        for (int i = 0; i < 30; i++) {
            GameState.balance = 1000;
            gamble();
            int stake = CardGame.stake;
            // The balance is reset to 1000 by `gamble()` and then set one below the stake, so the
            // bank cannot cover a win and the stake must be lost or left unchanged.
            GameState.balance = stake - 1;
            engine.keyPressed(-5);
            play(60);
            assertTrue(Engine.state == 3 || CardGame.stake == stake);
        }
    }

    @Test
    public void aNewPlayersBonusPlaysToItsEndAndPaysThePot() throws Exception {
        // The state is saved first so that the record store can be deleted, leaving `init` to
        // start as a new player.
        GameState.saveState();
        RecordStore.deleteRecordStore("slotstate");
        GameState.init();
        GameState.reset();
        // the reels, the spin count and the board's cursor as the program starts them
        Field reels = GameBoard.class.getDeclaredField("reelSymbols");
        reels.setAccessible(true);
        reels.set(null, null);
        Field spins = GameBoard.class.getDeclaredField("spinCount");
        spins.setAccessible(true);
        spins.setInt(null, 0);
        Cycle.step = 0;
        BoardGame.cursor = 0;
        // three scatters come within the bound; with a bank of 0 this bonus never ends
        Engine.random.setSeed(13);
        Engine.state = 3;
        play(60);
        // Up to 300 spins are made, each given at most 60 single frames and stopped as soon as
        // state 3 is left.
        for (int i = 0; i < 300 && Engine.state == 3; i++) {
            engine.keyPressed(-5);
            for (int t = 0; t < 60 && Engine.state == 3; t++) {
                play(1);
            }
        }
        assertEquals(5, Engine.state);
        assertTrue(BoardGame.scatterCount > 2);
        // Each scatter beyond three gives one life.
        assertEquals(BoardGame.scatterCount - 3, BoardGame.lives);
        int win = GameBoard.pendingWin;
        double bank = GameState.balance;
        for (int i = 0; i < 5000 && Engine.state == 5; i++) {
            play(1);
        }
        assertEquals(3, Engine.state);
        assertEquals(0, BoardGame.pot);
        // The pot is paid by raising the pending win, and the bank falls by the same amount.
        int paid = GameBoard.pendingWin - win;
        assertTrue(paid > 0);
        assertEquals(bank - paid, GameState.balance, 0.001);
    }

    @Test
    public void aCellThatWouldPassTheBanksLimitIsNotHeldForever() throws Exception {
        slots();
        BoardGame.startRound();
        Field values = BoardGame.class.getDeclaredField("cellValues");
        values.setAccessible(true);
        ((int[]) values.get(null))[BoardGame.cursor] = 10;
        // with no bank, no cell may add to the pot
        GameState.balance = 0;
        // With a bank of zero and no lives, the bonus has to end and pay exactly the 50 already in
        // the pot.
        BoardGame.pot = 50;
        BoardGame.lives = 0;
        Engine.state = 5;
        for (int i = 0; i < 5000 && Engine.state == 5; i++) {
            play(1);
        }
        assertEquals(3, Engine.state);
        assertEquals(50, GameBoard.pendingWin);
    }

    @Test
    public void rightSoftKeyLeavesTheBonusAtOnce() {
        slots();
        BoardGame.startRound();
        BoardGame.pot = 50;
        Engine.state = 5;
        play(10);
        // The soft key ends the bonus, drops the pot and pays nothing.
        engine.keyPressed(-7);
        assertEquals(3, Engine.state);
        assertEquals(0, BoardGame.pot);
        assertEquals(0, GameBoard.pendingWin);
    }

    @Test
    public void pauseLeavesTheGameForThePages() {
        slots();
        // Pausing moves the engine to state 2, which the first test ties to the menu page.
        midlet.pauseApp();
        assertEquals(2, Engine.state);
    }
}

/*
 * Checks GameState against the emulator's memory record stores and Engine's screens. It covers
 * saved figures coming back through the splash, the defaults for a new player, the licence clock
 * and the best credits, and the licence page opened by a spin with no time left. It also covers
 * the keypad taking only the stored code, the records screen's way back, and accessStore's reads,
 * writes and failures.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;
import org.microemu.RecordStoreManager;

public class GameStateTest extends Emulator {

    @Test
    public void stateSurvivesARestart() {
        GameState.credits = 321;
        GameState.balance = 45.5;
        GameState.best = 400;
        GameState.reserve[0] = 3;
        GameState.reserve[1] = 7;
        GameState.saveState();
        GameState.credits = 0;
        GameState.balance = 0;
        GameState.best = 0;
        GameState.reserve[0] = 0;
        GameState.reserve[1] = 0;
        // State 1 with frameCount 4 makes the next frame run the splash, which calls init and
        // reads "slotstate" back.
        Engine.state = 1;
        Engine.frameCount = 4;
        frames(1);
        assertEquals(321, GameState.credits);
        assertEquals(45.5, GameState.balance, 0);
        assertEquals(400, GameState.best);
        assertEquals(3, GameState.reserve[0]);
        assertEquals(7, GameState.reserve[1]);
    }

    @Test
    public void aNewPlayerStartsWith100CreditsAndAnHour() throws Exception {
        // Saving first makes sure the store exists, since RecordStore.deleteRecordStore throws
        // when the store is missing. init then creates an empty store and keeps the defaults.
        GameState.saveState();
        RecordStore.deleteRecordStore("slotstate");
        GameState.credits = 5;
        GameState.reserve[0] = 9;
        GameState.init();
        assertEquals(100, GameState.credits);
        assertEquals(500, GameState.balance, 0);
        assertEquals(1, GameState.reserve[0]);
        assertEquals(0, GameState.reserve[1]);
    }

    @Test
    public void clockTakesTheWholeMinutesPlayedDownToZero() {
        GameState.reserve[0] = 1;
        GameState.reserve[1] = 2;
        GameState.reset();
        // The time left, 1:02, is 62 minutes. The 5.5 minutes played count as 5, leaving 57, and
        // the clock moves on by only 5 minutes, so 30 seconds stay pending.
        GameState.clock -= 5 * 60000 + 30000;
        GameState.advance();
        assertEquals(0, GameState.reserve[0]);
        assertEquals(57, GameState.reserve[1]);
        // the half minute left over counts towards the next minute
        GameState.clock -= 30000;
        GameState.advance();
        assertEquals(56, GameState.reserve[1]);
        // 120 more minutes would take the time 64 minutes below zero, so it is held at 0:00.
        GameState.clock -= 120 * 60000;
        GameState.advance();
        assertEquals(0, GameState.reserve[0]);
        assertEquals(0, GameState.reserve[1]);
    }

    @Test
    public void bestOnlyRises() {
        GameState.best = 200;
        GameState.credits = 150;
        GameState.advance();
        assertEquals(200, GameState.best);
        GameState.credits = 250;
        GameState.advance();
        assertEquals(250, GameState.best);
    }

    @Test
    public void withNoTimeLeftTheNextSpinOpensTheLicencePage() {
        slots();
        // With the licence time at 0:00, the spin key opens the licence page instead. Two frames
        // let Config read the page so its title is set.
        GameState.reserve[0] = 0;
        GameState.reserve[1] = 0;
        engine.keyPressed(-5);
        assertEquals(2, Engine.state);
        assertEquals("license", Config.page);
        frames(2);
        assertEquals("LICENCE", Config.pageTitle);
    }

    // types a code on the keypad, then moves from its last digit down to the ok key and presses it
    static void enter(String code) {
        for (int i = 0; i < code.length(); i++) {
            engine.keyPressed(code.charAt(i));
        }
        for (int i = 0; i < 3; i++) {
            engine.keyPressed(-2);
        }
        // The number of -4 presses is 8 minus the last digit: four for "1234" and none for "5678".
        for (int i = code.charAt(code.length() - 1) - '0'; i < 8; i++) {
            engine.keyPressed(-4);
        }
        engine.keyPressed(-5);
    }

    @Test
    public void keypadTakesOnlyTheStoredCode() {
        GameState.credits = 100;
        GameState.balance = 0;
        GameState.reserve[0] = 1;
        CodeKeypad.snprCode = "5678";
        CodeKeypad.score = 600;
        Engine.state = 2;
        Config.page = "lickey";
        frames(1);
        // A wrong code changes none of the figures, keeps the stored code and stays on the keypad
        // page.
        enter("1234");
        assertEquals(100, GameState.credits);
        assertEquals(0, GameState.balance, 0);
        assertEquals(1, GameState.reserve[0]);
        assertEquals("5678", CodeKeypad.snprCode);
        assertEquals("lickey", Config.page);
        // clear the message, then the right code
        engine.keyPressed(-3);
        engine.keyPressed(-5);
        // The right code adds the score, 600, to credits and 10 hours to the licence time, and the
        // bank goes from 0 to 150. It also clears the code and the score, writes zeros under
        // "slotkey" and returns to the menu. Reading "slotstate" at 9 characters keeps only
        // credits and balance.
        enter("5678");
        assertEquals(700, GameState.credits);
        assertEquals(150, GameState.balance, 0);
        assertEquals(11, GameState.reserve[0]);
        assertEquals("0000", CodeKeypad.snprCode);
        assertEquals(0, CodeKeypad.score);
        assertEquals("0000000000", GameState.accessStore("slotkey", "", 0, 10));
        assertEquals("700 150.0", GameState.accessStore("slotstate", "", 0, 9));
        assertEquals("menu", Config.page);
    }

    @Test
    public void recordsScreenGoesBackToTheMenu() {
        // Starting on another page shows that leaving the records screen puts Config back on
        // "menu".
        Config.page = "infrules";
        Engine.state = 7;
        frames(1);
        // Up and a tap at the top left are ignored. Select, the right soft key and a tap in the
        // bottom-right corner each return to screen 2.
        engine.keyPressed(-1);
        engine.pointerPressed(10, 10);
        assertEquals(7, Engine.state);
        engine.keyPressed(-5);
        assertEquals(2, Engine.state);
        assertEquals("menu", Config.page);
        Engine.state = 7;
        engine.keyPressed(-7);
        assertEquals(2, Engine.state);
        Engine.state = 7;
        frames(1);
        engine.pointerPressed(230, 310);
        assertEquals(2, Engine.state);
    }

    @Test
    public void accessStoreReadsAndWritesOneRecord() {
        // A shorter value written over a longer one reads back whole, so setRecord replaces the
        // record entirely. The read size also cuts what is returned.
        assertEquals("", GameState.accessStore("teststore", "", 0, 10));
        assertEquals("abcdef", GameState.accessStore("teststore", "abcdefghij", 1, 6));
        assertEquals("abcdef", GameState.accessStore("teststore", "", 0, 10));
        assertEquals("abc", GameState.accessStore("teststore", "", 0, 3));
        GameState.accessStore("teststore", "xy", 1, 6);
        assertEquals("xy", GameState.accessStore("teststore", "", 0, 10));
    }

    @Test
    public void accessStoreAnswersErrWhenTheStoreFails() {
        RecordStoreManager stores = common.getRecordStoreManager();
        // Every call on this manager throws RecordStoreException "full", so opening any store
        // fails.
        common.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(
                RecordStoreManager.class.getClassLoader(), new Class[] {RecordStoreManager.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        throw new RecordStoreException("full");
                    }
                }));
        try {
            assertEquals("ERR:full", GameState.accessStore("slotkey", "", 0, 10));
            CodeKeypad.snprCode = "0000";
            CodeKeypad.loadSavedCode();
            assertEquals("0000", CodeKeypad.snprCode);
        } finally {
            // Putting the memory manager back lets later tests use working stores.
            common.setRecordStoreManager(stores);
        }
    }
}

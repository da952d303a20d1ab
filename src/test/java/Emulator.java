import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's device as org.microemu.app.Headless does, with memory record stores and
 * Slot as the current MIDlet. The tests draw Engine's frames on a 240x320 image, move the game's
 * clock on by running Cycle, and send keys and taps to Engine.
 */
public abstract class Emulator {

    /**
     * Static, so every test class shares one device, one MIDlet and one Engine.
     */
    static Common common;
    static Slot midlet;
    static Engine engine;
    static Graphics screen;
    static Cycle cycle = new Cycle();

    @BeforeClass
    public static void device() throws Exception {
        // @BeforeClass runs for each test class; the device is built only once per JVM.
        if (common == null) {
            // Headless keeps its Common in a private field, read here by reflection.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            common = (Common) field.get(new Headless());
            // "--rms memory" keeps record stores in memory, so runs leave no files.
            common.initParams(new ArrayList(Arrays.asList("--rms", "memory")), new DeviceEntry("Large",
                    null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
            MIDletBridge.setMicroEmulator(common);
            midlet = new Slot();
            MIDletBridge.setCurrentMIDlet(midlet);
            engine = new Engine();
            screen = Image.createImage(240, 320).getGraphics();
            // the splash loads the images and the saved state
            Engine.frameCount = 4;
            frames(1);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            engine.paint(screen);
        }
    }

    // count steps of the clock, a frame after each
    static void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            cycle.run();
            engine.paint(screen);
        }
    }

    // the slots, idle, with a bank large enough for wins and no bonus (risk 0 keeps out scatters)
    static void slots() {
        GameState.credits = 100;
        GameState.bet = 1;
        GameState.lines = 1;
        GameState.balance = 1000;
        GameState.risk = 0;
        GameState.reserve[0] = 1;
        GameState.reserve[1] = 0;
        GameState.reset();
        // A fixed seed makes the spins the same on every run.
        Engine.random.setSeed(7);
        Engine.state = 3;
        play(100);
        // Drops any win left over, so win() waits for a fresh one.
        GameBoard.pendingWin = 0;
    }

    // spins until a win waits on the board
    static void win() {
        // Gives up after 300 spins, so callers must check pendingWin themselves.
        for (int i = 0; i < 300 && GameBoard.pendingWin == 0; i++) {
            engine.keyPressed(-5);
            play(60);
        }
    }
}

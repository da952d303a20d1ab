import java.util.TimerTask;

/**
 * The game's clock, scheduled by Engine every 120 ms: it counts the frames that the splash screen
 * waits for and steps the animation counter that the screens read, 0 to 7 and round again.
 */
public class Cycle extends TimerTask {

    public static int step = 0;

    public void run() {
        Engine.frameCount++;
        // Wraps after 7, so the screens see 0 to 7 once every eight ticks.
        if (++step > 7) {
            step = 0;
        }
    }

} // Cycle

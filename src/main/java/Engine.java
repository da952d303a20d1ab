/*
 * Runs the application as one canvas that shares its mode in the static state field. The run
 * thread schedules a Cycle task every 120 ms, then repaints in a tight loop. Each paint draws the
 * tiled backdrop and then branches on state to draw the splash screen, pages, the hiscore screen
 * or one of three game modules. The key and pointer listeners branch on the same state to pass
 * input to the matching module. The splash branch loads images, game data and music once
 * frameCount passes 3, then switches to page mode with Config.page set to the menu.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * The static fields are read by other modules. The instance itself only owns the timer and its
 * task.
 */
final class Engine extends Canvas implements Runnable {

    // private properties
    private static final int MODE_SPLASH = 1;
    private static final int MODE_PAGE = 2;
    private static final int MODE_GAME = 3;
    private static final int MODE_CARD_GAME = 4;
    private static final int MODE_BOARD_GAME = 5;
    /**
     * There is no mode 6. All modes are positive, because run keeps looping only while state is
     * above zero.
     */
    private static final int MODE_HISCORE = 7;

    // exported properties
    public static Random random = new Random();
    public static int state = MODE_SPLASH;
    /**
     * Every paint rewrites these from the clip and caps them at 400, so they stay 0 until the
     * first paint.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Image logoImage = null;
    public static Image imgAngle = null;
    public static Image[] keyImages = null;
    public static String pendingUrl = "";
    
    /**
     * run schedules this task once. A TimerTask can be scheduled only once, so a second call to
     * run on the same object would throw.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = new Cycle();
    public static int frameCount = 0;
    
    /**
     * Cached tiled backdrop, one pixel larger than the screen each way. It is rebuilt only when it
     * is missing or smaller than the screen.
     */
    private static Image background = null;
    private static Image splashImage = null;
    /**
     * lowMemory is set on the splash screen when the heap total differs from initialMemory, which
     * run records. It then forces the packed images into memory.
     */
    private static boolean lowMemory = false;
    private static long initialMemory = 0;

    // thread body: starts the timer and keeps repainting while the state is positive
    public final void run() {
        // initiating timer and game loop control variables
        timer.schedule(timerTask, 120, 120);
        // remember the initial heap size
        initialMemory = Runtime.getRuntime().totalMemory();
        // paint refresh loop
        frameCount = 0;
        // Resetting state, frameCount and Cycle.step here makes every run start on the splash
        // screen.
        state = MODE_SPLASH;
        Cycle.step = 0;
        // serviceRepaints blocks until paint has finished, so the loop runs one frame per paint as
        // fast as drawing allows. It ends only when state drops to zero or below.
        while (state > 0) {
            repaint();
            serviceRepaints();
        }
    } // void run()

    // the drawing container method
    protected final void paint(Graphics g) {
        // checking screen dimensions
        screenWidth = g.getClipWidth();
        screenHeight = g.getClipHeight();
        // Capping keeps the drawn area at no more than 400x400. Any clip beyond that is blackened
        // at the end of paint.
        if (screenWidth > 400) screenWidth = 400;
        if (screenHeight > 400) screenHeight = 400;
        // setting up default font
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        // setting layout area bounds
        Config.layout[0] = (screenWidth / 40) + 10;
        Config.layout[1] = font.getHeight() + 10;
        Config.layout[2] = (screenWidth - (screenWidth / 40)) - 20;
        Config.layout[3] = screenHeight - (font.getHeight() << 2);
        
        // drawing the background (from image)
        if (background == null ||
                (background != null && (background.getWidth() < screenWidth || background.getHeight() < screenHeight))) {
            // tile
            Image back;
            // The "fon" picture supplies the 64x64 tile that is repeated across the backdrop.
            back = Image.createImage(Resources.loadPicture("fon"));
            // The extra pixel each way covers the random -1 or 0 offset used when the backdrop is
            // drawn.
            background = Image.createImage(screenWidth + 1, screenHeight + 1);
            Graphics bg = background.getGraphics();
            bg.setColor(0, 0, 116);
            bg.fillRect(0, 0, screenWidth, screenHeight);
            // Each row starts at x = -1 or 0, so a rebuilt backdrop is shifted slightly.
            int x = random.nextInt(2) - 1;
            int y = random.nextInt(2) - 1;
            // f cycles through the eight drawRegion transforms 0 to 7, so neighbouring tiles are
            // rotated or mirrored differently.
            int f = 0;
            while (x <= screenWidth && y <= screenHeight) {
                bg.drawRegion(back, 0, 0, 64, 64, f, x, y, Graphics.TOP | Graphics.LEFT);
                f++;
                if (f > 7) f = 0;
                x += 64;
                // Once x passes the right edge, tiling wraps to the next row 64 pixels lower. The
                // loop stops when y passes the bottom edge.
                if (x > screenWidth) {
                    x = random.nextInt(2) - 1;
                    y += 64;
                }
            }
        }
        // The random offset of -1 or 0 on each axis makes the backdrop jitter by one pixel every
        // frame.
        g.drawImage(background, random.nextInt(2) - 1, random.nextInt(2) - 1, Graphics.TOP | Graphics.LEFT);
        
        // display the current state
        switch (state) {
        case (MODE_SPLASH):
            // A change in total heap since run started is treated as a reason to cache the packed
            // images.
            if (initialMemory != Runtime.getRuntime().totalMemory()) {
                lowMemory = true;
            }
            if (splashImage == null) {
                try {
                    // If the resource fails to load, the exception is printed and splashImage
                    // stays null.
                    splashImage = Image.createImage("/ga2me.png");
                } catch (IOException ioe) { ioe.printStackTrace(); }
            }
            g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // initiate loading
            if (frameCount > 3) {
                // keep the packed images in memory when the heap is large or has changed
                if (Runtime.getRuntime().totalMemory() > 1000000 || lowMemory) {
                    // start to load images into memory
                    Resources.loadImagesToMemory();
                }
                // loading other images
                if (logoImage == null) {
                    // Resources.loadImage decodes from the in-memory packed bytes when
                    // loadImagesToMemory ran just above. Otherwise it reads the image data files.
                    logoImage = Image.createImage(Resources.loadImage("cockt"));
                }
                if (imgAngle == null) {
                    imgAngle = Image.createImage(Resources.loadImage("angle"));
                }
                if (keyImages == null) {
                    // Three key images, named key0, key1 and key2.
                    keyImages = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        keyImages[i] = Image.createImage(
                                Resources.loadImage("key" + Integer.toString(i)));
                    }
                }
                // initializing game data
                GameState.init();
                // GameState.init runs before reset, and both run before the saved code is read
                // back.
                GameState.reset();
                CodeKeypad.loadSavedCode();
                // start the music (if not turned off)
                if (SoundPlayer.midiVelocity > 0) {
                    try {
                        SoundPlayer.initMidi();
                    } catch (MediaException me) {
                        me.printStackTrace();
                        // Zeroing midiVelocity after a failed MIDI setup leaves MIDI switched off
                        // for the rest of the code.
                        SoundPlayer.midiVelocity = 0;
                    }
                }
                if (SoundPlayer.musicVolume > 0) {
                    SoundPlayer.playBackMusic("/start.mid", 1, 0);
                }
                // release the splash image reference and suggest to run the garbage collector
                splashImage = null;
                // The splash image is no longer needed after loading, so its reference is dropped
                // before the collector is asked to run.
                System.gc();
                // set page to the main menu (by default)
                Config.page = "menu";
                // switch to the page mode
                state = MODE_PAGE;
            } // when frameCount > 3
            // Until frameCount exceeds 3, only the splash image is drawn, so it shows for a few
            // frames before the loading pause.
            break;
            
        case (MODE_HISCORE):
            // the main menu logo
            g.drawImage(logoImage, screenWidth / 2, font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            GameState.draw(g, screenWidth);
            // text buttons row
            Hud.drawButtons(g, 0, screenHeight - 101, 0);
            // label of the right button
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0x0);
            // The label is drawn in black one pixel above and below, then in blue between them,
            // giving an outlined caption.
            g.drawString("МЕНЮ", screenWidth - 5, screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawString("МЕНЮ", screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            g.setColor(0x5050ff);
            g.drawString("МЕНЮ", screenWidth - 4, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
            break;
            
        case (MODE_PAGE):
            // Copies one 64x64 square of the backdrop, taken from row screenHeight-144 but never
            // above 0, and centres it a quarter of the way down. For a height of 320 the source
            // row is 176 and the square is drawn at y = 80.
            g.drawRegion(background, 0, Math.max(0, screenHeight - 144), 64, 64, 0, screenWidth / 2, screenHeight / 4,
                    Graphics.HCENTER | Graphics.TOP);
            // on the title screen and menu page
            if (Config.page.intern() == ("menu") || Config.page.intern() == ("MENU")) {
                // the main menu logo
                g.drawImage(logoImage, screenWidth / 2, font.getHeight(), Graphics.HCENTER | Graphics.TOP);
                // text buttons row
                Hud.drawButtons(g, 0, screenHeight - 101, 0);
                // page panel
                Config.drawPanel(g, 0, 0);
            } else {
                // default subpage header
                String title = Config.pageTitle;
                // reserve[0] and reserve[1] are formatted as hours:minutes with the minutes padded
                // to two digits, so 2 and 5 give 2:05.
                String timeOut = Integer.toString(GameState.reserve[0]) + ":";
                if (GameState.reserve[1] < 10) {
                    timeOut = timeOut + "0" + Integer.toString(GameState.reserve[1]);
                } else {
                    timeOut = timeOut + Integer.toString(GameState.reserve[1]);
                }
                // Only the license page replaces its title with the remaining time.
                if (Config.page.toLowerCase().intern() == ("license")) {
                    title = "ОСТАЛОСЬ " + timeOut + " (h:m)";
                }
                g.setColor(0xfaaf18);
                g.drawString(title, Config.layout[0] + Config.layout[2] / 2, 0, Graphics.HCENTER | Graphics.TOP);
                // draw shadow boundbox
                g.setColor(0x4c4e4c);
                // The grey rectangle, offset one pixel up and left, acts as a shadow. The dark
                // blue fill and light grey border are then drawn over the same box.
                g.drawRect((screenWidth / 48) - 1, font.getHeight() + 1,
                        screenWidth - (screenWidth / 48), screenHeight - font.getHeight() * 3 + 4);
                g.setColor(0x000050);
                g.fillRect(screenWidth / 48, font.getHeight(),
                        screenWidth - (screenWidth / 48), screenHeight - font.getHeight() * 3 + 4);
                g.setColor(0xdcdcdc);
                g.drawRect(screenWidth / 48, font.getHeight(),
                        screenWidth - (screenWidth / 48), screenHeight - font.getHeight() * 3 + 4);
                // page panel
                Config.drawPanel(g, 0xff00003c, 0xfff0f0f0);
                // display a keyboard layout if selected
                if (Config.page.toLowerCase().intern() == ("lickey")) {
                    // The code keypad is drawn on top of the page panel only on the lickey page.
                    CodeKeypad.drawKeypad(g, screenWidth);
                }
            }
            // status text on the info pages
            if (Config.page.substring(0, 3).toLowerCase().intern() == ("inf")) {
                // The status text is drawn only on pages whose name starts with inf, in a small
                // plain font at the top right.
                if (GameState.statusText != "0000") {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0x808080);
                    g.drawString(GameState.statusText, screenWidth, 0,
                        Graphics.RIGHT | Graphics.TOP);
                }
            }
            
            // text labels for left and right buttons
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // labels[6] and labels[7] control the left and right soft-key captions. A caption is
            // shown only when the first entry is non-empty. The second entry is drawn upper-cased
            // with the same outline as the hiscore MENU label.
            if (Config.labels[6][0].length() > 0) {
                g.setColor(0x0);
                g.drawString(Config.labels[6][1].toUpperCase(), 5, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(Config.labels[6][1].toUpperCase(), 5, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(0x5050ff);
                g.drawString(Config.labels[6][1].toUpperCase(), 4, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (Config.labels[7][0].length() > 0) {
                g.setColor(0x0);
                g.drawString(Config.labels[7][1].toUpperCase(), screenWidth - 5, screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawString(Config.labels[7][1].toUpperCase(), screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                g.setColor(0x5050ff);
                g.drawString(Config.labels[7][1].toUpperCase(), screenWidth - 4, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;
        case (MODE_GAME):
            // The game modes draw everything over the backdrop themselves, using the capped screen
            // size.
            GameBoard.paint(g, screenWidth, screenHeight);
            break;
        case (MODE_CARD_GAME):
            CardGame.paint(g, screenWidth, screenHeight);
            break;
        case (MODE_BOARD_GAME):
            BoardGame.drawBoard(g, screenWidth, screenHeight);
            break;
        } // switch (mode)

        // blacken the area beyond the drawn screen size
        g.setColor(0x0);
        // Any clip area beyond the 400-pixel cap is filled black, so the unused part of a larger
        // display is cleared every frame.
        if (g.getClipWidth() > screenWidth) {
            g.fillRect(screenWidth, 0, g.getClipWidth() - screenWidth, g.getClipHeight());
        }
        if (g.getClipHeight() > screenHeight) {
            g.fillRect(0, screenHeight, g.getClipWidth(), g.getClipHeight() - screenHeight);
        }
    } // void paint(Graphics g)
    

    // the global pressed buttons listener
    protected final void keyPressed(int keyCode) {
        // the mode switch routine
        switch (state) {
        // Keys are ignored on the splash screen while loading is pending.
        case (MODE_SPLASH):
            break;
        case (MODE_PAGE):
            // On the lickey page every key goes to the code keypad, and Config never sees it.
            if (Config.page.toLowerCase().intern() == ("lickey")) {
                CodeKeypad.handleKey(keyCode);
                return;
            }
            Config.handleKey(keyCode);
            break;
        case (MODE_GAME):
            GameBoard.handleCommand(keyCode);
            break;
        case (MODE_CARD_GAME):
            CardGame.handleKey(keyCode);
            break;
        case (MODE_BOARD_GAME):
            BoardGame.handleCode(keyCode);
            break;
        case (MODE_HISCORE):
            GameState.handleKey(keyCode);
            break;
        } // switch (state)
    } // void keyPressed(int keyCode)
    

    // the global dragged pointer listener
    protected final void pointerDragged(int x, int y) {
        // the mode switch routine
        switch (state) {
        case (MODE_PAGE):
            // Drags scroll pages only while Config.locked is false. All other modes ignore drags.
            if (!Config.locked) {
                Config.handleDrag(x, y);
            }
            break;
        } // switch (mode)
    } // void pointerDragged(int x, int y)
    
    
    // the global pressed pointer listener
    protected final void pointerPressed(int x, int y) {
        // the mode switch routine
        switch (state) {
        case (MODE_SPLASH):
            break;
        case (MODE_PAGE):
            // Taps are routed like keys: the lickey page sends them to the code keypad instead of
            // to Config.
            if (Config.page.toLowerCase().intern() == ("lickey")) {
                CodeKeypad.handlePointer(x, y);
                return;
            }
            Config.handlePointer(x, y);
            break;
        case (MODE_GAME):
            GameBoard.handlePointer(x, y);
            break;
        case (MODE_CARD_GAME):
            CardGame.handlePointer(x, y);
            break;
        case (MODE_BOARD_GAME):
            BoardGame.handleTap(x, y);
            break;
        case (MODE_HISCORE):
            GameState.handlePointer(x, y);
            break;
        } // switch (state)
    } // void pointerPressed(int x, int y)
    
} // Engine

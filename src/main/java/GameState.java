import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's and the machine's figures, the saved state, the licence clock and the records
 * screen.
 */
public final class GameState {

    public static int credits = 100;
    public static int bet = 1;
    public static int lines = 1;
    /**
     * The machine's bank: wins are paid out of it and the stakes feed it.
     */
    public static double balance = 500;
    public static int risk = 90;
    public static int payoutPercent = 50;
    public static int commissionPercent = 100;
    /**
     * Licence time left: hours and minutes.
     */
    public static int[] reserve = new int[2];
    public static int best = 100;
    public static String statusText = "0000";
    /**
     * When the licence clock last moved on, in milliseconds.
     */
    static long clock = 0;

    // the defaults of a new player, then the saved state if there is one
    public static void init() {
        credits = 100;
        bet = 1;
        lines = 1;
        balance = 500;
        risk = 90;
        payoutPercent = 50;
        commissionPercent = 100;
        // A new player starts with one hour of licence time.
        reserve[0] = 1;
        reserve[1] = 0;
        best = credits;
        // saved as "credits balance best hours minutes"
        String saved = accessStore("slotstate", "", 0, 64);
        // Fields are read in the order saveState writes them. A missing record or a store error
        // keeps the defaults.
        if (saved.length() > 0 && !saved.startsWith("ERR:")) {
            credits = Integer.parseInt(field(saved, 0));
            balance = Double.parseDouble(field(saved, 1));
            best = Integer.parseInt(field(saved, 2));
            reserve[0] = Integer.parseInt(field(saved, 3));
            reserve[1] = Integer.parseInt(field(saved, 4));
        }
    } // void init()

    public static void reset() {
        clock = System.currentTimeMillis();
    }

    public static void saveState() {
        // The field order must match init's reads. balance is a double, so it is written as, for
        // example, "500.0".
        accessStore("slotstate", credits + " " + balance + " " + best + " " + reserve[0] + " "
                + reserve[1], 1, 64);
    }

    // the n-th of the space-separated fields of a saved state
    private static String field(String saved, int n) {
        int from = 0;
        // Steps past n spaces. For example, n 2 in "100 500.0 120 1 0" starts at "120".
        while (n-- > 0) {
            from = saved.indexOf(' ', from) + 1;
        }
        int to = saved.indexOf(' ', from);
        return to < 0 ? saved.substring(from) : saved.substring(from, to);
    }

    /**
     * Mode 0 reads the one record of the store as a string of at most size characters, "" when
     * there is none; mode 1 writes value, cut to size characters, as that record and returns it.
     * The store is created when missing. A failure returns "ERR:" and its message.
     */
    public static String accessStore(String name, String value, int mode, int size) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (mode == 1) {
                if (value.length() > size) {
                    value = value.substring(0, size);
                }
                byte[] data = value.getBytes();
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    // The first record added to a new store gets id 1, and every later write
                    // overwrites it.
                    store.setRecord(1, data, 0, data.length);
                }
            } else {
                value = "";
                if (store.getNumRecords() > 0) {
                    value = new String(store.getRecord(1));
                    if (value.length() > size) {
                        value = value.substring(0, size);
                    }
                }
            }
            store.closeRecordStore();
            return value;
        } catch (RecordStoreException rse) {
            return "ERR:" + rse.getMessage();
        }
    } // String accessStore(String name, String value, int mode, int size)

    /**
     * Called after every spin: takes the whole minutes played since the clock last moved from the
     * licence time left, never below 0:00, and keeps the best credits reached.
     */
    public static void advance() {
        int minutes = (int) ((System.currentTimeMillis() - clock) / 60000);
        // Only whole minutes are taken off, and the rest stays on the clock for the next call. For
        // example, 150 s played takes 2 minutes and moves the clock 120 s, leaving 30 s.
        clock += minutes * 60000L;
        // For example, 1:05 left with 7 minutes played gives 58, kept as 0:58.
        int left = reserve[0] * 60 + reserve[1] - minutes;
        if (left < 0) {
            left = 0;
        }
        reserve[0] = left / 60;
        reserve[1] = left % 60;
        if (credits > best) {
            best = credits;
        }
    } // void advance()

    // the records screen, under the logo
    public static void draw(Graphics g, int width) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        // The text starts three lines below the logo.
        int y = Engine.logoImage.getHeight() + font.getHeight() * 3;
        g.setColor(0xfaaf18);
        g.drawString("РЕКОРД: " + best, width / 2, y, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xf0f0f0);
        g.drawString("КРЕДИТЫ: " + credits, width / 2, y + font.getHeight() * 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    public static void handleKey(int key) {
        // -5 or -7 go back to the menu page, with state 2.
        if (key == -5 || key == -7) {
            Config.page = "menu";
            Engine.state = 2;
        }
    }

    // a tap on the bottom-right corner, where Engine draws the menu label
    public static void handlePointer(int x, int y) {
        if (y >= Engine.screenHeight - 40 && x > Engine.screenWidth - 80) {
            handleKey(-7);
        }
    }

} // GameState

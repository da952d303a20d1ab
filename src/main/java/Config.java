import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu and text pages. A page is the text Resources.loadText(page): its first line is the
 * title, a line "@N target caption" is link N (0 to 5, a row where the line stands) or soft key N
 * (6 left, 7 right), and every other line is text, wrapped to the panel that Engine sets in layout.
 */
public final class Config {

    /**
     * x, y, width and height of the text panel.
     */
    public static int[] layout = new int[4];
    /**
     * load() rereads the text whenever this differs from the page last read, so assigning a new
     * name is all it takes to switch pages.
     */
    public static String page = "menu";
    public static String pageTitle = "";
    /**
     * Target and caption of links 0 to 5 and of the left (6) and right (7) soft keys.
     */
    public static String[][] labels = new String[8][2];
    /**
     * Set while all rows fit the panel, so there is nothing to drag.
     */
    public static boolean locked = true;

    // the page whose rows are held
    private static String shown = null;
    /**
     * Wrapped text rows and link captions in page order, each one font height tall.
     */
    static Vector rows = new Vector();
    // the row of each link, -1 where the page has none
    private static int[] linkRows = new int[6];
    /**
     * The selected link number, 0 to 5, or -1 when the page has no link. With -1, the up and down
     * keys scroll instead.
     */
    static int selected = -1;
    // how far the rows are scrolled up, in pixels
    static int scroll = 0;
    /**
     * Pointer y of the last press or drag, so a drag scrolls by the distance moved since then.
     */
    private static int lastY = 0;

    static {
        clearLabels();
    }

    private static void clearLabels() {
        for (int i = 0; i < 8; i++) {
            labels[i][0] = "";
            labels[i][1] = "";
        }
    }

    private static Font font() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    // (re)reads the page when it has changed since it was last read
    private static void load() {
        if (page.equals(shown)) {
            return;
        }
        shown = page;
        String text = Resources.loadText(page);
        clearLabels();
        rows.removeAllElements();
        selected = -1;
        scroll = 0;
        for (int i = 0; i < 6; i++) {
            linkRows[i] = -1;
        }
        int start = 0;
        int end;
        // Only lines that end in '\n' are read, and text after the last newline is dropped. The
        // first line is always the title, even if it starts with '@'.
        while ((end = text.indexOf('\n', start)) >= 0) {
            String line = text.substring(start, end);
            if (start == 0) {
                pageTitle = line;
            } else if (line.startsWith("@")) {
                // The digit after '@' picks the slot. The target starts at index 3, after one
                // separator character, and runs to the next space, so a target holds no spaces
                // while a caption may.
                int n = line.charAt(1) - '0';
                int space = line.indexOf(' ', 3);
                labels[n][0] = line.substring(3, space);
                labels[n][1] = line.substring(space + 1);
                if (n < 6) {
                    linkRows[n] = rows.size();
                    rows.addElement(labels[n][1]);
                    // The first link on the page starts out selected.
                    if (selected < 0) {
                        selected = n;
                    }
                }
            } else {
                wrap(line);
            }
            start = end + 1;
        }
        // For example, 10 rows of a 12-pixel font (120) fit a panel 120 high, so nothing scrolls.
        locked = rows.size() * font().getHeight() <= layout[3];
    } // void load()

    // adds a text line as rows that fit the panel's width, breaking at spaces
    private static void wrap(String line) {
        Font font = font();
        int from = 0;
        do {
            int end = line.length();
            int space;
            // Cuts the row back to its last space while it is too wide. A word wider than the
            // panel with no earlier space stays whole on its row.
            while (font.stringWidth(line.substring(from, end)) > layout[2]
                    && (space = line.lastIndexOf(' ', end - 1)) > from) {
                end = space;
            }
            rows.addElement(line.substring(from, end));
            // Skips the space the row broke at. An empty line still adds one empty row, since the
            // do-while runs once.
            from = end + 1;
        } while (from < line.length());
    }

    /**
     * Draws the rows on the panel: over a fill of back, in fore; with back's alpha byte 0 (the
     * menu) over the screen itself, outlined like Engine's soft key captions.
     */
    public static void drawPanel(Graphics g, int back, int fore) {
        load();
        // A zero alpha byte means no fill, so 0x00xxxxxx colours draw outlined text instead.
        boolean filled = (back >>> 24) != 0;
        if (filled) {
            g.setColor(back);
            g.fillRect(layout[0], layout[1], layout[2], layout[3]);
        }
        // Saved so the clip narrowed to the panel can be handed back to the caller unchanged.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(layout[0], layout[1], layout[2], layout[3]);
        Font font = font();
        g.setFont(font);
        for (int i = 0; i < rows.size(); i++) {
            // For example, row 3 with a 12-pixel font and scroll 20 lands 16 pixels below the
            // panel top.
            int y = layout[1] + i * font.getHeight() - scroll;
            int x = layout[0];
            int anchor = Graphics.LEFT | Graphics.TOP;
            boolean link = false;
            for (int n = 0; n < 6; n++) {
                link |= linkRows[n] == i;
            }
            if (link) {
                x += layout[2] / 2;
                anchor = Graphics.HCENTER | Graphics.TOP;
            }
            String row = (String) rows.elementAt(i);
            if (filled) {
                g.setColor(fore);
            } else {
                // Dark copies one pixel up-left and down-left make the outline under the blue
                // text.
                g.setColor(0x0);
                g.drawString(row, x - 1, y - 1, anchor);
                g.drawString(row, x - 1, y + 1, anchor);
                g.setColor(0x5050ff);
            }
            g.drawString(row, x, y, anchor);
            if (selected >= 0 && linkRows[selected] == i) {
                g.drawRect(layout[0], y - 1, layout[2] - 1, font.getHeight());
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    } // void drawPanel(Graphics g, int back, int fore)

    // keeps the scroll offset within the text
    private static void scrollTo(int offset) {
        // most is negative when the rows fit, and the clamp to 0 then wins. For example, 5 rows of
        // 12 pixels in a panel 100 high give most -40 and scroll 0.
        int most = rows.size() * font().getHeight() - layout[3];
        scroll = offset > most ? most : offset;
        if (scroll < 0) {
            scroll = 0;
        }
    }

    public static void handleKey(int key) {
        load();
        int fh = font().getHeight();
        // -1 moves towards earlier links or scrolls up, -2 towards later ones or scrolls down.
        if (key == -1 || key == -2) {
            if (selected < 0) {
                scrollTo(scroll + (key == -1 ? -fh : fh));
                return;
            }
            int step = key == -1 ? -1 : 1;
            // With no further link that way, selected stays and only the view is adjusted.
            for (int n = selected + step; n >= 0 && n < 6; n += step) {
                if (linkRows[n] >= 0) {
                    selected = n;
                    break;
                }
            }
            // keep the selected row in view
            int y = linkRows[selected] * fh;
            if (y < scroll) {
                scrollTo(y);
            }
            if (y + fh > scroll + layout[3]) {
                scrollTo(y + fh - layout[3]);
            }
        }
        // -5 follows the selected link, -6 and -7 the soft keys, the latter only when the page
        // gives them a target.
        if (key == -5 && selected >= 0) {
            follow(labels[selected][0]);
        }
        if (key == -6 && labels[6][0].length() > 0) {
            follow(labels[6][0]);
        }
        if (key == -7 && labels[7][0].length() > 0) {
            follow(labels[7][0]);
        }
    } // void handleKey(int key)

    public static void handlePointer(int x, int y) {
        load();
        lastY = y;
        if (x >= layout[0] && x < layout[0] + layout[2] && y >= layout[1] && y < layout[1] + layout[3]) {
            // The row is counted from the top of the scrolled text. For example, y 50 with the
            // panel top at 20, scroll 12 and a 14-pixel font gives row 3.
            int row = (y - layout[1] + scroll) / font().getHeight();
            for (int n = 0; n < 6; n++) {
                if (linkRows[n] == row) {
                    selected = n;
                    follow(labels[n][0]);
                    return;
                }
            }
        }
        // the bottom corners act as the soft keys
        if (y >= Engine.screenHeight - 40) {
            // The corners are 80 pixels wide and 40 high. On a screen narrower than 160 both can
            // fire for one tap.
            if (x < 80) {
                handleKey(-6);
            }
            if (x > Engine.screenWidth - 80) {
                handleKey(-7);
            }
        }
    } // void handlePointer(int x, int y)

    public static void handleDrag(int x, int y) {
        load();
        // Moving the pointer up (y falling) scrolls the text up by the same number of pixels.
        scrollTo(scroll + lastY - y);
        lastY = y;
    }

    // game, records and exit switch the screen, a target holding ':' asks the device for a key,
    // anything else is a page
    private static void follow(String target) {
        if (target.equals("game")) {
            Engine.state = 3;
        } else if (target.equals("records")) {
            Engine.state = 7;
        } else if (target.equals("exit")) {
            Engine.state = 0;
        } else if (target.indexOf(':') >= 0) {
            // A new code and a saved score of 600 come before the target is handed to Engine.
            // State 0 is the same state that exit sets.
            CodeKeypad.snprCode = CodeKeypad.randomCode();
            CodeKeypad.saveScore(600);
            Engine.pendingUrl = target;
            Engine.state = 0;
        } else {
            page = target;
        }
    } // void follow(String target)

} // Config

/*
 * Drives Config's pages through Engine on the emulated device. Keys -1 and -2 move up and down, -5
 * selects and -6 and -7 are the soft keys; taps and drags act on the panel. The helper open
 * re-reads a page so that each check starts on its first link with no scroll. The tests then check
 * the screen state, the page, the selection, the scroll offset and the labels and rows read from
 * the page text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ConfigTest extends Emulator {

    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // opens a page afresh, as read from its text
    static void open(String page) {
        // Config reads its text again only when page differs from the page it read last, so a
        // frame on another page comes first. The fresh read puts the selection on the first link
        // and sets scroll back to 0.
        Engine.state = 2;
        Config.page = page.equals("lickey") ? "menu" : "lickey";
        frames(1);
        Config.page = page;
        frames(1);
    }

    @Test
    public void menuLinksOpenTheirScreensByKeys() {
        // Play, Records, Rules, Licence, Exit
        int[] states = {3, 7, 2, 2, 0};
        String[] pages = {"menu", "menu", "infrules", "license", "menu"};
        for (int link = 0; link < states.length; link++) {
            open("menu");
            for (int i = 0; i < link; i++) {
                engine.keyPressed(-2);
            }
            engine.keyPressed(-5);
            assertEquals(states[link], Engine.state);
            assertEquals(pages[link], Config.page);
        }
    }

    @Test
    public void menuByTapsAndSoftKeys() {
        open("menu");
        // the rows: three blank lines under the title, then Play, Records
        engine.pointerPressed(120, Config.layout[1] + 4 * font.getHeight() + 2);
        assertEquals(7, Engine.state);
        open("menu");
        engine.keyPressed(-6);
        // On the 320-pixel screen, y 315 is within the bottom 40 pixels, so x 10 acts as the left
        // soft key and x 230, beyond 240 - 80, as the right one.
        engine.pointerPressed(10, 315);
        assertEquals(2, Engine.state);
        engine.pointerPressed(230, 315);
        assertEquals(0, Engine.state);
        open("menu");
        engine.keyPressed(-7);
        assertEquals(0, Engine.state);
    }

    @Test
    public void pagesDrawOnAShortScreen() {
        open("menu");
        // Engine takes its screen height from the graphics it paints on, here 128.
        engine.paint(Image.createImage(128, 128).getGraphics());
        assertEquals(128, Engine.screenHeight);
    }

    @Test
    public void selectionStaysWithinTheLinks() {
        open("menu");
        // Up on the first link finds no earlier link, so the selection stays. Down stops at link
        // 4, the last of the menu's five links.
        engine.keyPressed(-1);
        assertEquals(0, Config.selected);
        for (int i = 0; i < 9; i++) {
            engine.keyPressed(-2);
        }
        assertEquals(4, Config.selected);
        assertTrue(Config.locked);
        // All menu rows fit, so scrollTo's limit is at most 0 and the drag leaves scroll at 0. The
        // tap lands on blank row 0, so no link is followed.
        engine.pointerPressed(120, Config.layout[1] + 2);
        engine.pointerDragged(120, 40);
        assertEquals(0, Config.scroll);
        assertEquals("menu", Config.page);
    }

    @Test
    public void textPageWrapsScrollsAndGoesBack() {
        open("infrules");
        assertFalse(Config.locked);
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < Config.rows.size(); i++) {
            String row = (String) Config.rows.elementAt(i);
            assertTrue(font.stringWidth(row) <= Config.layout[2]);
            rows.append(row).append(i < Config.rows.size() - 1 ? " " : "");
        }
        // the rows hold the text lines, broken at spaces only
        String text = Resources.loadText("infrules");
        // Joining the rows with single spaces rebuilds the text lines between the title and the
        // first "@" line, because wrap breaks only at a space and drops that space.
        String lines = text.substring(text.indexOf('\n') + 1, text.indexOf("\n@")).replace('\n', ' ');
        assertEquals(lines, rows.toString());
        int most = Config.rows.size() * font.getHeight() - Config.layout[3];
        // This page has no links, so the arrows scroll by one font height, kept between 0 and
        // most.
        engine.keyPressed(-1);
        assertEquals(0, Config.scroll);
        engine.keyPressed(-2);
        assertEquals(font.getHeight(), Config.scroll);
        for (int i = 0; i < Config.rows.size(); i++) {
            engine.keyPressed(-2);
        }
        assertEquals(most, Config.scroll);
        engine.pointerPressed(120, 100);
        // A drag scrolls by the previous y minus the new y. Going from 100 to 160 gives most - 60;
        // the next drag, 160 up, would pass most and is clamped; the drag to 2000 is clamped at 0.
        engine.pointerDragged(120, 160);
        assertEquals(most - 60, Config.scroll);
        engine.pointerDragged(120, 0);
        assertEquals(most, Config.scroll);
        engine.pointerDragged(120, 2000);
        assertEquals(0, Config.scroll);
        engine.keyPressed(-7);
        assertEquals("menu", Config.page);
    }

    @Test
    public void pageFormat() {
        open("license");
        assertEquals("LICENCE", Config.pageTitle);
        assertArrayEquals(new String[] {"lickey", "Enter key"}, Config.labels[0]);
        assertArrayEquals(new String[] {"http://localhost/key", "Buy key"}, Config.labels[1]);
        assertArrayEquals(new String[] {"", ""}, Config.labels[2]);
        assertArrayEquals(new String[] {"", ""}, Config.labels[6]);
        assertArrayEquals(new String[] {"menu", "Back"}, Config.labels[7]);
        // links are rows where their lines stand
        int last = Config.rows.size() - 1;
        assertEquals("Enter key", Config.rows.elementAt(last - 1));
        assertEquals("Buy key", Config.rows.elementAt(last));
        // no left soft key: -6 does nothing
        engine.keyPressed(-6);
        assertEquals("license", Config.page);
        assertEquals(2, Engine.state);
        // the next page read drops the links
        open("lickey");
        assertArrayEquals(new String[] {"", ""}, Config.labels[0]);
    }

    @Test
    public void licencePageOpensTheKeypadAndRequestsAKey() {
        open("license");
        engine.keyPressed(-5);
        assertEquals("lickey", Config.page);
        frames(1);
        engine.keyPressed(-7);
        assertEquals("license", Config.page);
        frames(1);
        // The seed fixes the random code. The second link holds ':', so following it stores the
        // code and score 600 under "slotkey", keeps the link as pendingUrl and sets state 0.
        Engine.random.setSeed(3);
        engine.keyPressed(-2);
        engine.keyPressed(-5);
        assertEquals(0, Engine.state);
        assertEquals("http://localhost/key", Engine.pendingUrl);
        String code = CodeKeypad.snprCode;
        assertEquals(4, code.length());
        assertFalse(code.equals("0000"));
        assertEquals(code + "000600", GameState.accessStore("slotkey", "", 0, 10));
        // Cleared so that later tests start with no pending request.
        Engine.pendingUrl = "";
    }
}

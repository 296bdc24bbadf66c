/*
 * Drives the MIDlet's menus through the Phone helper, which feeds key codes on the event thread
 * and waits for frames, then reads the current ListMenu from HG.currentScreen to check labels,
 * item types, wrapping and which screen id each key leads to. Every test starts on main menu
 * screen 6 through the BeforeEach method and mostly ends there with the right soft key. All tests
 * share one running MIDlet, so its settings and records carry over from one test to the next.
 * Setting and record values are read straight from HG and MathUtil to confirm what a menu action
 * changed or kept.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest {
    /**
     * Negative MIDP key codes as the emulated canvas delivers them; digit and '*' keys are pressed
     * with their character codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Every test starts on the main menu; the right soft key leads back to it from any menu. */
    @BeforeEach
    void mainMenu() {
        Phone.boot();
        // Presses the right soft key at most six times. It stops once screen 6 is shown with More
        // Games inactive, or once screen 12 appears, which toMainMenu then leaves with fire. This
        // unwinds whatever screen an earlier test left before the main menu is awaited.
        for (int i = 0; i < 6 && (ListMenu.isMoreGamesActive() || Phone.screenId() != 6) && Phone.screenId() != 12; i++) {
            Phone.press(RIGHT_SOFT);
        }
        Phone.toMainMenu();
    }

    static ListMenu screen() {
        return HG.currentScreen();
    }

    /**
     * Entries are either a TextButton, read through label, or a LabelItem, read through text; any
     * other item type makes the cast throw ClassCastException, so callers pass only indexes known
     * to hold one of these.
     */
    static String label(int i) {
        MenuItem item = screen().getItem(i);
        return item instanceof TextButton ? ((TextButton) item).label : ((LabelItem) item).text;
    }

    /**
     * The screen switch happens on the event thread, so the id is polled for up to five seconds
     * instead of checked at once; a timeout fails with the expected id in the message.
     */
    static void open(int entry, int screenId) {
        Phone.choose(entry);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == screenId, 5000), "screen " + screenId + " opens");
    }

    static void back() {
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "the right soft key goes back");
    }

    @Test
    void mainMenuListsItsEntriesAndWraps() {
        String[] entries = {"Play", "Options", "More Games", "Help", "Records", "About", "Exit"};
        assertEquals(entries.length, screen().itemCount);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], label(i));
        }
        // Entry 2 must be a Unit. The wrap checks start from entry 0, so up reaches index 6, the
        // last of seven, and down from there returns to index 0.
        assertTrue(screen().getItem(2) instanceof Unit);
        Phone.select(0);
        Phone.press(UP);
        assertTrue(screen().getSelectedItem() == screen().getItem(entries.length - 1), "up wraps to the last entry");
        Phone.press(DOWN);
        assertTrue(screen().getSelectedItem() == screen().getItem(0), "down wraps to the first entry");
    }

    @Test
    void playOffersBothModes() {
        open(0, 0);
        assertEquals(2, screen().itemCount);
        assertEquals("Against the CPU", label(0));
        assertEquals("Two players", label(1));
        back();
    }

    @Test
    void helpDescribesTheKeysAndPickups() {
        // Help is screen 13. Every item must be non-selectable, and each Icon holds a key
        // description whose ":\n" separator comes after at least one character of key names.
        open(3, 13);
        int keys = 0, sprites = 0;
        for (int i = 0; i < screen().itemCount; i++) {
            MenuItem item = screen().getItem(i);
            assertFalse(item.selectable);
            if (item instanceof Icon) {
                keys++;
                assertTrue(((Icon) item).text.indexOf(":\n") > 0, "key names, then what they do");
            }
            if (item instanceof AnchorSprite) {
                sprites++;
            }
        }
        assertEquals(8, keys);
        assertEquals(3, sprites);
        // Thirty down presses scroll through the non-selectable text; back then still expects the
        // right soft key to reach the main menu.
        for (int i = 0; i < 30; i++) {
            Phone.press(DOWN);
        }
        back();
    }

    @Test
    void aboutShowsYearAndVersion() {
        open(5, 5);
        assertEquals("(c) 2010", label(0));
        // The fourth item is compared with the MIDlet-Version application property, so the check
        // follows the descriptor instead of a fixed string.
        assertEquals(HG.instance.getAppProperty("MIDlet-Version"), label(3));
        back();
    }

    @Test
    void exitAsksFirst() {
        // Exit opens confirmation screen 1 with three items. No, at index 2, must return to screen
        // 6, and pressing the right soft key on the main menu must open the same confirmation,
        // which back then dismisses.
        open(6, 1);
        assertEquals(3, screen().itemCount);
        assertEquals("Yes", label(1));
        assertEquals("No", label(2));
        Phone.choose(2);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "No goes back to the main menu");
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 1, 5000), "the right soft key asks too");
        back();
    }

    @Test
    void optionsRevertOrKeepTheSound() throws Exception {
        // Fire on the first item flips setting 1 and changes the item's label. The right soft key
        // must restore the value held before the screen opened.
        byte before = HG.getSetting(1);
        open(1, 14);
        assertTrue(screen().getItem(0) instanceof ColorItem);
        String shown = label(0);
        Phone.press(FIRE);
        assertNotEquals(before, HG.getSetting(1));
        assertNotEquals(shown, label(0));
        back();
        assertEquals(before, HG.getSetting(1), "the right soft key reverts");

        open(1, 14);
        Phone.press(FIRE);
        Phone.press(LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "the left soft key keeps");
        // The left soft key keeps the flip, and 1 - before holds only if the setting takes the
        // values 0 and 1.
        assertEquals(1 - before, HG.getSetting(1));
        // Record 0 starts with a count byte of 9, followed by nine setting bytes, so stored[1] is
        // setting 1; for example, before = 0 gives stored[1] = 1.
        DataInputStream in = MathUtil.openInput(0);
        assertEquals(9, in.readByte());
        byte[] stored = new byte[9];
        in.readFully(stored);
        assertEquals(1 - before, stored[1], "the record holds the kept setting");

        // A third pass flips the setting back and keeps it, leaving the shared MIDlet with the
        // value this test found.
        open(1, 14);
        Phone.press(FIRE);
        Phone.press(LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> HG.getSetting(1) == before, 5000));
    }

    @Test
    void recordsShowAndReset() {
        // After these records are saved, screen 9 lists 11 items, and item 1 shows the score
        // right-aligned in five characters as "  500". The left soft key opens reset screen 10,
        // where Yes at index 1 clears the bests, and the list then holds a single item.
        HG.saveRecords(500, 60, 3, 7, true);
        open(4, 9);
        assertEquals(11, screen().itemCount, "four records, their values and three spaces");
        assertEquals("  500", label(1));
        Phone.press(LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 10, 5000), "the left soft key asks to reset");
        Phone.choose(1);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "Yes resets and goes back");
        assertEquals(0, HG.bestScore + HG.bestTime + HG.bestLevel + HG.bestCount);
        open(4, 9);
        assertEquals(1, screen().itemCount, "no records yet");
        back();
    }

    @Test
    void moreGamesReadsItsListAndBrowses() throws Exception {
        // moreGames is a private static field, so it is read by reflection with a null receiver.
        // Highlight index 2 marks list mode, and operator index 4 means three games followed by
        // the operator page.
        Field field = ListMenu.class.getDeclaredField("moreGames");
        field.setAccessible(true);
        MoreGamesData data = (MoreGamesData) field.get(null);
        assertEquals(2, data.highlightIndex, "list mode");
        assertEquals(4, data.operatorIndex, "three games and the operator page");
        assertEquals("Sky Patrol", data.getProperty("moregames.game.2.name"));
        assertEquals("http://www.example.com/games/harbourpool", data.getGameLink(3));
        assertEquals("http://www.example.com/portal", data.getGameLink(4));
        assertEquals(0x102040, data.colors[0]);
        assertEquals(0xFFFF80, data.colors[3]);

        Phone.choose(2);
        assertTrue(Phone.waitFor(ListMenu::isMoreGamesActive, 5000), "the entry opens More Games");
        assertEquals(1, data.gameIndex);
        assertTrue(data.lines.length > 1, "the description is wrapped");
        // Starting from game 1, each right press advances the index, and after operator page 4 it
        // wraps to 1. Left from 1 wraps back to 4.
        int[] order = {2, 3, 4, 1};
        for (int i = 0; i < order.length; i++) {
            Phone.press(RIGHT);
            assertEquals(order[i], data.gameIndex);
        }
        Phone.press(LEFT);
        assertEquals(4, data.gameIndex, "left goes back to the operator page");
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> !ListMenu.isMoreGamesActive(), 5000), "the right soft key returns");
        assertEquals(6, Phone.screenId());
    }

    @Test
    void inGameMenuCheatsAndSavedGame() {
        open(0, 0);
        Phone.choose(1);
        // When a saved game exists, screen 8 appears first, and index 2, New game, makes the test
        // start a fresh battle.
        if (Phone.screenId() == 8) {
            Phone.choose(2);
        }
        // During play no ListMenu is current, so currentScreen is null while HG.scene is set;
        // thirty seconds allows for loading.
        assertTrue(Phone.waitFor(() -> HG.scene != null && HG.currentScreen() == null, 30000), "a game starts");
        Phone.frames(10);
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 11, 5000), "the right soft key opens the game menu");
        String[] entries = {"Continue", "Options", "Help", "Save and quit", "Quit"};
        assertEquals(entries.length, screen().itemCount);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], label(i));
        }

        // Typed on game menu 11, the characters * 1 3 3 7 * must open cheats screen 15.
        for (int key : new int[] {'*', '1', '3', '3', '7', '*'}) {
            Phone.press(key);
        }
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 15, 5000), "* 1 3 3 7 * opens the cheats");
        assertEquals(4, screen().itemCount);
        // Health is forced to 1 first, so the check shows that the fourth cheat, at index 3, sets
        // it to 10000 and not some earlier value.
        HG.scene.activeSide.health = 1;
        Phone.choose(3);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 11, 5000), "a cheat goes back to the game menu");
        assertEquals(10000, HG.scene.activeSide.health);

        // Index 3 is Save and quit. The save lands in record slot 3, and the Play menu then goes
        // to screen 8 with Continue preselected.
        Phone.choose(3);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 10000), "save and quit leads to the main menu");
        assertTrue(MathUtil.hasRecord(3), "the two-player game is saved");
        open(0, 0);
        Phone.choose(1);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 8, 5000), "the saved game is offered");
        assertEquals("Continue", label(1));
        assertSame(screen().getItem(1), screen().getSelectedItem(), "Continue is chosen first");
        assertEquals("New game", label(2));
        // The right soft key leads from screen 8 back to Play screen 0, and back then leads to the
        // main menu.
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 0, 5000));
        back();
    }

    @Test
    void aHiddenMenuPausesUntilZeroAndTurningTheScreenShowsAMessage() {
        // pauseApp runs on the event thread. Fire must leave the menus paused, and only '0'
        // resumes them.
        Display.getDisplay(HG.instance).callSerially(() -> HG.instance.pauseApp());
        assertTrue(Phone.waitFor(HG::isPaused, 2000), "hiding the canvas pauses the menus");
        Phone.press(FIRE);
        assertTrue(HG.isPaused(), "only the key shown on the pause screen resumes");
        Phone.press('0');
        assertTrue(Phone.waitFor(() -> !HG.isPaused(), 2000), "0 resumes");

        // A resize to 220 by 176, wider than tall, pauses with the rotation message, and 176 by
        // 220 clears it with the main menu still current.
        Display.getDisplay(HG.instance).callSerially(() -> HG.onResize(220, 176));
        assertTrue(Phone.waitFor(HG::isPaused, 2000), "landscape shows the rotation message");
        Display.getDisplay(HG.instance).callSerially(() -> HG.onResize(176, 220));
        assertTrue(Phone.waitFor(() -> !HG.isPaused(), 2000), "turning back clears it");
        assertEquals(6, Phone.screenId());
    }
}

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/**
 * Boots the MIDlet in MicroEmulator's headless host, in this JVM, and plays it with keys.
 */
final class Phone {
    /**
     * Set before Headless.main runs, so the emulator starts once per JVM; later calls only wait
     * for a screen.
     */
    private static boolean booted;

    static synchronized void boot() {
        if (!booted) {
            booted = true;
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "HG"});
        }
        // Either a menu or a game scene counts as loaded, since boot may be called while a battle
        // is running.
        if (!waitFor(() -> HG.currentScreen() != null || HG.scene != null, 30000)) {
            throw new AssertionError("the MIDlet shows no screen after loading");
        }
    }

    static void toMainMenu() {
        boot();
        // Screen 12 is dismissed with fire, and then screen 6, the main menu, is awaited.
        if (screenId() == 12) {
            press(-5);
        }
        if (!waitFor(() -> screenId() == 6, 10000)) {
            throw new AssertionError("no main menu, screen " + screenId());
        }
    }

    static int screenId() {
        ListMenu menu = HG.currentScreen();
        // -1 means no menu is current, as during a battle.
        return menu == null ? -1 : menu.screenId;
    }

    /** Moves the selection of the current menu with the down key to item i. */
    static void select(int i) {
        ListMenu menu = HG.currentScreen();
        // At most itemCount presses, so an item the selection never reaches ends the loop instead
        // of spinning.
        for (int n = 0; n < menu.itemCount && menu.getSelectedItem() != menu.getItem(i); n++) {
            press(-2);
        }
        if (menu.getSelectedItem() != menu.getItem(i)) {
            throw new AssertionError("item " + i + " can be selected");
        }
    }

    /** Selects item i of the current menu and presses fire on it. */
    static void choose(int i) {
        select(i);
        press(-5);
    }

    /** Presses and releases a key (MIDP key code) on the event thread, as the canvas would. */
    static void press(int keyCode) {
        key(keyCode, true);
        key(keyCode, false);
    }

    static void key(int keyCode, boolean down) {
        // The key is queued on the event thread so it does not race the game loop; frames(3) then
        // gives the game time to handle it.
        Display.getDisplay(HG.instance).callSerially(() -> HG.queueKey(keyCode, down));
        frames(3);
    }

    /** Waits until the game has run n frames, or half a second when it is paused. */
    static void frames(int n) {
        int start = HG.elapsedTime;
        // A frame counts as 30 of elapsedTime, and the timeout is 200 ms per frame but at least
        // 500 ms: n=3 waits for 90 or 600 ms.
        long end = System.currentTimeMillis() + Math.max(500, n * 200);
        while (HG.elapsedTime - start < n * 30 && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // returns true even with ms 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting a wait short.
            throw new AssertionError(e);
        }
    }
}

/*
 * Boots the MIDlet and follows the start-up path: after the splash the sound prompt, screen 12,
 * shows with a choice, and FIRE (-5) answers it. The main menu, screen 6, then shows at least six
 * items, each laid out with a positive height.
 */
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void bootsThroughTheSoundPromptToTheMainMenu() {
        Phone.boot();
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 12, 10000), "the sound prompt follows the splash");
        assertTrue(HG.running, "the loader reached the end of its data");
        assertNotNull(HG.currentScreen().getSelectedItem(), "the sound prompt has a choice");
        Phone.press(-5);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "Yes or No leads to the main menu");
        ListMenu menu = HG.currentScreen();
        assertTrue(menu.itemCount >= 6, "the main menu lists its entries");
        for (int i = 0; i < menu.itemCount; i++) {
            assertTrue(menu.getItem(i).height > 0, "item " + i + " is laid out");
        }
    }
}

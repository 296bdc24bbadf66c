/*
 * Drives whole player-versus-CPU games through key presses and state polling. The tests check that
 * the CPU's turn plays itself and that each level's miss chance and aim spread change how far the
 * CPU's aim strays. They also check that levels, the end of a game and the best records follow
 * kills. Helpers start a game, fire the player's shots, kill a side outright and close a round,
 * and field writes go through BattleTest.onEventThread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** One player against the CPU, played through the menus (mode 0). */
class ArenaTest {
    static final int FIRE = -5;

    static ArenaMode start() {
        GameScreen game = BattleTest.startGame(0, false);
        assertTrue(game instanceof ArenaMode);
        // Mode 0 opens an ArenaMode, whose screen id 2 is its save slot.
        assertEquals(2, game.screenId(), "its save slot");
        return (ArenaMode) game;
    }

    /** The player (enemySide) spends the turn with two shots. */
    static void playerFiresTwice(ArenaMode game) {
        BattleTest.takeTurn(game);
        WorldMap map = game.battlefield;
        // The first FIRE must bring the map to mode 2. Each shot then takes two more presses,
        // reaching mode 100 while it is out, and waits up to 5 s for it to end.
        Phone.press(FIRE);
        assertTrue(Phone.waitFor(() -> map.mode == 2, 2000));
        for (int shot = 0; shot < 2; shot++) {
            Phone.press(FIRE);
            assertTrue(Phone.waitFor(() -> map.mode == 3, 2000));
            Phone.press(FIRE);
            assertTrue(Phone.waitFor(() -> map.mode == 100, 2000));
            assertTrue(Phone.waitFor(() -> map.mode != 100, 5000));
        }
    }

    static void wipeOut(Team side) {
        BattleTest.onEventThread(() -> {
            for (int i = 0; i < side.units.size(); i++) {
                ((Tank) side.units.elementAt(i)).health = 0;
            }
        });
    }

    /** Once the round's message has come down, a key slides it away. */
    static void endRound(ArenaMode game) {
        // State 5 means the round is over; two frames pass before waiting for selected, then FIRE
        // dismisses the message.
        assertTrue(Phone.waitFor(() -> game.state == 5, 5000), "the round is over");
        Phone.frames(2);
        assertTrue(Phone.waitFor(() -> game.selected, 5000));
        Phone.press(FIRE);
    }

    @Test
    void theCpuPlaysItsTurnWithoutAnyKey() {
        ArenaMode game = start();
        BattleTest.clearObstacles(game);
        assertTrue(Phone.waitFor(() -> game.state == 3 && game.selected, 10000));
        // If the player moves first, that turn is played so the CPU's can follow.
        if (game.activeSide == game.enemySide) {
            playerFiresTwice(game);
        }
        assertTrue(Phone.waitFor(() -> game.activeSide == game.ownSide && game.state == 4, 15000),
                "the CPU's turn starts by itself");
        assertFalse(game.visible, "the player's keys do not steer the CPU");
        assertNotNull(game.ownSide.selected, "and it picks a target");
        assertTrue(Phone.waitFor(() -> game.battlefield.mode == 100, 30000), "a CPU tank fires");
        // savedFocus belongs to the CPU side, so the shot came from a CPU tank.
        assertSame(game.ownSide, game.battlefield.savedFocus.squad);
        assertTrue(Phone.waitFor(() -> game.activeSide == game.enemySide && game.state == 3, 60000),
                "then the turn comes back to the player");
    }

    @Test
    void theLevelsErrorReachesTheAi() {
        ArenaMode game = start();
        assertTrue(Phone.waitFor(() -> game.state == 3, 10000));
        assertEquals(1, game.rounds);
        assertEquals(HG.levelTable[0][1], game.getMissChance());
        assertEquals(HG.levelTable[0][2], game.getAimSpread());
        int[] easy = cursors(game, 1);
        int[] hard = cursors(game, 16);
        int centre = easy[0];
        boolean wide = false;
        for (int i = 1; i < easy.length; i++) {
            // On the bar's 0 to 1200 scale, 60 is 5%; a wide aim misses by more than that and
            // lands below 200 or at 1200 and beyond.
            wide |= Math.abs(easy[i] - centre) > 60 && (easy[i] < 200 || easy[i] >= 1200);
        }
        assertTrue(wide, "on the first level the CPU's aim strays far");
        for (int i = 1; i < hard.length; i++) {
            // At level 16, each cursor must be within 5% of the window's middle or fall in [200,
            // 1200).
            assertTrue(Math.abs(hard[i] - centre) <= 60 || hard[i] >= 200 && hard[i] < 1200,
                    "on the last level it aims within 5% or shoots wild: " + hard[i]);
        }
    }

    /**
     * Lets a CPU tank aim at a player tank 100 px to its right 200 times at a level;
     * returns the middle of the target's window on the bar, then the cursor of each aim.
     */
    static int[] cursors(ArenaMode game, int level) {
        int[] result = new int[201];
        BattleTest.onEventThread(() -> {
            int rounds = game.rounds;
            Team active = game.activeSide;
            int budget = game.ownSide.health;
            game.rounds = level;
            game.activeSide = game.ownSide;
            // Health 10000 replaces the CPU side's value for the run; it is restored afterwards.
            game.ownSide.health = 10000;
            Tank cpu = (Tank) game.ownSide.units.elementAt(0);
            Tank target = (Tank) game.enemySide.units.elementAt(0);
            int x = target.worldX, y = target.worldY, state = cpu.state;
            // 10000 world units put the target 100 px to the right of the CPU tank.
            target.worldX = cpu.worldX + 10000;
            target.worldY = cpu.worldY;
            // Base heading plus this offset is 90, so the turret points right, at the target.
            cpu.turretOffset = MathUtil.wrap(90 - cpu.baseHeading, 360);
            for (int i = 0; i <= 200; i++) {
                // State 3 and the target are set before each think(), so all 201 passes start
                // alike.
                cpu.state = 3;
                cpu.target = target;
                cpu.think();
                result[i] = game.cursorPos;
                if (i == 0) {
                    for (int m = 0; m < game.menuItems.size(); m++) {
                        Marker window = (Marker) game.menuItems.elementAt(m);
                        if (window.target == target) {
                            int inner = game.barSegments * MathUtil.frameWidth(31);
                            int left = (MathUtil.screenWidth - (MathUtil.frameWidth(30) * 2 + inner)) / 2
                                    + MathUtil.frameWidth(30);
                            // Converts the window's middle to the cursor's 0 to 1200 scale. With
                            // screen width 240, end caps of 10 px and 20 segments of 10 px, inner
                            // is 200 and left is 20. A window at x 110 with width 20 has its
                            // middle at 120, so (120 - 20) * 100 / 200 = 50, then 50 * 1200 / 100
                            // = 600.
                            result[0] = (window.x + (window.width >> 1) - left) * 100 / inner * 1200 / 100;
                        }
                    }
                }
            }
            cpu.attacking = false;
            cpu.state = state;
            target.worldX = x;
            target.worldY = y;
            game.rounds = rounds;
            game.activeSide = active;
            game.ownSide.health = budget;
            game.resetScroll();
        });
        return result;
    }

    @Test
    void levelsAdvanceAndTheRecordsKeepTheBest() {
        ArenaMode game = start();
        assertTrue(Phone.waitFor(() -> game.state >= 3, 10000));
        wipeOut(game.ownSide);
        endRound(game);
        assertTrue(Phone.waitFor(() -> game.rounds == 2 && game.state == 3, 10000), "the next level begins");
        assertEquals(3, game.ownSide.units.size(), "with a new CPU side");
        assertEquals(HG.levelTable[1][1], game.getMissChance());
        assertEquals(HG.levelTable[1][2], game.getAimSpread());
        wipeOut(game.enemySide);
        endRound(game);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "the lost game ends on the main menu");
        // Level 2 was reached, and the three level-1 kills at 100 each give 300, with no level-2
        // tank destroyed.
        assertEquals(2, HG.bestLevel);
        assertEquals(3, HG.bestCount);
        assertEquals(3 * 100, HG.bestScore);

        ArenaMode worse = start();
        assertTrue(Phone.waitFor(() -> worse.state >= 3, 10000));
        // Losing on level 1 with no kills gives level 1, count 0 and score 0, all below the stored
        // best.
        wipeOut(worse.enemySide);
        endRound(worse);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000));
        assertEquals(2, HG.bestLevel, "a worse game keeps the best");
        assertEquals(3, HG.bestCount);
        assertEquals(300, HG.bestScore);

        Phone.choose(4);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 9, 5000), "the Records screen");
        ListMenu records = HG.currentScreen();
        String shown = "";
        for (int i = 0; i < records.itemCount; i++) {
            if (records.getItem(i) instanceof LabelItem) {
                shown += ((LabelItem) records.getItem(i)).text + "|";
            }
        }
        // Labels are joined with | so each value can be found after its two leading spaces.
        assertTrue(shown.contains("  300|") && shown.contains("  2|") && shown.contains("  3|"), shown);
    }
}

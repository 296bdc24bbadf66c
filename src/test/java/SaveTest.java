/*
 * Saves a running battle with Save and quit, resumes it with Continue, and compares a text dump of
 * the battle taken before and after. state walks the GameScreen, its WorldMap, both Teams with
 * their tanks and pickups, obstacles, crates and shots in flight, so a field the save loses shows
 * up as a string difference. Each test first drives the battle into an awkward moment through
 * BattleTest helpers and field writes on the event thread, then calls saveAndContinue. The record
 * slot checked is the game screen's own screenId.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** "Save and quit" from the game menu, then "Continue" from the Play menu, for both modes. */
class SaveTest {
    static final int UP = -1, FIRE = -5, RIGHT_SOFT = -7;

    /** Everything a player could see of the battle, as text. */
    static String state(GameScreen game) throws Exception {
        StringBuffer s = new StringBuffer();
        WorldMap map = game.battlefield;
        // In mode 100 the camera follows the shot, so its coordinates are left out. Focus and aim
        // are written by uid, with 0 meaning none.
        s.append("state ").append(game.state).append(" mode ").append(map.mode)
                .append(" turn ").append(game.activeSide.side).append(" budget ").append(game.activeSide.health)
                .append(" camera ").append(map.mode == 100 ? "on the shot" : map.camera.x + "," + map.camera.y)
                .append(" focus ").append(map.focus == null ? 0 : map.focus.uid)
                .append(" aim ").append(map.savedFocus == null ? 0 : map.savedFocus.uid).append('\n');
        // Rounds are written only for a GameplayScreen. The ArenaMode fields score, time and count
        // are private and are read by reflection.
        if (game instanceof GameplayScreen) {
            s.append("round ").append(((GameplayScreen) game).rounds).append('\n');
        }
        if (game instanceof ArenaMode) {
            for (String name : new String[] { "score", "time", "count" }) {
                Field field = ArenaMode.class.getDeclaredField(name);
                field.setAccessible(true);
                s.append(name).append(' ').append(field.getInt(game)).append('\n');
            }
        }
        // The enemy side is written before the own side in every dump, so the order does not
        // depend on whose turn it is.
        Team[] sides = {game.enemySide, game.ownSide};
        for (int t = 0; t < 2; t++) {
            Team side = sides[t];
            s.append("side ").append(side.side).append(" budget ").append(side.health)
                    .append(" target ").append(side.selected == null ? 0 : side.selected.uid).append('\n');
            for (int i = 0; i < side.units.size(); i++) {
                Tank tank = (Tank) side.units.elementAt(i);
                s.append(" tank ").append(tank.uid).append(' ').append(objects(tank)).append(" turret ")
                        .append(tank.turretOffset).append(" health ").append(tank.health).append(" ai ")
                        .append(tank.state).append(" speed+ ").append(tank.speedBoost).append('\n');
            }
            for (int i = 0; i < side.pickups.size(); i++) {
                // Pickups are compared only by class name.
                s.append(" pickup ").append(side.pickups.elementAt(i).getClass().getName()).append('\n');
            }
        }
        s.append("obstacles ").append(objects(map.obstacles)).append('\n');
        s.append("crates ").append(objects(map.crates)).append('\n');
        // Each shot is written by origin, heading and range, with its marker's extent written as
        // damage.
        for (int i = 0; i < map.shots.size(); i++) {
            Shot shot = (Shot) map.shots.elementAt(i);
            s.append("shot from ").append(shot.originX).append(',').append(shot.originY).append('@')
                    .append(shot.heading).append(" range ").append(shot.range).append(" damage ")
                    .append(shot.marker.extent).append('\n');
        }
        return s.toString();
    }

    /**
     * Each object becomes "x,y@heading;", and an empty vector yields "".
     */
    static String objects(Vector v) {
        String s = "";
        for (int i = 0; i < v.size(); i++) {
            s += objects((MapObject) v.elementAt(i)) + ";";
        }
        return s;
    }

    static String objects(MapObject o) {
        return o.worldX + "," + o.worldY + "@" + o.baseHeading;
    }

    /** Opens the game menu, notes the state and saves; continues the game and compares. */
    static void saveAndContinue(GameScreen game, int mode) throws Exception {
        // The dump is taken once game menu 11 is open, just before choosing index 3, Save and
        // quit, so it is exactly what the resumed battle must reproduce.
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 11, 5000), "the game menu");
        String saved = state(game);
        Phone.choose(3);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "save and quit leads to the main menu");
        assertTrue(MathUtil.hasRecord(game.screenId()), "the battle is in its slot");

        // true asks startGame to continue the saved game. The result must be a new object of the
        // same class with an identical dump.
        GameScreen resumed = BattleTest.startGame(mode, true);
        assertNotSame(game, resumed);
        assertEquals(game.getClass(), resumed.getClass());
        assertEquals(saved, state(resumed));
    }

    @Test
    void aTwoPlayerBattleComesBackAsItWasSaved() throws Exception {
        GameScreen game = BattleTest.startGame(1, false);
        BattleTest.takeTurn(game);
        WorldMap map = game.battlefield;
        Tank driver = map.focus;
        // Holds up for about twenty frames, then waits for the tank to stop so that nothing is
        // moving when saved. Fire must then put the map in mode 2.
        Phone.key(UP, true);
        Phone.frames(20);
        Phone.key(UP, false);
        assertTrue(Phone.waitFor(() -> driver.speed == 0, 5000));
        Phone.press(FIRE);
        assertTrue(Phone.waitFor(() -> map.mode == 2, 2000));
        // Sets the second enemy tank's health to 4000, adds an Enemy and a pickup by the driver,
        // raises the countdown to its maximum, and fires a shot with marker distance 15000
        // squared, 225000000, so the save happens with a shot in flight.
        BattleTest.onEventThread(() -> {
            Team enemies = BattleTest.other(game, game.activeSide);
            ((Tank) enemies.units.elementAt(1)).health = 4000;
            new Enemy(4000, 4000);
            Pickup.createRandom(driver);
            map.countdown = Integer.MAX_VALUE;
            map.setMode(100);
            Marker far = new Marker();
            far.distance = 15000L * 15000L;
            far.extent = 40;
            new Shot(far, driver);
        });
        saveAndContinue(game, 1);
        GameScreen resumed = HG.scene;
        // After resuming, the shot must land and mode 2 must return within ten seconds.
        assertTrue(Phone.waitFor(() -> resumed.battlefield.shots.size() == 0 && resumed.battlefield.mode == 2, 10000),
                "the shot in flight lands and the turn goes on");
    }

    @Test
    void aGameAgainstTheCpuComesBackAsItWasSaved() throws Exception {
        GameScreen game = BattleTest.startGame(0, false);
        // The test waits for state 3 with a selection. If the own side is active, it waits up to a
        // minute until the enemy side is in that state.
        assertTrue(Phone.waitFor(() -> game.state == 3 && game.selected, 10000));
        if (game.activeSide == game.ownSide) {
            assertTrue(Phone.waitFor(() -> game.activeSide == game.enemySide && game.state == 3 && game.selected,
                    60000), "the CPU's turn is over");
        }
        BattleTest.takeTurn(game);
        Tank driver = game.battlefield.focus;
        Phone.key(UP, true);
        Phone.frames(20);
        Phone.key(UP, false);
        assertTrue(Phone.waitFor(() -> driver.speed == 0, 5000));
        // Zeroing the first own-side tank's health must leave two units, so score and count change
        // before the save.
        BattleTest.onEventThread(() -> ((Tank) game.ownSide.units.elementAt(0)).health = 0);
        assertTrue(Phone.waitFor(() -> game.ownSide.units.size() == 2, 5000), "a CPU tank is destroyed: score and count");
        saveAndContinue(game, 0);
    }
}

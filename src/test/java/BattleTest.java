/*
 * Tests the two-player tank battle in two stages that rely on the run order set by @Order. The
 * rule tests build a GameplayScreen by hand through battle() and tank(). They check collision
 * boxes, lines of fire, power-bar windows, the turn budget, destruction, pickups, map saving and
 * CPU targeting without starting the MIDlet. The play tests boot the MIDlet through Phone, reach a
 * battle with mainMenu() and startGame(), and drive it with key presses, polling the game with
 * Phone.waitFor. Anything that changes game objects while the MIDlet runs goes through
 * onEventThread, so the change falls between two frames.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The two-player battle. The rule tests (order 1..) build a battlefield by hand and run before the
 * MIDlet boots; the play tests (order 10..) boot it and play through the menus with keys.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {
    /**
     * Key codes for Phone.press and Phone.key; FIRE answers the turn message and the power bar,
     * and RIGHT_SOFT backs out of screens.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    // ------------------------------------------------------------------ rules, no MIDlet

    /** A 640 x 640 px battlefield without obstacles, sound off, the left (red) side to play. */
    static GameplayScreen battle() {
        HG.setSetting(1, 0);
        HG.setSetting(3, 0);
        GameplayScreen scene = new GameplayScreen();
        HG.scene = scene;
        WorldMap.typeIds = new int[] {20, 21};
        WorldMap map = WorldMap.create(4, 4);
        // The map is sized by hand so that tanks placed in pixels lie inside it; world positions
        // are in hundredths of a pixel, so y 40000 in the reach test is the 400 px row.
        map.widthPx = 640;
        map.heightPx = 640;
        // Emptied so that only the tanks each test adds take part.
        map.obstacles.removeAllElements();
        map.objects.removeAllElements();
        scene.enemySide = new Team(false);
        scene.ownSide = new Team(true);
        // The left side of the javadoc is enemySide, and it plays first.
        scene.activeSide = scene.enemySide;
        return scene;
    }

    /**
     * Adds the tank to the side's units, places it at x, y in pixels and turns it to the heading
     * in degrees, where 0 is up and 90 is right, as MathUtilTest checks.
     */
    static Tank tank(Team team, int x, int y, int heading) {
        Tank tank = new Tank(team);
        team.units.addElement(tank);
        tank.setPosition(x, y);
        tank.setHeading(heading);
        return tank;
    }

    /**
     * Play tests keep their booted scene for the next test; only a scene built by hand, while
     * HG.instance is null, is dropped so it does not reach later tests.
     */
    @AfterEach
    void noHandMadeScene() {
        if (HG.instance == null) {
            HG.scene = null;
        }
    }

    @Test
    @Order(1)
    void boxesOverlapOnlyWhenTheyTouchTurnedWithTheirHulls() {
        GameplayScreen scene = battle();
        Tank a = tank(scene.enemySide, 300, 300, 0);
        Tank b = tank(scene.ownSide, 320, 300, 0);
        // The hull is 21 px wide and 28 px long at heading 0. Side by side, the two half widths
        // add up to 21, more than 20 px but less than 22 px. Turned to 90, b reaches 14 + 10.5 =
        // 24.5 px. One behind the other, the two half lengths need 28 px, less than the 30 px gap.
        assertTrue(Collision.collide(a, b, false, true), "21 px wide hulls 20 px apart overlap");
        b.setPosition(322, 300);
        assertFalse(Collision.collide(a, b, false, true), "22 px apart they do not");
        b.setHeading(90);
        assertTrue(Collision.collide(a, b, false, true), "turned across, the 28 px long hull reaches");
        b.setPosition(300, 330);
        b.setHeading(0);
        assertFalse(Collision.collide(a, b, false, true), "one behind the other, 30 px apart");
    }

    @Test
    @Order(2)
    void theLineOfFireCrossesTheTargetsHullBox() {
        GameplayScreen scene = battle();
        Tank target = tank(scene.ownSide, 200, 400, 0);
        // The lines run in hundredths of a pixel. 40000 is the target's centre row at 400 px,
        // 41300 is 13 px off and 41500 is 15 px off. Turned to 90, the half height is 10.5 px, so
        // 13 px misses. A line ending at x 15000 stops at 150 px, short of the hull's left edge
        // near 189.5 px.
        assertTrue(Collision.canReach(0, 40000, 30000, 40000, target, target.baseHeading));
        assertTrue(Collision.canReach(0, 41300, 30000, 41300, target, target.baseHeading), "inside the 14 px half length");
        assertFalse(Collision.canReach(0, 41500, 30000, 41500, target, target.baseHeading));
        assertTrue(Collision.canReach(0, 40000, 20000, 40000, target, target.baseHeading), "the line ends inside the target");
        target.setHeading(90);
        assertFalse(Collision.canReach(0, 41300, 30000, 41300, target, target.baseHeading), "turned, the hull is 21 px high");
        assertFalse(Collision.canReach(0, 40000, 15000, 40000, target, target.baseHeading), "the line ends before the target");
    }

    @Test
    @Order(3)
    void markersAreWiderWhenNearAndNarrowedBehindAnObstacle() {
        battle();
        MathUtil.screenWidth = 176;
        // max is 30 percent of the 640 px width in hundredths: 640 * 30 / 100 = 192, and 192 * 100
        // = 19200. The two markers sit at 5760 and 15360.
        long max = 640 * 30 / 100 * 100;
        Vector markers = new Vector();
        Marker near = marker(markers, max * 30 / 100, true);
        Marker far = marker(markers, max * 80 / 100, true);
        // 120 is the bar width in pixels given to layout.
        Marker.layout(markers, 120);
        assertEquals(2, markers.size());
        assertSame(near, markers.elementAt(0), "sorted along the bar");
        assertTrue(near.width > far.width);
        assertTrue(near.x + near.width < far.x, "the windows do not overlap");
        int open = far.width;

        markers.removeAllElements();
        // The obstacle marker at half range lies between the shooter and the far tank. Layout
        // drops it but halves the far window, though not below 5 percent of the bar, which is 6
        // px.
        marker(markers, max * 50 / 100, false);
        far = marker(markers, max * 80 / 100, true);
        Marker.layout(markers, 120);
        assertEquals(1, markers.size(), "an obstacle has no window of its own");
        assertEquals(Math.max(open / 2, 120 * 5 / 100), far.width, "but it halves the window behind it");
    }

    /**
     * Stores the distance squared, the form Shot reads back as range 10000 from 10000 * 10000.
     * Only tank markers get a target; obstacle markers have none.
     */
    static Marker marker(Vector markers, long distance, boolean tank) {
        Marker marker = new Marker();
        marker.distance = distance * distance;
        if (tank) {
            marker.setTarget(new Tank(HG.scene.ownSide));
        }
        markers.addElement(marker);
        return marker;
    }

    @Test
    @Order(4)
    void thePowerBarSetsTheDamageOfTheShot() {
        GameplayScreen scene = battle();
        MathUtil.screenWidth = 176;
        // The shooter and the target stand 100 px apart, facing each other.
        Tank shooter = tank(scene.enemySide, 200, 300, 90);
        Tank target = tank(scene.ownSide, 300, 300, 270);
        scene.battlefield.savedFocus = shooter;
        Marker window = new Marker();
        window.setTarget(target);
        window.distance = 10000L * 10000L;
        window.width = 40;
        scene.menuItems = new Vector();
        scene.menuItems.addElement(window);

        window.x = 88 - 20;                 // the cursor (at 88 px without bar art) in the middle of the window
        assertSame(window, scene.getCursorItem());
        // With screenWidth 176 the cursor sits at 88 px, and the window from 68 to 108 px is
        // centred on it. Extent 65 at 100 damage per point takes 6500 off the target's 10000
        // health.
        assertEquals(65, window.extent);
        Shot shot = new Shot(window, shooter);
        assertEquals(10000L, shot.range, "the shot flies to the marker's distance");
        target.onCollide(shot);
        assertEquals(10000 - 6500, target.health);

        window.x = 88;                      // at the window's edge
        scene.getCursorItem();
        // At the edge the extent drops to 25, so the next hit takes 3500 down to 1000.
        assertEquals(25, window.extent);
        target.onCollide(new Shot(window, shooter));
        assertEquals(3500 - 2500, target.health);

        shooter.squad = scene.ownSide;      // a side's shots do not hurt its own tanks
        target.onCollide(new Shot(window, shooter));
        assertEquals(1000, target.health);

        scene.menuItems = null;             // outside every window: a miss at the cursor's distance
        scene.cursorPos = 600;
        Marker miss = scene.getCursorItem();
        assertNull(miss.target);
        assertEquals(0, miss.extent);
        // cursorPos counts 1200 across the bar, so 600 is halfway and gives half of the 19200
        // range, 9600, stored squared.
        assertEquals(19200L / 2 * (19200L / 2), miss.distance);
    }

    @Test
    @Order(5)
    void theTurnBudgetPaysForDrivingShotsAndCancelling() {
        Team side = battle().enemySide;
        assertEquals(10000, side.health);
        for (int i = 0; i < 100; i++) {
            side.updateHealth(0);
        }
        // 100 driving frames at 22 cost 2200, leaving 7800. Then 7800 - 500 = 7300 and 7300 - 5000
        // = 2300, and the next 5000 stops at 0.
        assertEquals(10000 - 2200, side.health, "22 a frame while driving");
        side.updateHealth(3);
        assertEquals(7300, side.health, "500 for leaving the power bar");
        side.updateHealth(1);
        assertEquals(2300, side.health, "5000 a shot");
        side.updateHealth(1);
        assertEquals(0, side.health, "never below nothing");
        // With argument 2 the displayed shownHealth catches up with health; the 100 calls bound
        // the wait.
        for (int i = 0; i < 100 && side.shownHealth > 0; i++) {
            side.updateHealth(2);
        }
        assertEquals(0, side.shownHealth, "the bar follows the budget down to empty");
    }

    @Test
    @Order(6)
    void aTankWithoutHealthIsDestroyedAndLeavesACrate() {
        GameplayScreen scene = battle();
        Tank wreck = tank(scene.ownSide, 300, 300, 0);
        // The second own tank at 500, 500 leaves the side with a tank after the wreck is gone. The
        // enemy tank 30 px to the right is close enough for the blast to push it.
        tank(scene.ownSide, 500, 500, 0);
        Tank near = tank(scene.enemySide, 330, 300, 0);
        wreck.health = 0;
        // Health 0 takes effect on the next update, not when it is set.
        wreck.update();
        assertFalse(scene.ownSide.units.contains(wreck));
        assertFalse(scene.battlefield.objects.contains(wreck));
        assertTrue(near.speed > 0, "the blast pushes what is near");
        int debris = 0, craters = 0;
        for (int i = 0; i < scene.battlefield.icons.size(); i++) {
            MapIcon icon = (MapIcon) scene.battlefield.icons.elementAt(i);
            debris += icon.kind == 2 ? 1 : 0;
            craters += icon.kind == 1 ? 1 : 0;
        }
        assertEquals(4, debris);
        assertEquals(1, craters);
        assertEquals(1, scene.battlefield.crates.size(), "a crate is left where the tank was");
        Enemy crate = (Enemy) scene.battlefield.crates.elementAt(0);
        assertEquals(wreck.worldX, crate.worldX);
        assertEquals(wreck.worldY, crate.worldY);
    }

    @Test
    @Order(7)
    void everyPickupTakesEffectAndItsIconStartsOverTheTank() throws Exception {
        GameplayScreen scene = battle();
        Tank tank = tank(scene.enemySide, 300, 200, 90);
        Camera camera = scene.battlefield.camera;
        // The camera offset of 150, 100 turns the tank's 300, 200 px into screen point 150, 100,
        // where the pickup icon must start.
        camera.offsetX = 150;
        camera.offsetY = 100;
        boolean[] seen = new boolean[4];
        // 400 random draws give every one of the four kinds a chance to come up. Health is reset
        // to 100 in each round so that the time bonus and the bomb show as a jump to 10000.
        for (int i = 0; i < 400; i++) {
            scene.enemySide.health = 100;
            tank.health = 100;
            int units = scene.enemySide.units.size();
            Pickup pickup = Pickup.createRandom(tank);
            assertSame(pickup, scene.enemySide.pickups.lastElement());
            assertEquals(300 - 150, field(pickup, "targetX"), "the icon starts at the tank on the screen");
            assertEquals(200 - 100, field(pickup, "targetY"));
            if (pickup instanceof TimeBonusPickup) {
                seen[0] = true;
                assertEquals(10000, scene.enemySide.health);
            } else if (pickup instanceof ExtraUnitPickup) {
                seen[1] = true;
                assertEquals(units + 1, scene.enemySide.units.size());
            } else if (pickup instanceof BombPickup) {
                seen[2] = true;
                assertEquals(10000, tank.health);
            } else {
                seen[3] = true;
                assertTrue(pickup instanceof PowerupPickup);
                assertEquals(50, tank.speedBoost, "the tank drives faster");
            }
            // Tanks added by ExtraUnitPickup and the pickup list are removed, so every round
            // starts with one tank and no pickups.
            while (scene.enemySide.units.size() > 1) {
                ((Tank) scene.enemySide.units.lastElement()).remove();
            }
            scene.enemySide.pickups.removeAllElements();
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3], "all four kinds come up");

        // A power-up saved and read back must come out as the same kind, chosen by readFrom from
        // the saved id.
        PowerupPickup powerup = new PowerupPickup();
        powerup.attach(tank);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        powerup.save(new DataOutputStream(bytes));
        Pickup read = Pickup.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(read instanceof PowerupPickup, "saved with id 3");
    }

    /**
     * Reads a private int field declared on Pickup itself, so the same lookup serves every
     * subclass.
     */
    static int field(Object o, String name) throws Exception {
        Field f = Pickup.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    @Order(8)
    void aMapHasTheTilesAskedForAndBackOrNextWithoutATankIsIgnored() throws Exception {
        battle();
        // A 2 by 3 map; its save starts with one byte and two ints, which are skipped to reach the
        // column and row counts.
        WorldMap map = WorldMap.create(2, 3);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        map.save(new DataOutputStream(saved));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved.toByteArray()));
        in.skipBytes(1 + 4 + 4);
        assertEquals(2, in.readInt(), "columns");
        assertEquals(3, in.readInt(), "rows");
        // With no tank on this map, keys 10 and 11 are still accepted in mode 3, and the mode
        // stays 3.
        map.mode = 3;
        assertTrue(map.handleKey(10));
        assertTrue(map.handleKey(11));
        assertEquals(3, map.mode);
    }

    @Test
    @Order(9)
    void aCpuTankWithoutAChosenTargetDrivesAtTheNearestTank() {
        GameplayScreen scene = battle();
        Tank cpu = tank(scene.ownSide, 100, 100, 0);
        Tank far = tank(scene.enemySide, 100, 400, 0);
        // From state 1, one think() call moves the tank to state 2 and picks the only enemy tank,
        // 300 px below, as its target.
        cpu.state = 1;
        cpu.think();
        assertEquals(2, cpu.state);
        assertSame(far, cpu.target);
    }

    // ------------------------------------------------------------------ play, with the MIDlet

    /** Runs code on the event thread, between two frames of the game. */
    static void onEventThread(Runnable code) {
        // done is an array so the lambda can set it; it is set in finally so the wait ends even
        // when the code throws.
        boolean[] done = new boolean[1];
        Display.getDisplay(HG.instance).callSerially(() -> {
            try {
                code.run();
            } finally {
                done[0] = true;
            }
        });
        assertTrue(Phone.waitFor(() -> done[0], 5000));
    }

    /** From wherever the game is: back to the main menu, leaving a battle through its menu. */
    static void mainMenu() {
        Phone.boot();
        // A battle that is shown and not finished is left through the game menu: right soft opens
        // screen 11, and item 4 leaves.
        if (HG.currentScreen() == null && HG.scene != null && !HG.scene.finished) {
            Phone.press(RIGHT_SOFT);
            assertTrue(Phone.waitFor(() -> Phone.screenId() == 11, 5000), "the game menu opens");
            Phone.choose(4);
        }
        // Up to four right-soft presses back out of other screens until the main menu (6) or the
        // sound prompt (12) shows.
        for (int i = 0; i < 4 && Phone.screenId() != 6 && Phone.screenId() != 12; i++) {
            Phone.press(RIGHT_SOFT);
        }
        Phone.toMainMenu();
    }

    /** Main menu, Play, then mode 0 (against the CPU) or 1 (two players); a new game or the saved one. */
    static GameScreen startGame(int mode, boolean resume) {
        mainMenu();
        // The old scene is kept so that a new battle is recognised as a different scene object.
        GameScreen old = HG.scene;
        Phone.choose(0);
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 0, 5000), "Play offers the modes");
        Phone.choose(mode);
        // Either the new-or-resume prompt, screen 7 + mode, shows, or a new scene starts at once.
        // On the prompt, item 1 resumes and item 2 starts a new game.
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 7 + mode || HG.scene != old, 10000));
        if (Phone.screenId() == 7 + mode) {
            Phone.choose(resume ? 1 : 2);
        }
        // State 2 or above with no menu screen means the battlefield is up; 30 s allows for
        // loading.
        assertTrue(Phone.waitFor(() -> HG.scene != old && HG.currentScreen() == null && HG.scene.state >= 2, 30000),
                "the battle starts");
        return HG.scene;
    }

    /** Waits for the turn message and sends it away with the fire key. */
    static void takeTurn(GameScreen game) {
        // State 3 with selected set is the turn message; state 4 is the turn in play.
        assertTrue(Phone.waitFor(() -> game.state == 3 && game.selected, 10000), "the turn message is shown");
        Phone.press(FIRE);
        assertTrue(Phone.waitFor(() -> game.state == 4, 5000), "the turn begins");
    }

    static Team other(GameScreen game, Team side) {
        return side == game.ownSide ? game.enemySide : game.ownSide;
    }

    static void clearObstacles(GameScreen game) {
        onEventThread(() -> {
            Vector units = game.battlefield.obstacles;
            // remove() is called on each obstacle before its entry leaves the list, always at
            // index 0 because the list shrinks.
            while (units.size() > 0) {
                ((MapObject) units.elementAt(0)).remove();
                units.removeElementAt(0);
            }
        });
    }

    static long px(Tank a, Tank b) {
        // Distance in whole pixels, from world units in hundredths.
        return MathUtil.distance(a.worldX - b.worldX, a.worldY - b.worldY) / 100;
    }

    /** Presses fire so that the shot leaves while the cursor is in the middle of the window. */
    static void fireInto(GameScreen game, Marker window) {
        // The bar is barSegments frames of image 31 between two end frames of image 30, centred on
        // the screen; left is where the segments begin.
        int n = MathUtil.frameWidth(31) * game.barSegments;
        int left = (MathUtil.screenWidth - (MathUtil.frameWidth(30) * 2 + n)) / 2 + MathUtil.frameWidth(30);
        // Converts the window's centre from pixels to the 1200-unit cursor scale across the
        // segments.
        int centre = (window.x + window.width / 2 - left) * 1200 / n;
        int lead = 270;                     // the shot leaves nine frames after the key
        // Above 1200 the cursor sweeps back, at bar position 2400 - cursorPos, so a centre below
        // the 270 lead is caught on that return. For example, centre 100 gives at = 2030; nine
        // frames, 270 units, later that is 2300, which is bar position 100.
        int at = centre - lead >= 0 ? centre - lead : 2400 - centre - lead;
        // The 60-unit wait window spans two frames at 30 units a frame.
        assertTrue(Phone.waitFor(() -> game.cursorPos >= at && game.cursorPos < at + 60, 10000));
        Phone.press(FIRE);
    }

    static void render(GameScreen game) {
        // Draws one frame onto an off-screen image the size of the screen; fireInto then reads
        // window.x.
        onEventThread(() -> game.render(Image.createImage(MathUtil.screenWidth, MathUtil.screenHeight).getGraphics()));
    }

    @Test
    @Order(10)
    void keysDriveAimAndFireAShotThatDamagesTheEnemyAndTheTurnPasses() {
        // A two-player game has three tanks a side and four obstacles, cleared so that nothing
        // stands in the line of fire.
        GameScreen game = startGame(1, false);
        assertTrue(game instanceof GameplayScreen);
        assertEquals(3, game.ownSide.units.size());
        assertEquals(3, game.enemySide.units.size());
        assertEquals(4, game.battlefield.obstacles.size(), "two pairs of obstacles");
        clearObstacles(game);
        takeTurn(game);
        WorldMap map = game.battlefield;
        assertEquals(1, map.mode, "the turn starts driving");
        Tank shooter = map.focus;
        Team side = game.activeSide;
        assertSame(side, shooter.squad);
        Tank target = null;
        // The middle tanks share a row, so the enemy tank at the shooter's worldY is the one
        // facing it.
        for (int i = 0; i < other(game, side).units.size(); i++) {
            Tank t = (Tank) other(game, side).units.elementAt(i);
            if (t.worldY == shooter.worldY) {
                target = t;
            }
        }
        assertNotNull(target, "the middle tanks face each other");
        Tank enemy = target;

        // Holding UP drives until the tanks are within 150 px; after release, speed has to reach 0
        // before aiming.
        Phone.key(UP, true);
        assertTrue(Phone.waitFor(() -> px(shooter, enemy) <= 150, 10000), "up drives toward the enemy");
        Phone.key(UP, false);
        assertTrue(Phone.waitFor(() -> shooter.speed == 0, 5000));
        assertTrue(side.health < 10000, "driving spends the budget");

        Phone.press(FIRE);
        assertTrue(Phone.waitFor(() -> map.mode == 2, 2000), "fire: aim the turret");
        int turret = shooter.turretOffset;
        // One LEFT press turns the turret by under 30 degrees, fewer than 15 frames at 2 degrees.
        // The turret is then set back so that the shot goes straight at the enemy.
        Phone.press(LEFT);
        int turned = MathUtil.wrap(turret - shooter.turretOffset, 360);
        assertTrue(turned > 0 && turned < 30, "left turns the turret 2 degrees a frame");
        onEventThread(() -> shooter.turretOffset = turret);
        // Up to two shots are fired; one that leaves the enemy at 10000 health gives the loop
        // another try.
        for (int attempt = 0; attempt < 2 && enemy.health == 10000; attempt++) {
            Phone.press(FIRE);
            assertTrue(Phone.waitFor(() -> map.mode == 3, 2000), "fire: the power bar");
            Marker window = null;
            for (int i = 0; i < game.menuItems.size(); i++) {
                if (((Marker) game.menuItems.elementAt(i)).target == enemy) {
                    window = (Marker) game.menuItems.elementAt(i);
                }
            }
            assertNotNull(window, "the enemy in the line of fire has a window on the bar");
            render(game);
            fireInto(game, window);
            assertTrue(Phone.waitFor(() -> map.mode == 100 && map.shots.size() == 1, 2000), "the shot flies");
            assertTrue(Phone.waitFor(() -> map.shots.size() == 0, 5000), "and lands");
            if (enemy.health < 10000) {
                // Damage is 100 per point of extent, and an icon of kind 4 carries the same extent
                // over the tank.
                assertEquals(10000 - 100 * window.extent, enemy.health, "the window's extent is the damage");
                boolean number = false;
                for (int i = 0; i < map.icons.size(); i++) {
                    MapIcon icon = (MapIcon) map.icons.elementAt(i);
                    number |= icon.kind == 4 && icon.count == window.extent;
                }
                assertTrue(number, "the damage floats over the tank");
            }
            assertTrue(Phone.waitFor(() -> map.mode == 2 || game.activeSide != side, 5000), "back to aiming");
        }
        assertTrue(enemy.health < 10000, "a shot hit the enemy");

        // If the side still holds the turn with budget left, one more pass through the power bar
        // fires a shot that spends the rest, so the turn passes.
        if (game.activeSide == side && side.health > 0) {
            Phone.press(FIRE);
            assertTrue(Phone.waitFor(() -> map.mode == 3, 2000));
            Phone.press(FIRE);
        }
        assertTrue(Phone.waitFor(() -> game.activeSide != side && game.state == 3, 10000),
                "with the budget spent the other side plays");
        // The side that now plays starts with the full 10000 budget.
        assertEquals(10000, game.activeSide.health);
    }

    @Test
    @Order(11)
    void aCrateShotOpenHandsTheShooterAPickup() {
        GameScreen game = startGame(1, false);
        takeTurn(game);
        WorldMap map = game.battlefield;
        Tank shooter = map.focus;
        Team side = game.activeSide;
        Vector crates = map.crates;
        // Puts a crate 60 px ahead along the turret, enters aiming, then mode 100 and fires a miss
        // marker at 60 px, so the shot lands where the crate stands.
        onEventThread(() -> {
            int[] ahead = MathUtil.rotate(0, -6000, shooter.baseHeading + shooter.turretOffset);
            new Enemy(shooter.worldX + ahead[0], shooter.worldY + ahead[1]);
            map.setMode(2);
            map.countdown = Integer.MAX_VALUE;
            map.setMode(100);
            Marker miss = new Marker();
            miss.distance = 6000L * 6000L;
            new Shot(miss, shooter);
        });
        // The one crate is on the map before the shot lands.
        assertEquals(1, crates.size());
        assertTrue(Phone.waitFor(() -> crates.size() == 0, 5000), "the shot breaks the crate");
        assertTrue(Phone.waitFor(() -> side.pickups.size() == 1, 2000), "its side gets a pickup");
        render(game);
        assertTrue(Phone.waitFor(() -> map.mode == 2, 5000), "after the blast, back to aiming");
        // The shooter is still the saved focus after the blast.
        assertSame(shooter, map.savedFocus);
    }

    @Test
    @Order(12)
    void aSideWithoutTanksLosesAndTheGameGoesBackToTheMainMenu() {
        GameScreen game = startGame(1, false);
        takeTurn(game);
        Team loser = other(game, game.activeSide);
        Team winner = game.activeSide;
        // Setting every loser tank's health to 0 between frames lets the following updates destroy
        // them all.
        onEventThread(() -> {
            for (int i = 0; i < loser.units.size(); i++) {
                ((Tank) loser.units.elementAt(i)).health = 0;
            }
        });
        assertTrue(Phone.waitFor(() -> game.state == 5, 2000), "the round is over");
        assertEquals(0, loser.units.size());
        assertEquals(2, game.battlefield.crates.size(), "crates where the first two fell");
        assertTrue(Phone.waitFor(() -> game.selected, 5000), "the winner is shown");
        assertTrue(winner.units.size() > loser.units.size());
        render(game);
        Phone.press(FIRE);
        // Any key after the winner is shown ends the game: the main menu, screen 6, shows and
        // finished is set.
        assertTrue(Phone.waitFor(() -> Phone.screenId() == 6, 5000), "a key leads back to the main menu");
        assertTrue(game.finished);
    }

    @Test
    @Order(13)
    void tanksCornerToCornerMeetWithinTheirReach() {
        GameScreen game = startGame(1, false);
        Tank a = (Tank) game.ownSide.units.elementAt(0);
        Tank b = (Tank) game.ownSide.units.elementAt(1);
        boolean[] touch = new boolean[1];
        onEventThread(() -> {
            // b sits 20 px right of a and 21 px below it, both at heading 0. 20 px is less than
            // the 21 px of two half widths and 21 px is less than the 28 px of two half lengths,
            // so the boxes overlap. With its last flag false, collide must also find the distance
            // within reach.
            a.setHeading(0);
            b.setHeading(0);
            b.worldX = a.worldX + 2000;
            b.worldY = a.worldY + 2100;
            touch[0] = Collision.collide(a, b, false, false);
        });
        assertTrue(touch[0], "the boxes overlap and the reach of the two tanks covers the distance");
    }
}

/*
 * Runs the whole application as a MIDlet whose frames chain between run() and paint(): run() paces
 * the frame, picks a display state (message, loading, splash, paused, transition, more games, menu
 * stack or game scene), advances it and asks for a repaint, and paint() draws that state and
 * queues run() again through callSerially. Key events arrive in queueKey as bit flags, and
 * processFlags turns them into numbered actions through keyMap and stateTable before
 * handleScreenKey routes them by state. Commands carry a category in bits 12 to 15 and a value in
 * the low twelve bits; handleCommand turns them into screen stack changes, loading, stage switches
 * or game actions. Settings bytes and best records are kept in MathUtil records 0 and 1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements Runnable {
    /**
     * Set by the constructor; handleCommand uses it to exit and paint uses it to schedule the next
     * run().
     */
    public static HG instance;

    /**
     * Game clock in milliseconds that grows by exactly 30 per unpaused frame, whatever the real
     * frame time; double-tap timing and the progress delay read it.
     */
    public static int elapsedTime;

    /**
     * When true, pausing keeps the current state, run() never selects the paused overlay, and
     * resume() may clear the pause.
     */
    public static boolean pauseAllowed = false;

    public static boolean noEnemyDamage = false;
    public static boolean deadlyEnemyShots = false;
    public static boolean deadlyShots = false;
    private static Canvas canvas;
    private static Loader loader;
    private static boolean started;
    private static boolean paused;
    /**
     * Display state chosen in run(): -1 means choose again before painting, 0 game scene, 1 menu
     * stack, 2 paused overlay, 3 transition, 5 loading, 8 splash, 9 message, 10 more games; run()
     * leaves 0, 6 and 7 in place until another call sets -1.
     */
    private static int state;
    /**
     * Splash image index while splashes show, afterwards the value of the last 12288-category
     * command; only stage 0 routes keys, updates and painting to scene.
     */
    private static int stage;
    private static Image splashImage;
    /**
     * Milliseconds left on the current splash image; in state 0 a nonzero value instead counts
     * down to firing pendingKey as a command.
     */
    private static int splashTimer;
    private static int pendingKey;
    /**
     * 1 while the screen closes toward pendingCommand, -1 while it opens again, 0 when idle; it is
     * added to transitionTick on each transition frame.
     */
    private static byte transitionState;
    private static int pendingCommand;
    private static int pendingParam;
    private static int transitionTick;
    private static int transitionTotal;
    /**
     * Menu screens with topIndex as the top (-1 when empty); pushScreen grows the array by one
     * slot when full.
     */
    private static ListMenu[] screenStack;
    /**
     * Lowest stack index that gets painted: the nearest screen at or below the top with showTitle
     * set, or 0.
     */
    private static byte firstVisibleIndex;
    private static byte topIndex;
    public static boolean running;
    public static long cheatInput;
    private static String[] messageLines;
    private static int messageType;
    private static boolean exitOnDismiss;
    private static boolean dismissable;
    /**
     * Loaded lazily by getSetting; holds at least nine bytes.
     */
    private static byte[] settings;
    /**
     * Copy taken by backupSettings; command 4099 restores it and 4098 drops it.
     */
    private static byte[] settingsBackup;
    private long lastRunTime;
    private long frameStart;
    /**
     * Lists of string ids that describeKeys appends, chosen by its param.
     */
    private static int[][] labelGroups;
    /**
     * Pairs of key code and name string id; pair n maps that key code to flag bit n, and a name of
     * -1 hides the key from describeKeys.
     */
    private static int[] keyMap;
    /**
     * Triples per action: mode bits, last press time in elapsedTime, and the mask of key bits that
     * trigger it; mode bit 1 fires on a fresh press, 2 repeats while held, 4 fires on a double
     * tap.
     */
    private static int[] stateTable;
    /**
     * Sixteen rows of three ints whose first column counts 0 to 15 while the other two shrink row
     * by row.
     */
    public static int[][] levelTable;
    /**
     * Key bits currently treated as held.
     */
    private static int activeFlags;
    /**
     * Key bits pressed since the last processFlags.
     */
    private static int pendingFlags;
    /**
     * Key bits released or consumed, cleared from activeFlags at the next processFlags.
     */
    private static int doneFlags;
    /**
     * Action bits active in this frame; prevFiredFlags keeps the previous frame's set so repeats
     * can be told from fresh presses.
     */
    private static int firedFlags;
    private static int prevFiredFlags;
    public static GameScreen scene;
    public static boolean resumeSaved;
    public static int bestScore;
    public static int bestTime;
    public static int bestLevel;
    public static int bestCount;
    /**
     * Set by computeProgress; paintProgress skips drawing for 500 ms after it when progressPercent
     * is above 75.
     */
    private static int progressStartTime;
    private static int progressPercent;

    /**
     * On first use reads record 0 as a length byte followed by that many bytes; a missing record
     * or any read error falls back to ListMenu.newDefaultData(). Later calls return the cached
     * array, and i is not range checked.
     */
    public static byte getSetting(int i) {
        if (settings == null) {
            if (MathUtil.hasRecord(0)) {
                try {
                    DataInputStream dis = MathUtil.openInput(0);
                    int size = dis.readByte();
                    // A short stored block still gets nine bytes so indices 0 to 8 stay valid; a
                    // length of 5 yields a nine-byte array with the last four bytes zero.
                    if (size < 9) {
                        settings = new byte[9];
                    } else {
                        settings = new byte[size];
                    }
                    dis.read(settings, 0, size);
                    dis.close();
                } catch (Throwable t) {
                    settings = null;
                }
            }
            if (settings == null) {
                settings = ListMenu.newDefaultData();
            }
        }
        return settings[i];
    }

    /**
     * Loads the settings first if needed and keeps only the low eight bits, so 300 is stored as
     * 44. Nothing is written to the record until command 4098.
     */
    public static void setSetting(int id, int data) {
        if (settings == null) {
            getSetting(id);
        }
        settings[id] = (byte) data;
    }

    /**
     * Settings must already be loaded and be no longer than nine bytes, because the backup is
     * always nine bytes long.
     */
    public static void backupSettings() {
        if (settingsBackup == null) {
            settingsBackup = new byte[9];
        }
        System.arraycopy(settings, 0, settingsBackup, 0, settings.length);
    }

    /**
     * Both timestamps start at construction so the first frame's pacing is measured from here.
     */
    public HG() {
        this.lastRunTime = System.currentTimeMillis();
        this.frameStart = System.currentTimeMillis();
        instance = this;
    }

    /**
     * Runs its body only while started is false: it resets every static, creates the canvas by
     * class name, records the screen size, starts loading action 0 and calls run() directly to
     * begin the frame chain. If the canvas cannot be made, destroyApp is called.
     */
    protected final void startApp() {
        if (!started) {
            started = true;
            running = false;
            elapsedTime = 0;
            canvas = null;
            loader = null;
            paused = false;
            state = -1;
            stage = -1;
            splashImage = null;
            splashTimer = 0;
            pendingKey = -1;
            transitionState = 0;
            pendingCommand = -1;
            transitionTick = 0;
            transitionTotal = 0;
            screenStack = new ListMenu[2];
            firstVisibleIndex = (byte) -1;
            topIndex = (byte) -1;
            cheatInput = 0L;
            try {
                canvas = (Canvas) Class.forName("GameCanvas").newInstance();
                Display.getDisplay(this).setCurrent(canvas);
                MathUtil.screenHeight = canvas.getHeight();
                MathUtil.screenWidth = canvas.getWidth();
            } catch (Exception e) {
                destroyApp(true);
            }
            startLoading(0, 0);
            run();
        }
    }

    /**
     * Clearing started stops run() from scheduling another frame.
     */
    protected final void destroyApp(boolean bool) {
        started = false;
        notifyDestroyed();
    }

    public final void pauseApp() {
        setPaused(true);
    }

    public static void resume() {
        if (pauseAllowed) {
            setPaused(false);
        }
    }

    /**
     * Ignored until running is true. A pause without pauseAllowed forces state -1 so the next
     * frame reselects the overlay, and pausing during the game scene (state 0) first dispatches
     * command 11; unpausing only clears the flag.
     */
    private static void setPaused(boolean bool) {
        if (!running) {
            return;
        }
        if (bool) {
            if (!pauseAllowed) {
                state = -1;
            }
            MathUtil.reset();
        }
        if (!paused && bool) {
            if (state == 0) {
                dispatch(11, -1);
            }
            paused = true;
        } else if (paused && !bool) {
            paused = false;
        }
    }

    public static final void sendCommand(int i) {
        dispatch(i, -1);
    }

    /**
     * With a screen on the stack the top screen handles the command itself and held keys are
     * consumed; with an empty stack a new ListMenu is built for the command and pushed.
     */
    private static void dispatch(int command, int extra) {
        if (topIndex != -1) {
            screenStack[topIndex].openScreen(command, extra, true);
            commitFlags();
        } else {
            pushScreen(new ListMenu(command));
        }
    }

    /**
     * Grows the array by one when the top is at its end, so a full array of 2 becomes 3.
     * commitFlags keeps the key that opened the screen from acting on it, and state -1 makes the
     * next frame reselect the menu state.
     */
    private static void pushScreen(ListMenu listMenu) {
        if (topIndex + 1 == screenStack.length) {
            ListMenu[] lbs = new ListMenu[screenStack.length + 1];
            System.arraycopy(screenStack, 0, lbs, 0, screenStack.length);
            screenStack = lbs;
        }
        screenStack[++topIndex] = listMenu;
        firstVisibleIndex = topIndex;
        while (!screenStack[firstVisibleIndex].showTitle
                && firstVisibleIndex > 0) {
            firstVisibleIndex = (byte) (firstVisibleIndex - 1);
        }
        listMenu.layout();
        commitFlags();
        state = -1;
    }

    private static boolean hasScreens() {
        if (topIndex > -1) {
            return true;
        }
        return false;
    }

    public static final ListMenu currentScreen() {
        if (topIndex > -1) {
            return screenStack[topIndex];
        }
        return null;
    }

    /**
     * Tells ListMenu which screen left before dropping it, then relayouts the screen that becomes
     * the top.
     */
    public static final void popScreen() {
        if (topIndex > -1) {
            ListMenu.onScreenChange(screenStack[topIndex].screenId);
            screenStack[topIndex] = null;
            topIndex = (byte) (topIndex - 1);
        }
        // On an empty stack both indices become -1 and the loop does not run.
        firstVisibleIndex = topIndex;
        while (firstVisibleIndex > 0
                && !screenStack[firstVisibleIndex].showTitle) {
            firstVisibleIndex = (byte) (firstVisibleIndex - 1);
        }
        if (topIndex > -1) {
            screenStack[topIndex].relayout();
        }
        commitFlags();
        state = -1;
    }

    /**
     * Action 0 also shows /s0.png as splash stage 0 for 3000 ms; a missing image is ignored. While
     * the Loader thread lives, run() stays in state 5 and afterwards executes the command left in
     * loader.result.
     */
    private static void startLoading(int action, int param) {
        if (action == 0) {
            try {
                splashImage = Image.createImage("/s0.png");
                stage = 0;
                splashTimer = 3000;
            } catch (Exception exception) {
            }
        }
        MathUtil.reset();
        loader = new Loader(action, param);
        loader.start();
        state = -1;
    }

    /**
     * The percentage is read by paintProgress; yielding gives the drawing thread a chance to show
     * it.
     */
    public static void setLoadProgress(int i) {
        if (loader != null) {
            loader.progress = i;
            Thread.yield();
        }
    }

    /**
     * Splits the command into category and value: 8194 (0x2002) gives category 8192 and value 2,
     * so it calls startLoading(2, param). Category 4096 commands are matched on the full number,
     * including 6145 (0x1801). Any exception from a handler is swallowed, and -1 means no command.
     */
    public static void handleCommand(int command, int param) {
        if (command != -1) {
            int category = command & 0xf000;
            int value = command & 0xfff;
            try {
                switch (category) {
                    case 4096:
                        switch (command) {
                            case 4101:
                                if (topIndex != -1) {
                                    screenStack[topIndex].popState();
                                }
                                break;
                            case 4100:
                                HG.instance.destroyApp(false);
                                break;
                            case 4099: {
                                // Puts back the settings saved by backupSettings so the audio
                                // update and the previous screen see the old values.
                                System.arraycopy(settingsBackup, 0, settings, 0, settingsBackup.length);
                                settingsBackup = null;
                                AudioManager.updateAudio();

                                ListMenu lb = currentScreen();
                                lb.popState();
                                break;
                            }
                            case 4098: {
                                settingsBackup = null;
                                AudioManager.updateAudio();
                                try {
                                    // Writes a length byte of 9 followed by nine setting bytes,
                                    // the layout getSetting reads back.
                                    DataOutputStream dos = MathUtil.openOutput(0);
                                    dos.write(9);
                                    dos.write(settings, 0, 9);
                                    MathUtil.flush();
                                } catch (Throwable t) {
                                }
                                currentScreen().popState();
                                break;
                            }
                            // Ends the splash sequence and opens menu 12 as the first screen.
                            case 6145:
                                splashImage = null;
                                pushScreen(new ListMenu(12));
                        }
                        break;
                    case 8192:
                        startLoading(value, param);
                        break;
                    case 12288:
                        // Switches stage and empties the whole stack, so with state -1 the next
                        // frame normally settles on the game scene.
                        stage = value;
                        int index = screenStack.length;
                        while (--index >= 0x0) {
                            screenStack[index] = null;
                        }
                        firstVisibleIndex = (byte) -1;
                        topIndex = (byte) -1;
                        state = -1;
                        break;
                    case 16384:
                        dispatch(value, param);
                        break;
                    case 20480:
                        ListMenu lb;
                        (lb = new ListMenu()).open(value, param);
                        pushScreen(lb);
                        break;
                    case 24576:
                        ListMenu.moreGamesKey(value);
                        break;
                    default:
                        // Remaining categories, including plain numbers below 4096. A top screen
                        // with layoutType 3 is popped before ListMenu.onOptionToggle sees the
                        // command.
                        if (hasScreens()) {
                            if (currentScreen().layoutType == 3) {
                                popScreen();
                            }
                            ListMenu.onOptionToggle(command);
                        }
                        switch (command) {
                            case 2:
                            case 3:
                                // Only command 3 marks the game as resumed from a save; both start
                                // the closing transition toward loading action 2.
                                resumeSaved = command == 3;
                                beginTransition(param);
                                break;
                            case 4: {
                                // Without record param+2 a new game starts with resumeSaved false;
                                // otherwise menu param+7 is pushed, so param 1 checks record 3 and
                                // opens menu 8.
                                if (!MathUtil.hasRecord(param + 0x2)) {
                                    resumeSaved = command == 3;
                                    beginTransition(param);
                                } else {
                                    pushScreen(new ListMenu(param + 0x7));
                                }
                                break;
                            }
                            case 9:
                                bestScore = 0;
                                // Forcing the write stores all four best values as zero.
                                saveRecords(0, 0, 0, 0, true);
                                currentScreen().popState();
                                break;
                            case 5:
                            case 6:
                                // Only command 6 saves the scene; both close the top screen and
                                // dispatch 6.
                                if (command == 0x6) {
                                    if (scene != null) {
                                        scene.saveGame();
                                    }
                                }
                                popScreen();
                                dispatch(6, -1);
                                break;
                            case 14:
                                ListMenu.pressTimer = 0;
                                setSetting(1, 1);
                                currentScreen().goBack();
                                break;
                            case 15:
                                ListMenu.pressTimer = 0;
                                setSetting(0, 1);
                                setSetting(1, 0);
                                setSetting(2, 0);
                                currentScreen().goBack();
                        }
                        break;
                }
            } catch (Throwable t) {
            }
        }
    }


    /**
     * Routes one action index by the current state and returns true when it was consumed, which
     * makes processFlags commit the keys and stop. initial is true for a double tap and extra for
     * a repeat while held.
     */
    private static boolean handleScreenKey(int key, boolean initial, boolean extra) {
        boolean handled = false;
        canvas.repaint();
        try {
            switch (state) {
                case 0:
                    switch (stage) {
                        case 0:
                            // In the game scene the scene sees the action first; action 13 then
                            // also resets MathUtil and dispatches command 11 whatever the scene
                            // returned.
                            handled = scene.handleKey(key);
                            switch (key) {
                                case 13:
                                    MathUtil.reset();
                                    dispatch(11, -1);
                                    break;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (key == 1) {
                        setPaused(false);
                        handled = true;
                    }
                    break;
                case 1:
                    handled = screenStack[topIndex].handleKey(key, extra);
                    break;
                case 3:
                    // A fresh action 0 during the closing half runs the pending command at once;
                    // during the opening half it just ends the transition.
                    if (key == 0 && !extra) {
                        if (transitionState == 1) {
                            handleCommand(pendingCommand, pendingParam);
                        }
                        handled = true;
                        transitionState = 0;
                    }
                    break;
                case 8:
                    if (key == 0) {
                        // Ends the splash early; run() loads the next image on the following
                        // frame.
                        splashTimer = 0;
                    }
                    break;
                case 9:
                    if (key == 0) {
                        // A message that ends the application exits on action 0; other messages
                        // clear only when marked dismissable.
                        if (exitOnDismiss) {
                            handleCommand(4100, 0);
                        } else if (dismissable) {
                            clearMessage();
                        }
                    }
                    break;
                case 10:
                    handled = ListMenu.moreGamesAction(key);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
        }
        return handled;
    }

    /**
     * A swap of width and height counts as rotation: 240x320 to 320x240 shows message 88 when the
     * new width exceeds the height, 90 otherwise, and the next swap while either shows clears it.
     * Square sizes before or after never trigger a message.
     */
    public static void onResize(int width, int height) {
        int oldWidth = MathUtil.screenWidth;
        int oldHeight = MathUtil.screenHeight;
        MathUtil.screenWidth = width;
        MathUtil.screenHeight = height;
        boolean bool = oldWidth == MathUtil.screenHeight
                && oldHeight == MathUtil.screenWidth;
        if (bool && running
                && width != height
                && oldWidth != oldHeight) {
            if (messageType == 88 || messageType == 90) {
                clearMessage();
            } else if (width > height) {
                showMessage(88, false, false);
            } else {
                showMessage(90, false, false);
            }
        }
        if (currentScreen() != null) {
            currentScreen().relayout();
        }
    }

    public static void sleep(long l) {
        try {
            Thread.sleep(l);
        } catch (Exception exception) {
        }
    }

    /**
     * Schedules command 8194, which handleCommand turns into startLoading(2, param), and runs the
     * closing half first; computeProgress also records the completion percent used while loading.
     */
    private static void beginTransition(int param) {
        pendingCommand = 8194;
        pendingParam = param;
        transitionState = (byte) 1;
        transitionTotal = computeProgress(0);
        transitionTick = 0;
        state = -1;
    }

    @Override
    public final void run() {
        try {
            this.frameStart = System.currentTimeMillis();
            // Frames are paced to at least 30 ms: if 12 ms passed since the last frame, it sleeps
            // 18 ms first.
            long frameTime = this.frameStart - this.lastRunTime;
            if (frameTime < 30L) {
                long delay = 30L - frameTime;
                try {
                    Thread.sleep(delay);
                } catch (Exception exception) {
                }
            }
            this.lastRunTime = System.currentTimeMillis();
            // A message outranks every other state. Otherwise, unless the state is 0, 6 or 7, the
            // order is loader, splash, paused overlay, transition, more games, menu stack, then
            // game scene.
            if (messageType != -1) {
                state = 9;
            } else if (state != 0 & state != 6 & state != 7) {
                if (loader != null) {
                    state = 5;
                } else if (splashImage == null
                        && state != 8) {
                    if (paused && !pauseAllowed) {
                        state = 2;
                    } else if (transitionState != 0) {
                        state = 3;
                    } else if (ListMenu.isMoreGamesActive()) {
                        state = 10;
                        MathUtil.reset();
                    } else if (topIndex != -1) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                } else {
                    // On splash expiry the next file /s<stage+1>.png is tried: after /s0.png,
                    // stage becomes 1 and /s1.png loads, or if it cannot be created, stage resets
                    // to -1 and command 6145 opens the first menu.
                    splashTimer -= 30;
                    if (splashTimer <= 0) {
                        splashTimer = 3000;
                        do {
                            try {
                                splashImage = Image.createImage("/s" + (++stage + 0) + ".png");
                            } catch (Exception exception) {
                                splashImage = null;
                            }
                        } while (splashImage == null
                                && stage < 0x0);
                        if (stage == 0) {
                            startLoading(0, 0);
                            state = 8;
                        } else if (splashImage == null) {
                            state = -1;
                            stage = -1;
                            handleCommand(6145, 0);
                        } else {
                            state = 8;
                        }
                    } else {
                        state = 8;
                    }
                }
            }
            // The clock stops while paused, which also freezes double-tap and progress timing.
            if (!paused) {
                elapsedTime += 30;
            }
            // Keys are processed after the state is chosen and before the state's own update, so
            // actions act on the state painted next.
            processFlags();
            switch (state) {
                case 3:
                    // The closing half runs its pending command, then switches to opening with
                    // transitionTick at transitionTotal, so the next frame starts fully covered;
                    // that frame subtracts one and ends the transition.
                    transitionTick += transitionState;
                    if (transitionState == 1) {
                        handleCommand(pendingCommand, pendingParam);
                        pendingCommand = -1;
                        transitionState = -1;
                        transitionTotal = computeProgress(0);
                        transitionTick = transitionTotal;
                    } else {
                        transitionState = 0;
                    }
                    break;
                case 5:
                    // The loader thread has finished: run the command it left behind
                    if (loader != null && !loader.isAlive()) {
                        handleCommand(loader.result, loader.param);
                        // Loading paused the game through MathUtil.reset and state 5; unpausing
                        // here lets the next frame choose normally.
                        setPaused(false);
                        loader = null;
                    }
                    break;
                case 10:
                    ListMenu.moreGamesTick();
                    break;
                case 0:
                    // A pending timed command fires once when the countdown reaches zero, then the
                    // timer stays 0.
                    if (splashTimer != 0) {
                        splashTimer -= 30;
                        if (splashTimer <= 0) {
                            splashTimer = 0;
                            handleCommand(pendingKey, 0);
                        }
                    }
                    switch (stage) {
                        case 0:
                            scene.update();
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    if (hasScreens() && topIndex != -1 && topIndex < screenStack.length) {
                        screenStack[topIndex].updateScroll();
                    }
                    break;
                default:
            }
            Thread.yield();
        } catch (Throwable t) {
        }
        // A chosen state requests a repaint, and paint schedules the next run(); state -1 runs
        // another frame at once so a state is picked before anything is drawn.
        if (started) {
            if (state != -1) {
                canvas.repaint();
            } else {
                run();
            }
        }
    }

    /**
     * Draws the current state and then always schedules run() and another repaint, even when
     * drawing threw, so the frame chain never stops while the application runs.
     */
    public static void paint(Graphics g) {
        try {
            switch (state) {
                case 2:
                    Graphics graphics = g;
                    paintScreens(g);
                    graphics.setColor(MathUtil.getColor(9));
                    MathUtil.fillArea(graphics, 0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                    MathUtil.drawSprite(graphics, MathUtil.screenWidth / 2, 0, 0);
                    int cellWidth = MathUtil.frameWidth(2, 0);
                    int cellHeight = MathUtil.frameHeight(2, 0);
                    // The usable width is the screen rounded down to whole grid cells, minus 20:
                    // 240 pixels with 16-pixel cells gives 220, and text wraps at 210.
                    int textWidth = MathUtil.screenWidth - MathUtil.screenWidth % cellWidth;
                    textWidth -= 20;
                    String string = new StringBuffer().append(MathUtil.getString(85)).append('\n').append('\n').append(MathUtil.getString(86)).append(' ').append(describeKeys(1, -1)).append('\n').append('\n').toString();
                    String[] strings = MathUtil.wrapText(string, MathUtil.getFont(0), textWidth - 10);
                    int boxLeft = 0;
                    int top = MathUtil.frameHeight(0);
                    int areaHeight = MathUtil.screenHeight;
                    areaHeight -= top;
                    int lineHeight = MathUtil.fontHeight(0);
                    int lineStep = MathUtil.fontHeight(0);
                    // y is the baseline of the last line, centring the wrapped block in the area
                    // below the top frame; lines are drawn upward from it.
                    int y = top + (areaHeight + lineHeight * (strings.length - 1)) / 2;
                    // The box starts three cells wide and grows a whole cell at a time until every
                    // line plus 20 pixels fits: with 16-pixel cells a 70-pixel line needs 90 and
                    // the box grows 48, 64, 80, 96.
                    int boxWidth = cellWidth * 3;
                    for (int line = 0; line < strings.length; line++) {
                        int needed = 20 + MathUtil.stringWidth(strings[line], MathUtil.getFont(0));
                        while (needed > boxWidth) {
                            boxWidth += cellWidth;
                        }
                    }
                    // A box as wide as the screen is replaced by a full fill in the same colour.
                    if (boxWidth >= MathUtil.screenWidth) {
                        graphics.setColor(MathUtil.getColor(9));
                        graphics.fillRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                    } else {
                        boxLeft = (MathUtil.screenWidth - boxWidth) / 2;
                        int boxTop = y - lineStep * strings.length - cellHeight / 2;
                        int boxRight = boxLeft + boxWidth;
                        int boxBottom = y + cellHeight / 2;
                        ListMenu.paintGrid(graphics, false, boxLeft, boxTop, boxRight, boxBottom);
                    }
                    for (int line = strings.length; --line >= 0x0; y -= lineStep) {
                        MathUtil.drawText(graphics, MathUtil.screenWidth / 2, y, strings[line], 0, 3, 1, MathUtil.getColor(23), MathUtil.getColor(12));
                    }
                    break;
                case 1:
                case 3:
                case 7:
                    paintScreens(g);
                    break;
                case 0:
                    paintScreens(g);
                    break;
                case 5:
                    if (loader != null) {
                        paintProgress(g, loader.action, loader.progress);
                    }
                    break;
                case 8:
                    if (splashImage != null) {
                        MathUtil.fillBackground(g, MathUtil.getColor(0 + stage));
                        g.drawImage(splashImage, MathUtil.screenWidth / 2, MathUtil.screenHeight / 2, 3);
                    }
                    break;
                case 9:
                    paintMessage(g);
                    break;
                case 10:
                    ListMenu.paintMoreGames(g);
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
        }
        Display.getDisplay(instance).callSerially(instance);
        canvas.repaint();
    }

    /**
     * With an empty stack only the stage content is drawn; otherwise the lowest visible screen
     * supplies the background when it has a title, or the stage shows through behind it, and every
     * screen up to the top is painted with the top's soft keys last.
     */
    private static void paintScreens(Graphics g) {
        if (topIndex == -1) {
            paintCurrent(g);
        } else {
            if (screenStack[firstVisibleIndex].showTitle) {
                ListMenu.paintBackground(g, screenStack[firstVisibleIndex]);
            } else {
                paintCurrent(g);
            }
            for (int index = firstVisibleIndex; index <= topIndex; index++) {
                ListMenu.paintContent(g, screenStack[index]);
            }
            ListMenu.paintSoftKeys(g, screenStack[topIndex]);
        }
        if (transitionState != 0) {
            int tick = transitionTick;
            int total = transitionTotal;

            int current = tick;
            Graphics graphics = g;

            graphics.setColor(MathUtil.getColor(9));
            // A covered screen is filled whole; otherwise two bars grow from top and bottom, each
            // half of screenHeight*tick/total, so a 320-pixel screen at tick 25 of 50 gets two
            // 80-pixel bars.
            if (current == total) {
                graphics.fillRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
            } else {
                int barHeight;
                if (current == 0) {
                    barHeight = 0;
                } else {
                    barHeight = MathUtil.screenHeight * current / total;
                }
                barHeight /= 2;
                graphics.fillRect(0, 0, MathUtil.screenWidth, barHeight);
                graphics.fillRect(0, MathUtil.screenHeight - barHeight, MathUtil.screenWidth, barHeight);
            }
        }
    }

    /**
     * The bar spans two thirds of the screen width and fills in proportion: width 240 gives a
     * 160-pixel bar at x 40, and 50 percent fills 80 pixels. Action 0 draws it under the splash
     * image, action 1 draws nothing, and other actions draw it in a grid box with string 75.
     */
    private static void paintProgress(Graphics g, int action, int percent) {
        Graphics graphics = g;
        int barWidth = (MathUtil.screenWidth << 1) / 3;
        int barX = (MathUtil.screenWidth - barWidth) / 2;
        int fillWidth = barWidth * percent / 100;
        switch (action) {
            case 0:
                Image image = HG.splashImage;
                MathUtil.fillBackground(graphics, 16777215);
                graphics.drawImage(image, MathUtil.screenWidth / 2, MathUtil.screenHeight / 2, 3);
                int barY = (MathUtil.screenHeight + image.getHeight()) / 2 + 10;
                graphics.setColor(6916527);
                graphics.drawRect(barX - 2, barY - 2, barWidth + 2 + 1, 8);
                graphics.fillRect(barX, barY, fillWidth, 5);
                try {
                    String string = MathUtil.getString(75);
                    MathUtil.drawText(graphics, MathUtil.screenWidth / 2, barY + 5 + 5, string, 0, 17, 0, 6916527, 6916527);
                } catch (Exception exception) {
                }
                break;
            case 1:
                return;
            default:
                // A load that starts more than 75 percent complete shows nothing for its first 500
                // ms of game time.
                if (progressPercent > 75
                        && progressStartTime + 500 > elapsedTime) {
                    return;
                }
                graphics.setColor(8421504);
                MathUtil.fillArea(graphics, 0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                int cellHeight = MathUtil.frameHeight(2, 0);
                int cellWidth = MathUtil.frameWidth(2, 0);
                // Margin is half the width left over after whole cells, so the box lines up with
                // the cell grid.
                int margin = MathUtil.screenWidth % cellWidth / 2;
                int lineHeight = MathUtil.fontHeight(0);
                int top = 0;
                int areaHeight = MathUtil.screenHeight;
                int barTop = 0 + (areaHeight - lineHeight / 2) / 2 - 5;
                // If the centred bar would sit inside the top frame, bar and text are centred
                // again within the area below it.
                if (barTop < MathUtil.frameHeight(0)) {
                    top = MathUtil.frameHeight(0);
                    areaHeight = MathUtil.screenHeight - top;
                    barTop = top + (areaHeight - lineHeight / 2) / 2 - 5;
                }
                int textY = top + (areaHeight + lineHeight / 2) / 2;
                int barLeft = margin + 10 + 5;
                int innerWidth = MathUtil.screenWidth - (barLeft << 1);
                int innerFill = innerWidth * percent / 100;
                String string = MathUtil.getString(75);
                String[] strings = MathUtil.wrapText(string, MathUtil.getFont(0), MathUtil.screenWidth - margin - cellWidth);
                int boxBottom = barTop + cellHeight + strings.length * lineHeight;
                int boxTop = barTop - cellHeight;
                ListMenu.paintGrid(graphics, false, margin, boxTop, MathUtil.screenWidth - margin, boxBottom);
                graphics.setColor(MathUtil.getColor(24));
                graphics.drawRect(barLeft - 2, barTop - 2, innerWidth + 2 + 1, 8);
                graphics.fillRect(barLeft, barTop, innerFill, 5);
                for (int line = 0; line < strings.length; line++) {
                    MathUtil.drawText(graphics, MathUtil.screenWidth / 2, textY + line * lineHeight, strings[line], 0, 17, 0, MathUtil.getColor(24), MathUtil.getColor(24));
                }
        }
    }

    private static void showMessage(int textId, boolean exit, boolean canDismiss) {
        // A message that ends the application is never replaced
        if (exitOnDismiss) {
            textId = messageType;
            exit = exitOnDismiss;
            canDismiss = dismissable;
        }
        exitOnDismiss = exit;
        messageType = textId;
        dismissable = canDismiss;
        // Text wraps to the screen width minus 5 in the default font; pausing with state 9 keeps
        // the message on screen from this frame on.
        messageLines = MathUtil.wrapText(MathUtil.getString(textId), Font.getDefaultFont(), MathUtil.screenWidth - 5);
        setPaused(true);
        state = 9;
    }

    /**
     * Clearing messageType lets run() pick a normal state again on the next frame.
     */
    private static void clearMessage() {
        messageLines = null;
        messageType = -1;
        dismissable = false;
        setPaused(false);
    }

    private static void paintMessage(Graphics g) {
        MathUtil.fillBackground(g, 0);
        if (messageLines != null) {
            int height = Font.getDefaultFont().getHeight();
            // Lines are centred vertically on a black screen: three 15-pixel lines on a 320-pixel
            // screen start at y 137.
            int y = (-(height * messageLines.length) + MathUtil.screenHeight) / 2;
            for (int line = 0; line < messageLines.length; line++) {
                MathUtil.drawText(g, MathUtil.screenWidth / 2, y, messageLines[line], -1, 17, 1, 16777215, 0);
                y += height;
            }
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Once per frame turns key bits into actions. Presses join the held set first; released or
     * consumed keys leave it only when not pressed again in this same frame, so a key pressed and
     * released between two frames still counts as held for one frame.
     */
    private static void processFlags() {
        prevFiredFlags = firedFlags;
        firedFlags = 0;
        activeFlags |= pendingFlags;
        if (doneFlags != 0) {
            int released = (doneFlags &= activeFlags) & ~pendingFlags;
            doneFlags &= released ^ 0xffffffff;
            activeFlags &= released ^ 0xffffffff;
        }
        pendingFlags = 0;
        int held = activeFlags;
        int entry = stateTable.length;
        // Each table entry holds: mode bits, last press time, key mask
        while ((entry -= 3) >= 0x0) {
            int index = entry / 3;
            boolean handled = false;
            // An action that fired last frame and is still held counts as a repeat and acts only
            // with mode bit 2; action 2 (mode 3, mask 516) therefore fires on press and again each
            // frame while either key bit 2 or 9 stays down.
            boolean repeat = ((prevFiredFlags & 1 << index) != 0
                    && (doneFlags & 1 << index) == 0);
            boolean active = false;
            int mode = stateTable[entry];
            int mask;
            if (((mask = stateTable[entry + 2]) & held) != 0) {
                active = true;
            }
            if (active) {
                firedFlags |= 1 << index;
                if (repeat) {
                    if ((mode & 0x2) != 0) {
                        handled = handleScreenKey(index, false, true);
                    }
                } else {
                    boolean doubleTap = false;
                    int now = elapsedTime;
                    if ((mode & 0x4) != 0) {
                        int lastTime = stateTable[entry + 1];
                        // A second press within 500 ms is a double tap unless another action with
                        // no shared key was pressed in between: presses at 1000 and 1400 give 400
                        // and count, unless another action's time lies after 1000.
                        if (doubleTap = (now - lastTime <= 500)) {
                            int other = stateTable.length;
                            while ((other -= 3) >= 0x0) {
                                if (stateTable[other + 1] > lastTime
                                        && (stateTable[other + 2] & mask) == 0) {
                                    doubleTap = false;
                                    break;
                                }
                            }
                        }
                    }
                    // The press time is stored even when the action does not fire, so it anchors
                    // the next double tap.
                    stateTable[entry + 1] = now;
                    if ((mode & 0x1) != 0 || doubleTap) {
                        handled = handleScreenKey(index, doubleTap, false);
                    }
                }
            }
            if (handled) {
                commitFlags();
                break;
            }
        }
    }

    /**
     * Searches keyMap pairs from the end for the key code; the pair position is the flag bit, so
     * code -1 at index 4 gives bit 2. Presses set pending bits and releases set done bits, both
     * applied by the next processFlags; unknown codes are ignored.
     */
    public static void queueKey(int id, boolean pressed) {
        try {
            int index = keyMap.length;
            int flagBit;
            while (true) {
                if ((index -= 0x2) < 0x0) {
                    flagBit = -1;
                    break;
                }
                if (keyMap[index] == id) {
                    flagBit = index >> 1;
                    break;
                }
            }
            if (flagBit != -1) {
                if (pressed) {
                    pendingFlags |= 1 << flagBit;
                } else {
                    doneFlags |= 1 << flagBit;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks every held or newly pressed key as done so the next processFlags drops it; a key must
     * then be pressed again to act.
     */
    private static void commitFlags() {
        doneFlags |= activeFlags | pendingFlags;
    }

    /**
     * True only when action id was active in the latest processFlags.
     */
    public static boolean isFired(int id) {
        if ((firedFlags & 1 << id) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Joins the names of keys in the action's mask with commas, skipping keys named -1: mask 2056
     * covers bits 3 and 11 and yields strings 15 and 22. A param other than -1 appends a colon, a
     * line break and that labelGroups list joined with slashes; at least one named key is
     * required, since the buffer starts with it.
     */
    public static String describeKeys(int action, int param) {
        StringBuffer sb = null;
        int flags = stateTable[action * 3 + 2];
        for (int bit = 0; bit < 32; bit++) {
            if ((flags & 1 << bit) != 0) {
                int nameId;
                if ((nameId = keyMap[(bit << 1) + 1]) != -1) {
                    sb = (sb == null ? new StringBuffer() : sb.append(',').append(' ')).append(MathUtil.getString(nameId));
                }
            }
        }
        if (param != -1) {
            int ref[] = labelGroups[param];
            sb = (sb.append(':').append('\n'));
            int max = ref.length;
            for (int i = 0x0; i < max; i++) {
                sb = sb.append(MathUtil.getString(ref[i])).append(' ');
                if (i + 0x1 < max) {
                    sb = sb.append('/').append(' ');
                }
            }
            sb = sb.append('\n').append('\n');
        }
        return sb.toString();
    }

    /**
     * Stage 0 loads four images, 1 resets the more-games view, 2 builds the scene for variant 1 or
     * 0 and loads its assets, and 3 enters it. Only stage 2 returns a command: 12288 is category
     * 12288 with value 0, which switches to stage 0; all others return -1, which handleCommand
     * ignores.
     */
    public static int handleStage(int stageId, int variant) {
        switch (stageId) {
            case 0:
                MathUtil.loadImage(32, true);
                MathUtil.loadImage(1, true);
                MathUtil.loadImage(6, true);
                MathUtil.loadImage(41, true);
                break;
            case 1:
                ListMenu.moreGamesReset();
                break;
            case 2:
                setPaused(false);
                // A variant other than 0 or 1 keeps the previous scene.
                if (variant == 1)
                    scene = new GameplayScreen();
                else if (variant == 0)
                    scene = new ArenaMode();
                scene.loadAssets();
                return 12288;
            case 3:
                scene.onEnter();
                break;
        }
        return -1;
    }

    public static void leaveCheatScreen() {
        cheatInput = 0L;
    }

    /**
     * True only for one fixed code, printing a line to standard output when it matches.
     */
    public static boolean isCheatCode(long code) {
        if (code == 10564474) {
            System.out.println("cheat");
            return true;
        }
        return false;
    }

    /**
     * Only stage 0 draws anything: a solid background followed by the scene.
     */
    private static void paintCurrent(Graphics g) {
        switch (stage) {
            case 0:
                MathUtil.fillBackground(g, 8421631);
                scene.render(g);
                break;
        }
    }

    /**
     * Counts finished entries to get a percentage, so 3 of 4 gives 75, which is not above 75 and
     * so does not delay the progress display. The return value is always 50 and serves as the
     * transition length in ticks.
     */
    private static int computeProgress(int param) {
        progressStartTime = elapsedTime;
        progressPercent = 0;
        int done = 0;
        int total = MathUtil.totalCount();
        for (int index = 0; index < total; index++) {
            if (MathUtil.isDone(index)) {
                done++;
            }
        }
        if (total > 0) {
            progressPercent = done * 100 / total;
        }
        return 50;
    }

    /**
     * Reads four ints from record 1 into the best values; a missing record is created with zeros,
     * and a failed read returns false while keeping any values already read.
     */
    public static boolean loadRecords() {
        boolean success = false;
        if (MathUtil.hasRecord(1)) {
            DataInputStream dis = MathUtil.openInput(1);
            try {
                bestScore = dis.readInt();
                bestTime = dis.readInt();
                bestLevel = dis.readInt();
                bestCount = dis.readInt();
                success = true;
            } catch (Throwable t) {
                success = false;
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } else {
            success = saveRecords(0, 0, 0, 0, true);
        }
        return success;
    }

    /**
     * Unless forced, each value independently keeps the larger of old and new: best 100 and 50
     * with new 80 and 60 give 100 and 60. The four ints are written in the order loadRecords reads
     * them.
     */
    public static boolean saveRecords(int score, int time, int level, int count, boolean force) {
        if (!force) {
            if (score <= bestScore) {
                score = bestScore;
            }
            if (time <= bestTime) {
                time = bestTime;
            }
            if (level <= bestLevel) {
                level = bestLevel;
            }
            if (count <= bestCount) {
                count = bestCount;
            }
        }
        bestScore = score;
        bestTime = time;
        bestLevel = level;
        bestCount = count;
        boolean success = false;
        try {
            DataOutputStream dos = MathUtil.openOutput(1);
            dos.writeInt(bestScore);
            dos.writeInt(bestTime);
            dos.writeInt(bestLevel);
            dos.writeInt(bestCount);
            MathUtil.flush();
            success = true;
        } catch (Throwable t) {
            success = false;
        }
        return success;
    }

    static {
        activeFlags = 0;
        pendingFlags = 0;
        doneFlags = 0;
        firedFlags = 0;
        prevFiredFlags = 0;
        String[] tempLbl = new String[1];
        tempLbl[0x0] = "" + (char) 43 + "ALL";
        labelGroups = new int[][]{{45}, {48}, {40}, {41},
                {44}, {39}, {43},
                {42},
                {43}};
        // Nineteen pairs, so key bits run 0 to 18.
        keyMap = new int[]{-6, 30, -7, 31, -1, 17, -3, 15,
                -4, 16, -2, 14, -5, 13, 48, 18,
                49, 19, 50, 20, 51, 21, 52, 22,
                53, 23, 54, 24, 55, 25, 56, 26,
                57, 27, 42, 29, 35, 28};
        // Twenty-six triples; the last fourteen each fire on a fresh press of a single key bit.
        stateTable = new int[]{1, 0, 524227, 1, 0, 128,
                3, 0, 516, 1, 0, 2056,
                1, 0, 8208, 3, 0, 32800,
                1, 0, 4160, 3, 0, 2056,
                3, 0, 8208, 1, 0, 4161,
                1, 0, 1, 1, 0, 131072,

                1, 0, 1,
                1, 0, 2,
                1, 0, 128,
                1, 0, 256,
                1, 0, 512,
                1, 0, 1024,
                1, 0, 2048,
                1, 0, 4096,
                1, 0, 8192,
                1, 0, 16384,
                1, 0, 32768,
                1, 0, 65536,
                1, 0, 131072,
                1, 0, 262144};
        levelTable = new int[][]{{0, 0x23, 0x32}, {1, 0x21, 47}, {2, 31, 44},
                {3, 29, 41}, {0x4, 27, 38}, {5, 25, 35}, {6, 23, 32},
                {7, 0x15, 29}, {8, 0x13, 26}, {9, 17, 23},
                {0xa, 15, 0x14}, {0xb, 13, 17}, {0xc, 11, 14},
                {0xd, 9, 11}, {0xe, 7, 8}, {0xf, 5, 5}};
        instance = null;
        elapsedTime = 0;
        transitionState = (byte) 0;
        pendingCommand = -1;
        pendingParam = -1;
        transitionTick = 0;
        transitionTotal = 0;
        screenStack = new ListMenu[2];
        firstVisibleIndex = (byte) -1;
        topIndex = (byte) -1;
        messageLines = null;
        messageType = -1;
        exitOnDismiss = false;
        dismissable = false;
        settings = null;
        settingsBackup = null;
    }
}

/*
 * Runs a turn-based tank match as a state machine. setState enters states 1 to 6 and does each
 * state's one-time setup; update advances the battlefield, teams and scroll each frame and then
 * checks the current state's exit condition; render and handleKey branch on the same state. All of
 * these share the two Team objects, activeSide and the win counters, and swapSides hands the turn
 * between the teams. saveState and restoreState write and read the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GameplayScreen extends GameScreen {
    /**
     * Counts the rounds started: setState(2) increments it and setState(1) resets it.
     */
    protected int rounds;
    /**
     * playerWins and enemyWins rise once per entry into state 5, and update uses them to decide
     * whether another round follows.
     */
    private int playerWins;
    private int enemyWins;

    public final void loadAssets() {
        super.loadAssets();
    }

    public void update() {
        this.battlefield.update();
        this.ownSide.moveTowardTarget();
        this.enemySide.moveTowardTarget();
        animateScroll();

        // States 2, 3 and 5 wait for tickAnimation to finish the panel animation; state 4 is live
        // play on the battlefield.
        switch (this.state) {
            case 2: {
                movePointer();
                if (tickAnimation()) {
                    setState(3);
                }
                break;
            }
            case 3: {
                movePointer();
                // While the panel still targets a point on screen, the turn banner is showing.
                // Once it targets below the screen, the end of the animation hands control to play
                // in state 4.
                if (this.targetY < MathUtil.screenHeight) {
                    if (tickAnimation() && !this.selected) {
                        this.selected = true;
                        MathUtil.setMusic(2 + this.activeSide.side);
                    }
                } else if (tickAnimation()) {
                    setState(4);
                }
                break;
            }
            case 4: {
                movePointer();
                // The pending pickup is created once and then cleared, so later frames do not
                // spawn more.
                if (this.pickupWinner != null) {
                    Pickup.createRandom(this.pickupWinner);
                    this.pickupWinner = null;
                }

                if (this.battlefield.mode == 3) {
                    // In battlefield mode 3 the cursor advances 30 per frame and wraps at 2400, so
                    // 2390 becomes 2420 and then 20.
                    cursorPos += 30;
                    if (cursorPos >= 2400) {
                        cursorPos -= 2400;
                    }
                }

                // A turn ends when the active side's displayed health reaches zero, unless the
                // battlefield is in mode 100. The other side then gets the turn and the banner
                // state.
                if (this.activeSide.shownHealth == 0 && this.battlefield.mode != 100) {
                    this.battlefield.setMode(0);
                    swapSides();
                    setState(3);
                }
                break;
            }
            case 5: {
                movePointer();
                if (!this.selected && tickAnimation()) {
                    this.selected = true;
                }

                // This runs only after the result panel has been dismissed off screen. A new round
                // starts while both win counters are below one; otherwise the match finishes in
                // state 6.
                if (this.selected && this.targetY >= MathUtil.screenHeight && tickAnimation()) {
                    if (this.playerWins < 1 && this.enemyWins < 1) {
                        setState(2);
                    } else {
                        setState(6);
                    }
                }
            }
        }

        HG.scene.updateTurretSound();
    }

    public final void render(Graphics g) {
        // Nothing is drawn once state 6 has marked the screen finished.
        if (this.finished) {
            return;
        }

        this.battlefield.paint(g);
        this.activeSide.drawSelection(g);

        MathUtil.drawSprite(g, this.pointerX - 10, this.pointerY + 15, 34, MathUtil.frameAt(0, this.activeSide.side));
        // The frame index is the unit count minus one; with no units it falls back to frame 9.
        int barValue = this.activeSide.units.size() - 1;
        if (barValue < 0) {
            barValue = 9;
        }
        MathUtil.drawSprite(g, this.pointerX - MathUtil.frameWidth(43) + 25, this.pointerY + 6, 43 + this.activeSide.side, barValue);
        drawMarkers(g);
        this.ownSide.draw(g);
        this.enemySide.draw(g);
        drawHeader(g);

        if (scroll >= 0) {
            drawItems(g);
        }

        switch (this.state) {
            case 2: {
                drawMessage(g, MathUtil.getString(5), MathUtil.getString(7 + this.activeSide.side), this.activeSide.side);
                break;
            }
            case 3: {
                drawMessage(g, MathUtil.getString(5), MathUtil.getString(7 + this.activeSide.side), this.activeSide.side);
                break;
            }
            case 5: {
                // The side with more units is named the winner; a tie names enemySide.
                Team winner = this.ownSide.units.size() > this.enemySide.units.size() ? this.ownSide : this.enemySide;
                drawMessage(g, MathUtil.getString(6), MathUtil.getString(11 + winner.side), winner.side);
            }
            default:
                break;
        }
    }

    public final void onEnter() {
        // Both teams must exist before setState(1), which calls swapSides and, through state 2,
        // deploys each team.
        this.enemySide = new Team(false);
        this.ownSide = new Team(true);
        setState(1);
        tryLoad();
        MathUtil.loadImage(WorldMap.typeIds[0], true);
        MathUtil.loadImage(WorldMap.typeIds[1], true);
        MathUtil.setLoading(false);
    }

    public void onTankDestroyed(Tank tank) {
        // While both sides keep units, the wreck spawns an Enemy at the tank's world position.
        // When either side is empty, the round result state begins.
        if (this.ownSide.units.size() != 0 && this.enemySide.units.size() != 0) {
            new Enemy(tank.worldX, tank.worldY);
        } else {
            setState(5);
        }
    }

    private void swapSides() {
        // Besides flipping the turn, this resets the new side's health to 10000, clears the
        // battlefield focus and mode, and clears every tank's inverted flag on both teams before
        // resetting the scroll.
        if (this.activeSide == this.enemySide) {
            this.activeSide = this.ownSide;
        } else {
            this.activeSide = this.enemySide;
        }

        this.activeSide.shownHealth = 10000;
        this.activeSide.health = 10000;
        this.battlefield.focus = null;
        this.battlefield.savedFocus = null;
        this.battlefield.mode = 0;

        int size = this.ownSide.units.size();
        for (int i = 0; i < size; i++) {
            ((Tank) this.ownSide.units.elementAt(i)).inverted = false;
        }

        size = this.enemySide.units.size();
        for (int i = 0; i < size; i++) {
            ((Tank) this.enemySide.units.elementAt(i)).inverted = false;
        }

        resetScroll();
    }

    public final boolean handleKey(int key) {
        switch (this.state) {
            case 3: {
                switch (key) {
                    case 6:
                        // Key 6 is acted on only once the banner has finished. It then reverses
                        // the layout, slides the active team out and makes the camera follow that
                        // side's tank nearest to the camera.
                        if (this.selected) {
                            resetLayout(false);
                            pointAtActiveSide();
                            this.activeSide.slide(false);

                            // Camera coordinates are multiplied by 100 to match world units, where
                            // MapObject.setPosition stores pixels times 100.
                            Tank tank = this.activeSide.nearest(
                                    this.battlefield.camera.x * 100,
                                    this.battlefield.camera.y * 100
                            );
                            if (tank != null) {
                                this.battlefield.camera.follow(tank, true);
                            }
                            this.selected = false;
                        }
                }
                return false;
            }
            case 4: {
                // A key is passed on only during live play; every other branch returns false.
                return this.battlefield.handleKey(key);
            }
            case 5: {
                // Dismisses the result panel once its target is no lower than the screen height.
                if (this.selected && this.targetY <= MathUtil.screenHeight) {
                    resetLayout(false);
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    public void saveState(DataOutputStream dos) throws IOException {
        super.saveState(dos);
        dos.writeInt(this.rounds);
        dos.writeInt(this.playerWins);
        dos.writeInt(this.enemyWins);
        this.battlefield.save(dos);
        // The turn is stored as one boolean between the battlefield and the teams, and
        // restoreState reads it at the same position.
        dos.writeBoolean(this.activeSide == this.enemySide);
        this.enemySide.save(dos);
        this.ownSide.save(dos);
    }

    public void restoreState(DataInputStream dis) throws IOException {
        super.restoreState(dis);
        this.rounds = dis.readInt();
        this.playerWins = dis.readInt();
        this.enemyWins = dis.readInt();
        this.battlefield.load(dis);
        boolean enemyTurn = dis.readBoolean();
        this.enemySide.load(dis);
        this.ownSide.load(dis);

        if (enemyTurn) {
            this.activeSide = this.enemySide;
        } else {
            this.activeSide = this.ownSide;
        }

        // Target links are rebuilt only after both teams have been read.
        this.enemySide.linkTargets();
        this.ownSide.linkTargets();
    }

    protected void setState(int newState) {
        this.state = newState;

        switch (this.state) {
            case 1: {
                // The map is built on first entry and reinitialized on later entries.
                if (this.battlefield == null) {
                    WorldMap.create(4, 4);
                } else {
                    this.battlefield.initialize();
                }

                this.rounds = 0;
                this.playerWins = 0;
                this.enemyWins = 0;
                this.finished = false;
                this.hasResult = false;

                // swapSides below flips this random pick, so either team still starts with equal
                // odds.
                if (MathUtil.random(2) == 1) {
                    this.activeSide = this.ownSide;
                } else {
                    this.activeSide = this.enemySide;
                }

                swapSides();
                // State 1 is transient: it immediately enters state 2 to start the first round.
                setState(2);
                break;
            }
            case 2: {
                MathUtil.setMusic(1);
                this.rounds++;
                this.blastDelay = 1500;

                // The enemy side deploys with index 0 and the own side with 1. The camera is then
                // released and centred on the map, so a 480 by 320 map centres at (240, 160).
                this.enemySide.deploy(0, this.battlefield);
                this.ownSide.deploy(1, this.battlefield);
                this.battlefield.camera.follow(null, false);
                this.battlefield.camera.moveTo(
                        this.battlefield.widthPx >> 1,
                        this.battlefield.heightPx >> 1
                );
                this.battlefield.setMode(0);
                resetLayout(true);
                centerPointer();
                this.ownSide.slide(true);
                this.enemySide.slide(true);
                break;
            }
            case 3: {
                this.selected = false;
                centerPointer();
                this.ownSide.slide(true);
                this.enemySide.slide(true);

                // If the pointer is already at half the screen height, the layout is left as it is
                // and the method returns early.
                if (this.curY == (MathUtil.screenHeight >> 1)) {
                    return;
                }

                resetLayout(true);
                break;
            }
            case 4: {
                this.visible = true;
                this.battlefield.setMode(1);
                break;
            }
            case 5: {
                MathUtil.setMusic(4);
                this.selected = false;
                this.locked = false;
                resetLayout(true);
                centerPointer();
                this.ownSide.slide(true);
                this.enemySide.slide(true);

                // When enemySide holds more units, playerWins rises and ownSide becomes active.
                // Otherwise, ties included, enemyWins rises and enemySide becomes active.
                if (this.enemySide.units.size() > this.ownSide.units.size()) {
                    this.playerWins++;
                    this.activeSide = this.ownSide;
                } else {
                    this.enemyWins++;
                    this.activeSide = this.enemySide;
                }
                break;
            }
            case 6: {
                // The saved record for this screen is deleted only when HG.resumeSaved is set. The
                // screen then marks itself inactive and finished and sends command 6 to HG.
                if (HG.resumeSaved) {
                    MathUtil.deleteRecord(this.screenId());
                }

                this.active = false;
                this.finished = true;
                HG.sendCommand(6);
            }
        }
    }

    public int screenId() {
        return 3;
    }

    public final int getIconId() {
        // Icon 1 shows only in the result state; -1 is returned otherwise.
        return this.state == 5 ? 1 : -1;
    }
}

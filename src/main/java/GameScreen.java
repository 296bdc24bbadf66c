/*
 * Runs the shared side of a battle screen: it holds the two teams, which one is active, the world
 * map, and the values behind three animated UI parts. Those parts are a message panel that slides
 * in and out, a pointer along the top, and a target bar with a cursor that sweeps across it.
 * buildItems collects the reachable targets for a tank and lays them out as Markers on the bar.
 * getCursorItem then turns the cursor position into either the Marker under it or a marker that
 * carries only a distance. The animation helpers each move a value by 20% of its remaining
 * distance and report when it arrives, so they are meant to be called once per frame. saveState
 * and restoreState write and read the same field order, and saveGame and tryLoad wrap them in a
 * record keyed by screenId.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
    public static Tank pickupWinner;
    public int state;
    public Team ownSide;
    public Team enemySide;
    public Team activeSide;
    public WorldMap battlefield;
    protected boolean active;
    protected boolean finished;
    protected boolean hasResult;
    protected boolean selected;
    protected boolean flush_state;
    protected boolean tab_open;
    protected boolean locked;
    public boolean visible = true;
    private boolean focus_hold;
    protected int mode;
    public static boolean exists;
    protected static int brightness;
    /**
     * Markers placed along the target bar by buildItems. It is null when no list has been built or
     * when a restored save held no items, and getCursorItem then falls back to a marker that
     * carries only a distance.
     */
    public Vector menuItems;
    // Cursor position on the target bar: 0..1200 sweeps right, 1200..2400 sweeps back left
    public int cursorPos;
    /**
     * Number of middle tiles between the two end caps of the bar. buildItems sets it from the
     * screen width, and drawItems and getCursorScreenX both use it for the bar geometry.
     */
    public int barSegments;
    /**
     * Value that animateScroll moves scroll toward. buildItems raises it so the bar slides up, and
     * clearSelection sets it to zero so the bar slides back down.
     */
    private int targetScroll;
    public int scroll;
    /**
     * curX and curY are the current centre of the message panel drawn by drawMessage. resetLayout
     * sets them, together with the base and target positions, and tickAnimation moves them toward
     * targetX and targetY.
     */
    private int curX;
    protected int curY;
    private int baseX;
    private int baseY;
    private int targetX;
    protected int targetY;
    /**
     * Current pointer position. It is eased toward pointerTargetX and pointerTargetY by
     * movePointer, and (0,0) is read as "not yet placed" by centerPointer.
     */
    public int pointerX;
    public int pointerY;
    private int pointerTargetX;
    private int pointerTargetY;
    protected int blastDelay;
    /**
     * Countdown that updateTurretSound lowers by 30 on each call. The turret sound keeps playing
     * while it stays at or above zero.
     */
    public int turretSoundTime;
    
    /**
     * Loads the images and sprite sets the battle draws, including ids 30 to 35 used by the target
     * bar and markers. It also picks the two WorldMap.typeIds entries, each from
     * MathUtil.randomBetween(20, 27).
     */
    public void loadAssets() {
        MathUtil.loadImage(2, true);
        WorldMap.typeIds = new int[2];
        WorldMap.typeIds[0] = MathUtil.randomBetween(20,20 + 7);
        WorldMap.typeIds[1] = MathUtil.randomBetween(20,20 + 7);
        Tank.loadSprites();
        MathUtil.loadImage(29, true);
        MathUtil.loadImage(36, true);
        MathUtil.loadImage(37, true);
        MathUtil.loadImage(38, true);
        MathUtil.loadImage(39, true);
        MathUtil.loadImage(47, true);
        Pickup.loadSprites();
        MathUtil.loadImage(28, true);
        MathUtil.loadImage(48, true);
        MathUtil.loadImage(49, true);
        MathUtil.loadImage(50, true);
        MathUtil.loadImage(51, true);
        MathUtil.loadImage(52, true);
        MathUtil.loadImage(53, true);
        MathUtil.loadImage(54, true);
        MathUtil.loadImage(55, true);
        MathUtil.loadImage(56, true);
        MathUtil.loadImage(57, true);
        MathUtil.loadImage(58, true);
        MathUtil.loadImage(59, true);
        MathUtil.loadImage(31, true);
        MathUtil.loadImage(30, true);
        MathUtil.loadImage(32, true);
        MathUtil.loadImage(33, true);
        MathUtil.loadImage(34, true);
        MathUtil.loadImage(35, true);
        MathUtil.loadImage(40, true);
        MathUtil.loadImage(43, true);
        MathUtil.loadImage(44, true);
        MathUtil.loadImage(46, true);
        MathUtil.preload(1);
        MathUtil.preload(2);
        MathUtil.preload(3);
    }

    /**
     * Clears the three flags that have no field initialiser, allows pausing through
     * HG.pauseAllowed and sets up the pickup types. A subclass constructor body runs after this.
     */
    public GameScreen() {
        this.flush_state = false;
        this.tab_open = false;
        this.focus_hold = false;
        HG.pauseAllowed = true;
        Pickup.initTypes();
    }
    
    public abstract void update();
    public abstract void render(final Graphics gr);
    
    public void onEnter() {
    }
    
    public abstract int screenId();
    
    public void onTankDestroyed(final Tank tank) {
    }
    
    public void onEvent(final int n, final Tank tank) {
    }
    
    /**
     * By default hands every key to the battlefield, so battlefield must already be set.
     * Subclasses override this to catch keys first.
     */
    public boolean handleKey(final int n) {
        return this.battlefield.handleKey(n);
    }
    
    /**
     * Scans from the last marker to the first, so where spans overlap the later marker wins.
     */
    public final Marker getCursorItem() {
        if (this.menuItems != null) {
            final int cursorX = this.getCursorScreenX();
            for (int i = this.menuItems.size() - 1; i >= 0; --i) {
                final Marker marker = (Marker)this.menuItems.elementAt(i);
                if (cursorX >= marker.x && cursorX <= marker.x + marker.width) {
                    // The offset from the left edge is mirrored past the midpoint, so the extent
                    // peaks at the marker centre. With width 40 and half-width 20, the centre
                    // gives 100%, which maps to 65, an offset of 10 gives 50%, which maps to 45,
                    // and either edge gives 25.
                    int a = cursorX - marker.x;
                    final int n3 = marker.width >> 1;
                    if (a > n3) {
                        a = n3 - (a - n3);
                    }
                    marker.extent = a * 100 / n3;
                    marker.extent = marker.extent * 40 / 100 + 25;
                    // The clamp catches odd widths. With width 41 and half-width 20, an offset of
                    // 41 becomes -1, then -5% and 23, which is clamped up to 25.
                    marker.extent = MathUtil.clamp(marker.extent, 25, 65);
                    return marker;
                }
            }
        }
        final Marker marker2 = new Marker();
        // Folds the 0..2400 sweep into a triangle from 0 up to 1200 and back, so the distance
        // grows as the cursor moves right and shrinks as it returns.
        int n4 = this.cursorPos;
        if (this.cursorPos >= 1200) {
            n4 = 1200 - (this.cursorPos - 1200);
        }
        final int percent = n4 * 100 / 1200;
        // 30% of the map width in pixels, times 100 to reach the world-unit scale (world
        // coordinates are divided by 100 for pixels elsewhere), scaled by the cursor percentage.
        // Example: width 800 and cursorPos 1800 give a percentage of 50, so 24000 * 50 / 100 =
        // 12000, which is squared to 144,000,000.
        marker2.distance = (long)(HG.scene.battlefield.widthPx * 30 / 100 * 100) * percent / 100L;
        // Squared so it is on the same scale as the distanceTo values stored in real markers,
        // which buildItems compares against maxRange squared.
        marker2.distance *= marker2.distance;
        marker2.extent = 0;
        return marker2;
    }
    
    /**
     * The bar is centred on screen as two end caps around barSegments middle tiles, and left is
     * the x where the first middle tile starts. During the first half of the sweep the cursor
     * moves right from left. During the second half it moves back from the right end. Example:
     * tile width 16 and 10 segments give a middle width of 160. cursorPos 1500 is 25% into the
     * return sweep, so the offset is 40 and the cursor sits at left + 120.
     */
    private int getCursorScreenX() {
        final int frameWidth = MathUtil.frameWidth(30);
        final int n = MathUtil.frameWidth(31) * this.barSegments;
        final int left = (MathUtil.screenWidth - (frameWidth * 2 + this.barSegments * MathUtil.frameWidth(31))) / 2 + frameWidth;
        final int offset = n * (((this.cursorPos >= 1200) ? (this.cursorPos - 1200) : this.cursorPos) * 100 / 1200) / 100;
        if (this.cursorPos >= 1200) {
            return left + n - offset;
        }
        return left + offset;
    }
    
    /**
     * With show true, the panel starts above the top edge by one frame-0 height and slides down to
     * the vertical centre. With show false, it starts at the centre and slides below the bottom
     * edge by the same height. Either way, tickAnimation then performs the move.
     */
    protected final void resetLayout(final boolean show) {
        if (show) {
            this.curX = (this.baseX = MathUtil.screenWidth >> 1);
            this.baseY = 0;
            this.curY = 0;
            this.curY -= MathUtil.frameHeight(0);
            this.baseY -= MathUtil.frameHeight(0);
            this.targetX = this.curX;
            this.targetY = MathUtil.screenHeight >> 1;
            return;
        }
        this.curX = (this.baseX = MathUtil.screenWidth >> 1);
        this.curY = (this.baseY = MathUtil.screenHeight >> 1);
        this.targetX = this.curX;
        this.targetY = MathUtil.screenHeight;
        this.targetY += MathUtil.frameHeight(0);
    }
    
    protected final boolean tickAnimation() {
        // The step is 20% of the remaining distance, but at least 2. For example, from 0 toward
        // 100 the positions go 20, 36, 49, and so on, ending in steps of 2 that are clamped so
        // they never pass the target.
        final int max = Math.max(2, Math.abs(this.targetX - this.curX) * 20 / 100);
        final int max2 = Math.max(2, Math.abs(this.targetY - this.curY) * 20 / 100);
        if (this.targetX != this.curX) {
            if (this.targetX > this.curX) {
                this.curX += max;
                if (this.targetX < this.curX) {
                    this.curX = this.targetX;
                }
            }
            else if (this.curX > this.targetX) {
                this.curX -= max;
                if (this.targetX > this.curX) {
                    this.curX = this.targetX;
                }
            }
        }
        if (this.targetY != this.curY) {
            if (this.targetY > this.curY) {
                this.curY += max2;
                if (this.targetY < this.curY) {
                    this.curY = this.targetY;
                }
            }
            else if (this.curY > this.targetY) {
                this.curY -= max2;
                if (this.targetY > this.curY) {
                    this.curY = this.targetY;
                }
            }
        }
        // Returns true only once both axes have arrived, so the caller can keep calling until it
        // sees true.
        return this.curY == this.targetY && this.curX == this.targetX;
    }
    
    /**
     * Builds the target list from the team that is not active. It finds an aim point maxRange
     * ahead along the turret's absolute heading (turret offset plus base heading). Each enemy unit
     * and each obstacle within maxRange, and for which Collision.canReach holds for the segment to
     * that aim point, becomes a Marker. Only unit markers get a target set through setTarget.
     * Finally the bar is sized, the markers are laid out across it, and the cursor and scroll are
     * reset so the bar slides up from hidden.
     */
    public final void buildItems(final Tank tank) {
        final int n = tank.turretOffset + tank.baseHeading;
        final long maxRange = Tank.maxRange();
        final Vector menuItems = new Vector<Marker>();
        final Team team = (this.activeSide == this.ownSide) ? this.enemySide : this.ownSide;
        final int worldX = tank.worldX;
        final int worldY = tank.worldY;
        final int[] rotateOffset = MathUtil.rotate(0, -(int)maxRange, n);
        final int n2 = worldX + rotateOffset[0];
        final int n3 = worldY + rotateOffset[1];
        // distanceTo is compared against this squared range, so the distances stored in markers
        // are squared values as well.
        final long n4 = maxRange * maxRange;
        int i = team.units.size();
        while (--i >= 0) {
            final Tank tank2 = (Tank)team.units.elementAt(i);
            final long distanceTo;
            if ((distanceTo = tank.distanceTo(tank2)) <= n4 && Collision.canReach(worldX, worldY, n2, n3, tank2, tank2.baseHeading)) {
                final Marker marker = new Marker();
                marker.setTarget(tank2);
                marker.distance = distanceTo;
                menuItems.addElement(marker);
            }
        }
        int j = this.battlefield.obstacles.size();
        while (--j >= 0) {
            final ObstacleLayout obstacleLayout = (ObstacleLayout)this.battlefield.obstacles.elementAt(j);
            final long distanceTo2;
            if ((distanceTo2 = tank.distanceTo(obstacleLayout)) <= n4 && Collision.canReach(worldX, worldY, n2, n3, obstacleLayout, obstacleLayout.baseHeading)) {
                final Marker marker2 = new Marker();
                marker2.distance = distanceTo2;
                menuItems.addElement(marker2);
            }
        }
        final int frameWidth = MathUtil.frameWidth(31);
        // Counts how many middle tiles fit between the two end caps, leaving a 10-pixel margin on
        // each side. Example: screen width 240, cap width 12 and tile width 16 give (240 - 44) /
        // 16 = 12 tiles.
        final int n5 = (MathUtil.screenWidth - 2 * (MathUtil.frameWidth(30) + 2 * 5)) / frameWidth;
        this.barSegments = n5;
        Marker.layout(menuItems, frameWidth * n5);
        this.menuItems = menuItems;
        // Restarts the sweep at the left end, and starts scroll at 0 with the target raised so
        // animateScroll brings the bar into view.
        this.cursorPos = 0;
        this.targetScroll = MathUtil.frameHeight(31) + MathUtil.frameHeight(1);
        this.scroll = 0;
    }
    
    protected final void drawItems(final Graphics graphics) {
        final int frameWidth = MathUtil.frameWidth(30);
        final int frameWidth2 = MathUtil.frameWidth(31);
        final int left = (MathUtil.screenWidth - (frameWidth * 2 + this.barSegments * frameWidth2)) / 2;
        // As scroll grows the bar rises, and with scroll at zero it is at its lowest position.
        final int barY = MathUtil.screenHeight + MathUtil.frameHeight(31) - this.scroll;
        MathUtil.drawSprite(graphics, left, barY, 30, 0);
        final int segmentsStart = left + frameWidth;
        int n = segmentsStart;
        for (int i = 0; i < this.barSegments; ++i) {
            MathUtil.drawSprite(graphics, n, barY, 31, 0);
            n += frameWidth2;
        }
        MathUtil.drawSprite(graphics, n, barY, 30, 1);
        // Markers are highlighted only while battlefield.savedFocus is set. For each marker the
        // whole bar is drawn again in its alternate frames, clipped to the marker's span so only
        // that slice shows highlighted.
        if (this.menuItems != null && this.battlefield.savedFocus != null) {
            for (int size = this.menuItems.size(), j = 0; j < size; ++j) {
                final Marker marker = (Marker)this.menuItems.elementAt(j);
                final int width = marker.width;
                final int x = marker.x;
                final int n2 = barY - MathUtil.frameHeight(31);
                graphics.setClip(x, n2, width, MathUtil.frameHeight(31));
                MathUtil.drawSprite(graphics, x, barY, 30, 16);
                int m = segmentsStart;
                for (int k = 0; k < this.barSegments; ++k) {
                    MathUtil.drawSprite(graphics, m, barY, 31, 16);
                    m += frameWidth2;
                }
                MathUtil.drawSprite(graphics, m, barY, 30, 17);
                MathUtil.drawSprite(graphics, x + (width >> 1), n2 + 1, 33, MathUtil.frameAt(this.activeSide.side, 0));
                // The clip is reset before the two end ticks are drawn, because they sit on the
                // marker's edges and could fall outside the clipped span.
                MathUtil.resetClip(graphics);
                MathUtil.drawSprite(graphics, x, n2 + (MathUtil.frameHeight(31) >> 1) - 2, 35, MathUtil.frameAt(this.activeSide.side, 0));
                MathUtil.drawSprite(graphics, x + width, n2 + (MathUtil.frameHeight(31) >> 1) - 2, 35, MathUtil.frameAt(this.activeSide.side, 0));
            }
        }
        // The cursor is drawn last so it stays on top of the bar and all markers.
        MathUtil.drawSprite(graphics, this.getCursorScreenX(), barY - (MathUtil.frameHeight(31) >> 1) - 2, 32, MathUtil.frameAt(0, this.activeSide.side));
    }
    
    /**
     * Hides the bar at once. clearSelection, by contrast, only lowers the target so the bar slides
     * down.
     */
    public final void resetScroll() {
        this.scroll = 0;
        this.targetScroll = 0;
    }
    
    public final void clearSelection() {
        this.targetScroll = 0;
    }
    
    /**
     * Aims the pointer at the top centre. A pointer still at (0,0), which is taken as never
     * placed, jumps straight there instead of sliding in from the corner.
     */
    protected final void centerPointer() {
        this.pointerTargetX = MathUtil.screenWidth >> 1;
        this.pointerTargetY = 2;
        if (this.pointerX == 0 && this.pointerY == 0) {
            this.pointerX = this.pointerTargetX;
            this.pointerY = this.pointerTargetY;
        }
    }
    
    /**
     * Aims the pointer 30 pixels in from the left edge when the own side is active, and 30 pixels
     * in from the right edge otherwise.
     */
    protected final void pointAtActiveSide() {
        if (this.activeSide == this.ownSide) {
            this.pointerTargetX = 30;
            this.pointerTargetY = 2;
            return;
        }
        this.pointerTargetX = MathUtil.screenWidth - 30;
        this.pointerTargetY = 2;
    }
    
    /**
     * Returns true only on a call that finds the pointer already at its target, so the call that
     * makes the final step still returns false. No clamp is needed: the step is at most a fifth of
     * the distance, or 1 when the distance is under 5, so it never passes the target.
     */
    protected final boolean movePointer() {
        if (this.pointerTargetX == this.pointerX && this.pointerTargetY == this.pointerY) {
            return true;
        }
        final int max = Math.max(1, Math.abs(this.pointerTargetX - this.pointerX) * 20 / 100);
        final int max2 = Math.max(1, Math.abs(this.pointerTargetY - this.pointerY) * 20 / 100);
        if (this.pointerTargetX > this.pointerX) {
            this.pointerX += max;
        }
        else if (this.pointerTargetX < this.pointerX) {
            this.pointerX -= max;
        }
        if (this.pointerTargetY > this.pointerY) {
            this.pointerY += max2;
        }
        else if (this.pointerTargetY < this.pointerY) {
            this.pointerY -= max2;
        }
        return false;
    }
    
    /**
     * Eases scroll toward targetScroll by 20% of the gap, at least 1 per call. Unlike movePointer,
     * it returns true on the same call that arrives.
     */
    protected final boolean animateScroll() {
        if (this.targetScroll != this.scroll) {
            final int max = Math.max(1, Math.abs(this.targetScroll - this.scroll) * 20 / 100);
            if (this.targetScroll >= this.scroll) {
                this.scroll += max;
            }
            else {
                this.scroll -= max;
            }
        }
        return this.targetScroll == this.scroll;
    }
    
    /**
     * -1 tells drawHeader to pick its default sprite. Subclasses return a frame index of sprite 1
     * instead.
     */
    public int getIconId() {
        return -1;
    }
    
    public final void drawHeader(final Graphics graphics) {
        final int iconId;
        if ((iconId = this.getIconId()) == -1) {
            final int n = MathUtil.screenHeight;
            int n2 = 0;
            // Battlefield modes 0, 1 and 3 use frame 1 of the default sprite, and every other mode
            // uses frame 0.
            switch (this.battlefield.mode) {
                case 0:
                case 1:
                case 3: {
                    n2 = 1;
                    break;
                }
                default: {
                    n2 = 0;
                    break;
                }
            }
            MathUtil.drawSprite(graphics, 0, n, 40, n2);
        }
        else {
            MathUtil.drawSprite(graphics, 0, MathUtil.screenHeight, 1, iconId);
        }
        // Frame 2 of sprite 1 is always drawn at the right edge, whichever icon was chosen on the
        // left.
        MathUtil.drawSprite(graphics, MathUtil.screenWidth - MathUtil.frameWidth(1), MathUtil.screenHeight, 1, 2);
    }
    
    /**
     * Deletes any earlier record for this screenId, then writes a new one through saveState. Any
     * exception is swallowed, so the caller is never told that a save failed.
     */
    public final void saveGame() {
        try {
            if (MathUtil.hasRecord(this.screenId())) {
                MathUtil.deleteRecord(this.screenId());
            }
            this.saveState(MathUtil.openOutput(this.screenId()));
            MathUtil.flush();
        }
        catch (Throwable t) {}
    }
    
    public final boolean tryLoad() {
        try {
            // Loads only when resuming was requested and a record exists. Any error gives false,
            // but fields already read before the failure keep their new values.
            if (!HG.resumeSaved || !MathUtil.hasRecord(this.screenId())) {
                return false;
            }
            this.restoreState(MathUtil.openInput(this.screenId()));
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * The field order here must match restoreState exactly. The static exists and brightness
     * values are also stored, so restoring one screen changes them for all screens. A null item
     * list is written as a count of 0.
     */
    public void saveState(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.state);
        dataOutputStream.writeBoolean(this.active);
        dataOutputStream.writeBoolean(this.finished);
        dataOutputStream.writeBoolean(this.hasResult);
        dataOutputStream.writeBoolean(this.selected);
        dataOutputStream.writeBoolean(this.flush_state);
        dataOutputStream.writeBoolean(this.tab_open);
        dataOutputStream.writeBoolean(this.locked);
        dataOutputStream.writeBoolean(GameScreen.exists);
        dataOutputStream.writeBoolean(this.visible);
        dataOutputStream.writeBoolean(this.focus_hold);
        dataOutputStream.writeInt(this.mode);
        dataOutputStream.writeInt(GameScreen.brightness);
        dataOutputStream.writeInt(this.cursorPos);
        dataOutputStream.writeInt(this.barSegments);
        dataOutputStream.writeInt(this.targetScroll);
        dataOutputStream.writeInt(this.scroll);
        dataOutputStream.writeInt(this.curX);
        dataOutputStream.writeInt(this.curY);
        dataOutputStream.writeInt(this.baseX);
        dataOutputStream.writeInt(this.baseY);
        dataOutputStream.writeInt(this.targetX);
        dataOutputStream.writeInt(this.targetY);
        dataOutputStream.writeInt(this.pointerX);
        dataOutputStream.writeInt(this.pointerY);
        dataOutputStream.writeInt(this.pointerTargetX);
        dataOutputStream.writeInt(this.pointerTargetY);
        dataOutputStream.writeInt(this.blastDelay);
        if (this.menuItems != null) {
            final int size = this.menuItems.size();
            dataOutputStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                ((Marker)this.menuItems.elementAt(i)).save(dataOutputStream);
            }
        }
        else {
            dataOutputStream.writeInt(0);
        }
    }
    
    public void restoreState(final DataInputStream dataInputStream) throws IOException {
        this.state = dataInputStream.readInt();
        this.active = dataInputStream.readBoolean();
        this.finished = dataInputStream.readBoolean();
        this.hasResult = dataInputStream.readBoolean();
        this.selected = dataInputStream.readBoolean();
        this.flush_state = dataInputStream.readBoolean();
        this.tab_open = dataInputStream.readBoolean();
        this.locked = dataInputStream.readBoolean();
        GameScreen.exists = dataInputStream.readBoolean();
        this.visible = dataInputStream.readBoolean();
        this.focus_hold = dataInputStream.readBoolean();
        this.mode = dataInputStream.readInt();
        GameScreen.brightness = dataInputStream.readInt();
        this.cursorPos = dataInputStream.readInt();
        this.barSegments = dataInputStream.readInt();
        this.targetScroll = dataInputStream.readInt();
        this.scroll = dataInputStream.readInt();
        this.curX = dataInputStream.readInt();
        this.curY = dataInputStream.readInt();
        this.baseX = dataInputStream.readInt();
        this.baseY = dataInputStream.readInt();
        this.targetX = dataInputStream.readInt();
        this.targetY = dataInputStream.readInt();
        this.pointerX = dataInputStream.readInt();
        this.pointerY = dataInputStream.readInt();
        this.pointerTargetX = dataInputStream.readInt();
        this.pointerTargetY = dataInputStream.readInt();
        this.blastDelay = dataInputStream.readInt();
        final int int1;
        // A count of 0 restores menuItems as null, so an empty but non-null list saved earlier
        // comes back as null. An existing Vector is cleared and reused rather than replaced.
        if ((int1 = dataInputStream.readInt()) > 0) {
            if (this.menuItems != null) {
                this.menuItems.removeAllElements();
                this.menuItems.ensureCapacity(int1);
            }
            else {
                this.menuItems = new Vector<Marker>(int1);
            }
            for (int i = 0; i < int1; ++i) {
                this.menuItems.addElement(Marker.read(dataInputStream));
            }
        }
        else {
            this.menuItems = null;
        }
    }
    
    /**
     * Searches the enemy side first, each list from the end, so an id present in both teams
     * resolves to the enemy unit. Returns null when no unit matches.
     */
    public final Tank findUnitById(final int n) {
        Tank tank = null;
        for (int i = this.enemySide.units.size() - 1; i >= 0; --i) {
            if ((tank = (Tank)this.enemySide.units.elementAt(i)).uid == n) {
                return tank;
            }
        }
        for (int j = this.ownSide.units.size() - 1; j >= 0; --j) {
            if ((tank = (Tank)this.ownSide.units.elementAt(j)).uid == n) {
                return tank;
            }
        }
        return null;
    }
    
    /**
     * The default aim spread and miss chance are both 0, and subclasses override them for their
     * own rules.
     */
    public int getAimSpread() {
        return 0;
    }
    
    public int getMissChance() {
        return 0;
    }
    
    /**
     * Sound 6 plays while the focused unit has positive speed and sound 5 while its speed is
     * negative. The other sound is stopped first, so at most one of the two plays at a time. No
     * focus, or zero speed, silences both.
     */
    public final void updateEngineSound() {
        if (this.battlefield.focus == null || this.battlefield.focus.speed == 0) {
            if (MathUtil.isSoundPlaying(5)) {
                MathUtil.stopSound(5);
            }
            if (MathUtil.isSoundPlaying(6)) {
                MathUtil.stopSound(6);
            }
            return;
        }
        if (this.battlefield.focus.speed > 0) {
            if (MathUtil.isSoundPlaying(5)) {
                MathUtil.stopSound(5);
            }
            if (!MathUtil.isSoundPlaying(6)) {
                MathUtil.playSound(6);
            }
            return;
        }
        if (MathUtil.isSoundPlaying(6)) {
            MathUtil.stopSound(6);
        }
        if (!MathUtil.isSoundPlaying(5)) {
            MathUtil.playSound(5);
        }
    }
    
    /**
     * While the countdown lasts, sound 12 is started once, recorded in focus_hold, and after that
     * sound 7 is restarted whenever neither sound is playing. When the countdown runs out, sound 7
     * is stopped and the flag is cleared, so the next turn starts with sound 12 again.
     */
    public final void updateTurretSound() {
        this.turretSoundTime -= 30;
        if (this.turretSoundTime >= 0) {
            if (!MathUtil.isSoundPlaying(12) && !MathUtil.isSoundPlaying(7)) {
                if (!this.focus_hold) {
                    this.focus_hold = true;
                    MathUtil.playSound(12);
                }
                else {
                    MathUtil.playSound(7);
                }
            }
        }
        else {
            if (MathUtil.isSoundPlaying(7)) {
                MathUtil.stopSound(7);
            }
            this.focus_hold = false;
        }
    }
    
    /**
     * Draws an edge marker for every unit of the team that is not active and for every crate.
     * World coordinates are divided by 100 to get pixels.
     */
    public final void drawMarkers(final Graphics graphics) {
        final Team team = (this.activeSide == this.ownSide) ? this.enemySide : this.ownSide;
        final int size = team.units.size();
        for (int i = 0; i < size; ++i) {
            final MapObject mapObject = (MapObject)team.units.elementAt(i);
            this.drawEdgeMarker(mapObject.worldX / 100, mapObject.worldY / 100, graphics, 34, MathUtil.frameAt(0, team.side));
        }
        final int size2 = this.battlefield.crates.size();
        for (int j = 0; j < size2; ++j) {
            final MapObject enemy = (Enemy)this.battlefield.crates.elementAt(j);
            this.drawEdgeMarker(enemy.worldX / 100, enemy.worldY / 100, graphics, 46, 0);
        }
    }
    /**
     * Scratch space reused on every drawEdgeMarker call. It holds one candidate point each for the
     * top, right, bottom and left edges, with Integer.MAX_VALUE marking an edge the target is not
     * beyond.
     */
    private int[][] edgePoints;
    {
        edgePoints = new int[4][2];
    }
    // Draws the sprite where the line from the camera centre to the target crosses the screen edge
    private void drawEdgeMarker(final int n, final int n2, final Graphics graphics, final int n3, final int n4) {
        final Camera camera = this.battlefield.camera;
        final int n5 = n - camera.prevX;
        final int n6 = n2 - camera.prevY;
        // Half the screen size minus half the sprite size, so a marker placed on the edge stays
        // fully visible.
        final int n7 = MathUtil.screenWidth - MathUtil.frameWidth(n3) >> 1;
        final int n8 = MathUtil.screenHeight - MathUtil.frameHeight(n3) >> 1;
        if (n2 <= camera.prevY - n8) {
            // Finds where the line crosses the top edge using similar triangles. Example: camera
            // at (500,500), half-height 100, target at (600,300): dx = 100 and dy = -200, so the
            // crossing is at y = 400 and x = 500 + (-100 * 100 / -200) = 550.
            this.edgePoints[0][0] = camera.prevX + ((n6 != 0) ? (-n8 * n5 / n6) : 0);
            this.edgePoints[0][1] = camera.prevY - n8;
        }
        else {
            this.edgePoints[0][0] = Integer.MAX_VALUE;
        }
        if (n >= camera.prevX + n7) {
            this.edgePoints[1][0] = camera.prevX + n7;
            this.edgePoints[1][1] = camera.prevY + ((n5 != 0) ? (n7 * n6 / n5) : 0);
        }
        else {
            this.edgePoints[1][0] = Integer.MAX_VALUE;
        }
        if (n2 >= camera.prevY + n8) {
            this.edgePoints[2][0] = camera.prevX + ((n6 != 0) ? (n8 * n5 / n6) : 0);
            this.edgePoints[2][1] = camera.prevY + n8;
        }
        else {
            this.edgePoints[2][0] = Integer.MAX_VALUE;
        }
        if (n <= camera.prevX - n7) {
            this.edgePoints[3][0] = camera.prevX - n7;
            this.edgePoints[3][1] = camera.prevY + ((n5 != 0) ? (-n7 * n6 / n5) : 0);
        }
        else {
            this.edgePoints[3][0] = Integer.MAX_VALUE;
        }
        long n9 = Long.MAX_VALUE;
        int n10 = -1;
        // Of the edges the target lies beyond, keeps the crossing nearest the camera, which is the
        // one the line reaches first. Because the test is <=, the later edge wins a tie at a
        // corner. A target inside the screen leaves all four candidates empty, so nothing is
        // drawn.
        for (int i = 0; i < 4; ++i) {
            if (this.edgePoints[i][0] != Integer.MAX_VALUE) {
                final long n11 = this.edgePoints[i][0] - camera.prevX;
                final long n12 = this.edgePoints[i][1] - camera.prevY;
                final long n13;
                if ((n13 = n11 * n11 + n12 * n12) <= n9) {
                    n9 = n13;
                    n10 = i;
                }
            }
        }
        if (n10 >= 0) {
            MathUtil.drawSprite(graphics, this.edgePoints[n10][0] - camera.offsetX, this.edgePoints[n10][1] - camera.offsetY, n3, n4);
        }
    }
    
    /**
     * Lays out a box 3 units wide, or 5 units if the screen is at least twice 3 units. Both
     * strings are wrapped with 10 pixels of padding on each side. If they need more than two lines
     * together, the box grows by one unit when the screen allows and the text is wrapped again.
     * Example: unit 40 on a 240-pixel screen: 120 becomes 200. The box is centred on curX and
     * curY, so it follows the slide set up by resetLayout and tickAnimation.
     */
    public final void drawMessage(final Graphics graphics, final String s, final String s2, final int n) {
        final int unit = MathUtil.frameWidth(2, 0);
        final int padding = MathUtil.frameHeight(2, 0);
        int n2 = unit * 3;
        if (MathUtil.screenWidth >= n2 << 1) {
            n2 = unit * 5;
        }
        String[] array = MathUtil.wrapText(s, MathUtil.getFont(1), n2 - 2 * 10);
        String[] array2 = MathUtil.wrapText(s2, MathUtil.getFont(1), n2 - 2 * 10);
        if (array.length + array2.length > 2) {
            if (MathUtil.screenWidth >= n2 + unit) {
                n2 += unit;
            }
            array = MathUtil.wrapText(s, MathUtil.getFont(1), n2 - 2 * 10);
            array2 = MathUtil.wrapText(s2, MathUtil.getFont(1), n2 - 2 * 10);
        }
        final int lineHeight = MathUtil.fontHeight(1);
        final int n3 = (array.length + array2.length) * lineHeight;
        final int n4 = this.curY - n3 / 2;
        ListMenu.paintGrid(graphics, false, this.curX - n2 / 2, n4 - padding, this.curX + n2 / 2, n4 + (array.length + array2.length) * lineHeight + padding / 2);
        int n5 = n4;
        for (int i = 0; i < array.length; ++i) {
            MathUtil.drawText(graphics, this.curX, n5, array[i], 1, 3, 0, MathUtil.getColor(12), MathUtil.getColor(12));
            n5 += lineHeight;
        }
        for (int j = 0; j < array2.length; ++j) {
            // A colour index n of 0 or more picks colours n + 24 and n + 26 for the second string.
            // -1 keeps colour 12, the same as the first string.
            MathUtil.drawText(graphics, this.curX, n5, array2[j], 1, 3, 0, (n > -1) ? MathUtil.getColor(n + 24) : MathUtil.getColor(12), (n > -1) ? MathUtil.getColor(n + 26) : MathUtil.getColor(12));
            n5 += lineHeight;
        }
    }
    
    static {
        GameScreen.exists = false;
        GameScreen.brightness = 0;
    }
}

/**
 * Camera over the world map. Its centre is kept far enough from the map
 * edges for the view to stay inside the map.
 */
public final class Camera {
    
    /** Centre of the view, and the position last given to setPosition. */
    public int x, y,  prevX, prevY;

    public int offsetX, offsetY;

    /** The map the camera is clamped to. */
    private WorldMap arena;
    
    /** The object being followed. */
    public MapObject target;

    /**
     * Constructs a Camera at the given position.
     * 
     * @param x
     *            the x position
     * @param y
     *            the y position
     * @param mapObject
     *            the map the camera is clamped to
     */
    public Camera(int x, int y, WorldMap mapObject) {
        arena = mapObject;
        // Only setPosition runs here, so the start position is not clamped. arena is set first
        // because moveTo and translate clamp against it.
        setPosition(x, y);
    }

    /**
     * Sets the position without clamping.
     * 
     * @param newX
     *            the x position
     * @param newY
     *            the y position
     */
    public final void setPosition(int newX, int newY) {
        x  = newX;
        // prevX and prevY change only here, so after moveTo or translate they still hold the last
        // setPosition value.
        prevX = newX;
        y = newY;
        prevY = newY;
    }

    /**
     * Moves the camera to (newX, newY).
     * 
     * @param newX
     *            the x position
     * @param newY
     *            the y position
     */
    public final void moveTo(int newX, int newY) {
        x  = newX;
        y = newY;
        clamp();
    }

    /**
     * Moves the camera by (dx, dy).
     * 
     * @param dx
     *            the x offset
     * @param dy
     *            the y offset
     */
    public final void translate(int dx, int dy) {
        x  += dx;
        y  += dy;
        clamp();
    }

    /**
     * Keeps the view inside the map.
     */
    private void clamp() {
        int halfWidth = MathUtil.screenWidth >> 1;
        int halfHeight = MathUtil.screenHeight >> 1;
        int mapWidth = arena.widthPx;
        int mapHeight = arena.heightPx;
        // With a 240 px screen and a 1000 px map, x stays in 120..880. If the map is narrower than
        // the screen, max wins and x becomes halfWidth.
        x = Math.max(halfWidth, Math.min(x, mapWidth - halfWidth));
        y = Math.max(halfHeight, Math.min(y, mapHeight - halfHeight));
    }

    /**
     * Moves the camera to an object, optionally following it; a null object
     * clears the target.
     * 
     * @param obj
     *            the object
     * @param track
     *            whether the object becomes the target
     */
    public final void follow(MapObject obj, boolean track) {
        if (obj != null) {
            // Object coordinates are hundredths of a pixel, so worldX 12345 puts the camera at x
            // 123.
            moveTo(obj.worldX / 100, obj.worldY / 100);
            // With track false the current target is kept.
            if (track) {
                target = obj;
                return;
            }
        } else {
            target = null;
        }
    }
}

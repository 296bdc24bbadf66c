import java.util.Vector;

/**
 * Collision tests between map objects, and between map objects and the map
 * bounds, using rotated bounding boxes.
 */
public final class Collision {

    /**
     * The edge found by the last bounds check: 0 for x below 0, 1 for x past
     * the width, 2 for y below 0, 3 for y past the height, -1 for none.
     */
    public static int side = -1;

    /**
     * Checks whether a corner of any of the object's boxes lies outside the
     * map, and calls {@code onMapEdge} on the object if one does.
     * 
     * @param obj
     *            the object to test
     * @param map
     *            the map whose bounds are used
     * @return true if the object hits the map bounds
     */
    public static boolean hitsMap(MapObject obj, WorldMap map) {
        boolean hit = false;
        // An object without a box list never hits an edge, and onMapEdge is not called.
        Vector vector = obj.collisions;
        if (vector == null) return false;
        int posX = obj.worldX;
        int posY = obj.worldY;
        // Only the focused object has its edge hits filtered by heading and speed.
        boolean focused = HG.scene.battlefield.focus == obj;
        int count = vector.size();
        for (int index = 0; index < count; index++) {
            Bounds bounds = (Bounds) vector.elementAt(index);
            int halfWidth = bounds.halfWidth;
            int halfHeight = bounds.halfHeight;
            int heading = obj.baseHeading;
            // Box offset and corners are rotated by baseHeading, while checkEdges receives
            // obj.heading to judge direction.
            int rotated[] = MathUtil.rotate(bounds.offsetX, bounds.offsetY, heading);
            int offsetX = rotated[0];
            int offsetY = rotated[1];
            // The map size is scaled by 100 to match the units of worldX and worldY.
            int mapWidth = map.widthPx * 100;
            int mapHeight = map.heightPx * 100;
            rotated = MathUtil.rotate(-halfWidth, -halfHeight, heading);
            // The first outside corner stops the scan, so side names that corner's edge.
            if (checkEdges(posX + offsetX + rotated[0], posY + offsetY + rotated[1], mapWidth, mapHeight, obj.heading, obj.speed, focused)) {
                hit = true;
                break;
            }
            rotated = MathUtil.rotate(halfWidth, -halfHeight, heading);
            if (checkEdges(posX + offsetX + rotated[0], posY + offsetY + rotated[1], mapWidth, mapHeight, obj.heading, obj.speed, focused)) {
                hit = true;
                break;
            }
            rotated = MathUtil.rotate(-halfWidth, halfHeight, heading);
            if (checkEdges(posX + offsetX + rotated[0], posY + offsetY + rotated[1], mapWidth, mapHeight, obj.heading, obj.speed, focused)) {
                hit = true;
                break;
            }
            rotated = MathUtil.rotate(halfWidth, halfHeight, heading);
            if (checkEdges(posX + offsetX + rotated[0], posY + offsetY + rotated[1], mapWidth, mapHeight, obj.heading, obj.speed, focused)) {
                hit = true;
                break;
            }
        }

        // onMapEdge runs at most once per call, however many corners are outside.
        if (hit) obj.onMapEdge();
        return hit;
    }

    /**
     * Tests whether the boxes of two objects overlap.
     * 
     * @param e1
     *            the first object
     * @param e2
     *            the second object
     * @param notify
     *            whether both objects are told about the contact
     * @param ignoreRange
     *            skips the distance pre-check; when notifying, selects
     *            {@code turnToward} instead of {@code onCollide}
     * @return true if the objects overlap
     */
    public static boolean collide(MapObject e1, MapObject e2, boolean notify, boolean ignoreRange) {
        Vector vector = e1.collisions;
        Vector vector1 = e2.collisions;
        if (vector == null || vector1 == null) return false;
        if (!ignoreRange) {
            int radius1 = e1.getRadius();
            int radius2 = e2.getRadius();
            int dx = e1.worldX - e2.worldX;
            int dy = e1.worldY - e2.worldY;
            // The test is strict. With radii 30 and 40 and centres exactly 70 apart, 4900 < 4900
            // is false, so touching circles are out of range.
            if (!(dx * dx + dy * dy < (radius1 + radius2) * (radius1 + radius2))) return false;
        }
        for (int index = 0, count = vector.size(); index < count; index++) {
            Bounds bounds = (Bounds) vector.elementAt(index);
            int halfWidth = bounds.halfWidth;
            int halfHeight = bounds.halfHeight;
            // Only the first object's half sizes are raised to at least 6. The second object's
            // boxes keep their size.
            if (halfWidth < 6) halfWidth = 6;
            if (halfHeight < 6) halfHeight = 6;
            int minX = -halfWidth;
            int minY = -halfHeight;
            int relHeading = e2.baseHeading - e1.baseHeading;
            // position of the second object in the first box's frame
            int rotated[] = MathUtil.rotate(e2.worldX - e1.worldX, e2.worldY - e1.worldY, -e1.baseHeading);
            // The box offset is subtracted unrotated because this frame already has e1's heading
            // removed.
            int relX = rotated[0] - bounds.offsetX;
            int relY = rotated[1] - bounds.offsetY;
            for (int otherIndex = 0, otherCount = vector1.size(); otherIndex < otherCount; otherIndex++) {
                Bounds other = (Bounds) vector1.elementAt(otherIndex);
                int otherHalfWidth = other.halfWidth;
                int otherHalfHeight = other.halfHeight;
                // These are the corners of the second box in the first box's frame, turned by the
                // difference in base headings.
                rotated = MathUtil.rotate(other.offsetX, other.offsetY, relHeading);
                int offsetX = rotated[0];
                int offsetY = rotated[1];
                rotated = MathUtil.rotate(-otherHalfWidth, -otherHalfHeight, relHeading);
                int x0 = relX + offsetX + rotated[0];
                int y0 = relY + offsetY + rotated[1];
                rotated = MathUtil.rotate(otherHalfWidth, -otherHalfHeight, relHeading);
                int x1 = relX + offsetX + rotated[0];
                int y1 = relY + offsetY + rotated[1];
                rotated = MathUtil.rotate(-otherHalfWidth, otherHalfHeight, relHeading);
                int x2 = relX + offsetX + rotated[0];
                int y2 = relY + offsetY + rotated[1];
                rotated = MathUtil.rotate(otherHalfWidth, otherHalfHeight, relHeading);
                int x3 = relX + offsetX + rotated[0];
                int y3 = relY + offsetY + rotated[1];
                // axes of the first box
                boolean overlap = minX <= Math.max(Math.max(x0, x1), Math.max(x2, x3))
                        && Math.min(Math.min(x0, x1), Math.min(x2, x3)) <= halfWidth
                        && minY <= Math.max(Math.max(y0, y1), Math.max(y2, y3))
                        && Math.min(Math.min(y0, y1), Math.min(y2, y3)) <= halfHeight;
                // The corner ranges cover only the first box's two axes. The two edge axes of the
                // second box follow, and all four must overlap.
                if (overlap) {
                    // first edge axis of the second box
                    long axisX = x0 - x2;
                    long axisY = y0 - y2;
                    // lengthSq is 0 when the second box's half-height is 0, and the long division
                    // below then throws ArithmeticException.
                    long lengthSq = axisX * axisX + axisY * axisY;
                    // Each dot product is scaled by 1000 and divided by lengthSq, then multiplied
                    // back by lengthSq, so values compare as dot times 1000 up to truncation. For
                    // axis (0,20) and point (5,10): 200 * 1000 / 400 = 500, and 500 * 400 =
                    // 200000.
                    long p0 = (minX * axisX + minY * axisY) * 1000L / lengthSq;
                    long p1 = (minX * axisX + halfHeight * axisY) * 1000L / lengthSq;
                    long p2 = (halfWidth * axisX + minY * axisY) * 1000L / lengthSq;
                    long p3 = (halfWidth * axisX + halfHeight * axisY) * 1000L / lengthSq;
                    long q0 = (x0 * axisX + y0 * axisY) * 1000L / lengthSq;
                    long q1 = (x1 * axisX + y1 * axisY) * 1000L / lengthSq;
                    long q2 = (x2 * axisX + y2 * axisY) * 1000L / lengthSq;
                    long q3 = (x3 * axisX + y3 * axisY) * 1000L / lengthSq;
                    long box0 = p0 * axisX * axisX + p0 * axisY * axisY;
                    long box1 = p1 * axisX * axisX + p1 * axisY * axisY;
                    long box2 = p2 * axisX * axisX + p2 * axisY * axisY;
                    long box3 = p3 * axisX * axisX + p3 * axisY * axisY;
                    long other0 = q0 * axisX * axisX + q0 * axisY * axisY;
                    long other1 = q1 * axisX * axisX + q1 * axisY * axisY;
                    long other2 = q2 * axisX * axisX + q2 * axisY * axisY;
                    long other3 = q3 * axisX * axisX + q3 * axisY * axisY;
                    long boxMin = Math.min(Math.min(box0, box1), Math.min(box2, box3));
                    long boxMax = Math.max(Math.max(box0, box1), Math.max(box2, box3));
                    long otherMin = Math.min(Math.min(other0, other2), Math.min(other1, other3));
                    // Equal range ends count as overlap on this axis.
                    overlap = boxMin <= Math.max(Math.max(other0, other2), Math.max(other1, other3)) && otherMin <= boxMax;
                }
                if (overlap) {
                    // second edge axis of the second box
                    long axisX = x0 - x1;
                    long axisY = y0 - y1;
                    // This is the same test on the axis through corners 0 and 1. lengthSq is 0
                    // here when the second box's half-width is 0.
                    long lengthSq = axisX * axisX + axisY * axisY;
                    long p0 = (minX * axisX + minY * axisY) * 1000L / lengthSq;
                    long p1 = (minX * axisX + halfHeight * axisY) * 1000L / lengthSq;
                    long p2 = (halfWidth * axisX + minY * axisY) * 1000L / lengthSq;
                    long p3 = (halfWidth * axisX + halfHeight * axisY) * 1000L / lengthSq;
                    long q0 = (x0 * axisX + y0 * axisY) * 1000L / lengthSq;
                    long q1 = (x1 * axisX + y1 * axisY) * 1000L / lengthSq;
                    long q2 = (x2 * axisX + y2 * axisY) * 1000L / lengthSq;
                    long q3 = (x3 * axisX + y3 * axisY) * 1000L / lengthSq;
                    long box0 = p0 * axisX * axisX + p0 * axisY * axisY;
                    long box1 = p1 * axisX * axisX + p1 * axisY * axisY;
                    long box2 = p2 * axisX * axisX + p2 * axisY * axisY;
                    long box3 = p3 * axisX * axisX + p3 * axisY * axisY;
                    long other0 = q0 * axisX * axisX + q0 * axisY * axisY;
                    long other1 = q1 * axisX * axisX + q1 * axisY * axisY;
                    long other2 = q2 * axisX * axisX + q2 * axisY * axisY;
                    long other3 = q3 * axisX * axisX + q3 * axisY * axisY;
                    long boxMin = Math.min(Math.min(box0, box1), Math.min(box2, box3));
                    long boxMax = Math.max(Math.max(box0, box1), Math.max(box2, box3));
                    long otherMin = Math.min(Math.min(other0, other2), Math.min(other1, other3));
                    overlap = boxMin <= Math.max(Math.max(other0, other2), Math.max(other1, other3)) && otherMin <= boxMax;
                }
                // Only the first overlapping pair of boxes is reported, so each object is notified
                // at most once per call.
                if (overlap) {
                    if (notify) {
                        // ignoreRange also switches the callbacks on both objects, from onCollide
                        // to turnToward.
                        if (ignoreRange) {
                            e1.turnToward(e2);
                            e2.turnToward(e1);
                        } else {
                            e1.onCollide(e2);
                            e2.onCollide(e1);
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks whether a line crosses the first box of the object.
     * 
     * @param startX
     *            the line start x
     * @param startY
     *            the line start y
     * @param endX
     *            the line end x
     * @param endY
     *            the line end y
     * @param obj
     *            the object to test against
     * @param heading
     *            the heading used to rotate the line into the object's frame
     * @return true if the line is blocked
     */
    public static boolean canReach(int startX, int startY, int endX, int endY, MapObject obj, int heading) {
        Vector vector = obj.collisions;
        if (vector == null) return false;
        MathUtil.rotate(obj.worldX - (endX - startX), obj.worldY - (endY - startY), -heading);
        // Both ends are turned about the object's centre by -heading, so the box can be tested
        // with axis-aligned bounds.
        int rotated[] = MathUtil.rotate(startX - obj.worldX, startY - obj.worldY, -heading);
        int x1 = rotated[0] + obj.worldX;
        int y1 = rotated[1] + obj.worldY;
        rotated = MathUtil.rotate(endX - obj.worldX, endY - obj.worldY, -heading);
        int x2 = rotated[0] + obj.worldX;
        int y2 = rotated[1] + obj.worldY;
        if (0 < vector.size()) {
            // Only the first box is tested, centred on the object with its offset ignored.
            int halfWidth = ((Bounds) vector.elementAt(0)).halfWidth;
            int halfHeight = ((Bounds) vector.elementAt(0)).halfHeight;
            int left = obj.worldX - halfWidth;
            int top = obj.worldY - halfHeight;
            int right = obj.worldX + halfWidth;
            int bottom = obj.worldY + halfHeight;
            int dx = 0;
            int dy = 0;
            boolean crossesX = false;
            boolean crossesY = false;
            boolean blocked = false;
            int lineDx = x2 - x1;
            // Each x branch needs lineDx nonzero, so the division below never divides by zero.
            if (lineDx < 0 && left <= x1 && right >= x2) {
                dx = right - x1;
                crossesX = true;
            }
            if (lineDx > 0 && left >= x1 && left <= x2) {
                dx = left - x1;
                crossesX = true;
            }
            if (crossesX) {
                // The product is formed in long. A line from (0,0) to (100,50) meeting x 40 gives
                // hitY 50 * 40 / 100 = 20.
                int hitY = y1 + (int) (((long) (y2 - y1) * (long) dx) / (long) (x2 - x1));
                if (hitY >= top && hitY <= bottom) {
                    // The end is cut back to the hit point, so the y test below uses the shortened
                    // segment.
                    x2 = x1 + dx;
                    y2 = hitY;
                    blocked = true;
                }
            }
            int lineDy = y2 - y1;
            if (lineDy < 0 && bottom <= y1 && bottom >= y2) {
                dy = bottom - y1;
                crossesY = true;
            }
            if (lineDy > 0 && top >= y1 && top <= y2) {
                dy = top - y1;
                crossesY = true;
            }
            if (crossesY) {
                // y2 - y1 is nonzero here because crossesY needs lineDy nonzero.
                int hitX = x1 + (int) (((long) (x2 - x1) * (long) dy) / (long) (y2 - y1));
                if (hitX >= left && hitX <= right) blocked = true;
            }
            return blocked;
        }

        // An empty box list blocks nothing.
        return false;
    }

    /**
     * Tests a point against the map edges and records the edge in
     * {@link #side}. For the focused object, heading and speed decide whether
     * the edge counts.
     * 
     * @param x
     *            the point x
     * @param y
     *            the point y
     * @param maxX
     *            the map width
     * @param maxY
     *            the map height
     * @param heading
     *            the object's heading in degrees
     * @param speed
     *            the object's speed
     * @param focused
     *            whether the object is the focused one
     * @return true if the point is outside the map
     */
    private static boolean checkEdges(int x, int y, int maxX, int maxY, int heading, int speed, boolean focused) {
        // Edges are tested in this order, and side is written before the focus filter. A point
        // outside an edge that does not count falls through to the next test.
        if (x < 0) {
            side = 0;
            if (focused) {
                // A focused object counts an edge only while its heading and speed sign carry it
                // outward. At headings 0 and 180 both conditions hold, so any nonzero speed
                // counts. Zero speed never counts.
                if ((heading <= 0 || heading >= 180) && speed > 0) return true;
                if (heading >= 0 && heading <= 180 && speed < 0) return true;
            } else {
                return true;
            }
        }
        if (x > maxX) {
            side = 1;
            if (focused) {
                if ((heading <= 0 || heading >= 180) && speed < 0) return true;
                if (heading >= 0 && heading <= 180 && speed > 0) return true;
            } else {
                return true;
            }
        }
        if (y < 0) {
            side = 2;
            if (focused) {
                // Here 90 and 270 are the headings at which both conditions hold.
                if ((heading <= 90 || heading >= 270) && speed > 0) return true;
                if (heading >= 90 && heading <= 270 && speed < 0) return true;
            } else {
                return true;
            }
        }
        if (y > maxY) {
            side = 3;
            if (focused) {
                if ((heading <= 90 || heading >= 270) && speed < 0) return true;
                if (heading >= 90 && heading <= 270 && speed > 0) return true;
            } else {
                return true;
            }
        }
        // side is -1 whenever false is returned, even after an edge was seen but filtered out.
        side = -1;
        return false;
    }
}

/*
 * Marker holds one on-screen strip entry for a target: its distance, its horizontal position and
 * width, and the Tank it stands for. layout turns distances into positions and widths, sorts the
 * entries by x, drops entries that have no target (making the later ones narrower) and pushes
 * overlapping ones to the right. save and read write and read the same five fields in the same
 * order; read restores only targetId, so target stays null until it is set separately.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Marker {
    public long distance;
    public int x;
    public int width;
    public Tank target;
    public int targetId;
    public int extent;

    public final void setTarget(Tank tank) {
        target = tank;
        if(target != null)
            targetId = target.uid;
        else
            targetId = 0;
    }

    /**
     * i is the width of the whole strip in pixels. j is the minimum marker width (5% of i) and k
     * is the extra width a marker at distance zero gets (35% of i). For example, with i = 200, j =
     * 10 and k = 70, so a marker at percent 0 is 80 wide and one at percent 100 is 10 wide.
     */
    public static void layout(Vector vector, int i) {
        int j = i * 5 / 100;
        int k = i * 40 / 100 - j;
        // l is a squared reference value, so a marker whose distance equals l gets percent 100.
        long l = (long)((HG.scene.battlefield.widthPx * 30 / 100) * 100);
        l *= l;
        int left = MathUtil.frameWidth(30);
        // Centres the strip of width i on the screen, after reserving the width of frame 30 on
        // each side.
        left += (MathUtil.screenWidth - (left * 2 + i)) / 2;
        int index = vector.size();
        while (--index >= 0) {
            Marker marker;
            int percent = (int)(((marker = (Marker)vector.elementAt(index)).distance * 100L) / l);
            marker.width = k * (100 - percent) / 100 + j;
            // Centres the marker on its proportional position, but never lets it start left of the
            // strip.
            marker.x = Math.max(left, left + i * percent / 100 - (marker.width >> 1));
        }
        int count = vector.size();
        // Bubble sort by x that repeats until a pass makes no swap; markers with equal x keep
        // their order.
        for(boolean sorted = false; !sorted;) {
            sorted = true;
            for (int pos = 0; pos < count - 1; pos++) {
                Marker current = (Marker)vector.elementAt(pos);
                Marker next;
                if((next = (Marker)vector.elementAt(pos + 1)).x < current.x) {
                    sorted = false;
                    vector.setElementAt(next, pos);
                    vector.setElementAt(current, pos + 1);
                }
            }

        }

        // Each marker without a target is removed and raises the divisor, so every later targeted
        // marker is divided by one plus the number of removed markers before it, with j as the
        // floor.
        int divisor = 1;
        for (int pos = 0; pos < vector.size(); pos++) {
            Marker marker;
            if((marker = (Marker)vector.elementAt(pos)).target == null) {
                divisor++;
                // Stepping pos back keeps the loop on the element that slid into the freed slot.
                vector.removeElementAt(pos--);
                continue;
            }
            marker.width /= divisor;
            if(marker.width < j)
                marker.width = j;
        }

        int size = vector.size();
        for (int pos = 1; pos < size; pos++) {
            Marker prev = (Marker)vector.elementAt(pos - 1);
            Marker next = (Marker)vector.elementAt(pos);
            // Working left to right, a marker that touches the previous one moves to 4 px past its
            // right edge and loses the same amount of width. For example, prev x=50 width=30 and
            // next x=70 width=40 give shift=14, x=84, width=26.
            if(prev.x + prev.width >= next.x) {
                int shift;
                next.x += shift = (prev.x + prev.width + 4) - next.x;
                if((next.width -= shift) < j)
                    next.width = j;
            }
        }

    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeLong(distance);
        out.writeInt(x);
        out.writeInt(width);
        out.writeInt(targetId);
        out.writeInt(extent);
    }

    public static Marker read(DataInputStream in) throws IOException {
        Marker marker = new Marker();
        marker.distance = in.readLong();
        marker.x = in.readInt();
        marker.width = in.readInt();
        marker.targetId = in.readInt();
        marker.extent = in.readInt();
        return marker;
    }
}

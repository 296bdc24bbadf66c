/**
 * Stores half-extents in hundredths: the public constructor scales by 100 and setBounds keeps
 * half, so Bounds(2, 3, 10, 4) yields offsets 100 and 150 and half-sizes 500 and 200.
 */
public final class Bounds {
    public int offsetX;
    public int offsetY;
    public int halfWidth;
    public int halfHeight;

    public Bounds() {
        this.setBounds(0, 0, 0, 0);
    }

    public Bounds(int x, int y, int width, int height) {
        this.setBounds(x * 100, y * 100, width * 100, height * 100);
    }

    private void setBounds(int x, int y, int width, int height) {
        this.offsetX = x * 50 / 100;
        this.offsetY = y * 50 / 100;
        this.halfWidth = width * 50 / 100;
        this.halfHeight = height * 50 / 100;
    }
}

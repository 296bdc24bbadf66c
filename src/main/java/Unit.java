/**
 * A text button with a fixed colour scheme.
 */
public final class Unit extends TextButton {

    /**
     * Instantiates a new unit.
     * 
     * @param x
     *            the x position
     * @param y
     *            the y position
     */
    public Unit(int x, int y) {
        super(x, y, 0);
        // normalBg and pressedBg take raw values, while the other four come from getColor.
        normalBg = 2;
        normalFg = MathUtil.getColor(5);
        selectedBg = MathUtil.getColor(6);
        pressedBg = 1;
        selectedFg = MathUtil.getColor(7);
        pressedFg = MathUtil.getColor(8);
    }
}

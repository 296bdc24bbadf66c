import javax.microedition.lcdui.Graphics;

/**
 * A rectangular button with a text label.
 */
public class TextButton {

    protected int posX, posY, width, height, style, region, font, normalFg, normalBg,
            pressedFg, pressedBg, selectedFg, selectedBg;

    protected boolean enable, collide, selected, pressed;

    /** The text. */
    protected String text;

    /**
     * Instantiates a new text button.
     */
    public TextButton() {}

    /**
     * Constructs a TextButton with a text and a font.
     * 
     * @param text
     *            the text
     * @param fontId
     *            the font
     */
    public TextButton(String text, int fontId) {
        this(text, fontId, null);
    }

    /**
     * Constructs a TextButton with a text and a font.
     * 
     * @param text
     *            the text
     * @param fontId
     *            the font
     * @param parent
     *            the parent canvas
     */
    public TextButton(String text, int fontId, CanvasSI parent) {
        this.text = text;
        font = fontId;
        enable = true;
    }

    public TextButton(int xpos, int ypos, int width, int height, String text) {
        posX = xpos;
        posY = ypos;
        this.width = (short) width;
        this.height = (short) height;
        this.text = text;
        enable = true;
        collide = true;
    }

    /**
     * Constructs a TextButton of the default size.
     * 
     * @param x
     *            the x position
     * @param y
     *            the y position
     * @param text
     *            the text
     */
    protected TextButton(int x, int y, String text) {
        this(x, y, (short) 50, (short) 180, text);
    }

    /**
     * Collide.
     * 
     * @return true if the button is enabled and collidable
     */
    public final boolean collide() {
        return enable && collide;
    }

    /**
     * Sets the enabled, collide, selected and pressed states together.
     * 
     * @param state
     *            the new state
     */
    public final void enable(boolean state) {
        enable = state;
        collide = state;
        selected = state;
        pressed = state;
    }

    /**
     * Checks if is enable.
     * 
     * @return true, if is enable
     */
    public final boolean isEnable() {
        return enable;
    }

    /**
     * Gets the height.
     * 
     * @return the height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Gets the width.
     * 
     * @return the width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Draws the button at its own position.
     * 
     * @param g
     *            the graphics context
     */
    public void draw(Graphics g) {
        draw(g, posX, posY);
    }

    /**
     * Draws the button at the given position.
     * 
     * @param g
     *            the graphics context
     * @param xpos
     *            the xpos
     * @param ypos
     *            the ypos
     */
    public void draw(Graphics g, int xpos, int ypos) {
        if (enable) {
            if (pressed) MathUtil.fillRegionC(g, xpos, ypos, width, height, pressedBg);
            else if (selected) MathUtil.fillRegionC(g, xpos, ypos, width, height, selectedBg);
            else MathUtil.fillRegionC(g, xpos, ypos, width, height, normalBg);
            int color = pressed ? pressedFg : selected ? selectedFg : normalFg;
            MathUtil.drawString(g, text, xpos + width / 2, ypos + 5, 17, font, color);
        } else {
            MathUtil.fillRegionC(g, xpos, ypos, width, height, normalBg);
            MathUtil.drawString(g, text, xpos + 9, ypos + 5, 0, font,
                    MathUtil.COLOR_DISABLE_TEXT);
        }
    }

    /**
     * Checks if is select.
     * 
     * @return true, if is select
     */
    public boolean isSelect() {
        return selected;
    }

    /**
     * Sets the select state and clears the pressed state.
     * 
     * @param state
     *            the new select
     */
    public void setSelect(boolean state) {
        selected = state;
        pressed = false;
    }

    /**
     * Sets the text.
     * 
     * @param text
     *            the new text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Constructs a TextButton with a position, a size and a text.
     * 
     * @param x
     *            the x position
     * @param y
     *            the y position
     * @param width
     *            the width
     * @param height
     *            the height
     * @param text
     *            the text
     */
    protected TextButton(int x, int y, short width, short height, String text) {
        this.width = width;
        this.height = height;
        this.text = text;
        posX  = x;
        posY  = y;
        enable = true;
        collide = true;
        font = MathUtil.systemFont;
    }
}

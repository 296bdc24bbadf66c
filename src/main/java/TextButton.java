import javax.microedition.lcdui.Graphics;

/**
 * A menu item with a label and a command, which also serves as a standalone button drawn at posX
 * and posY with its own text and font.
 */
public class TextButton extends MenuItem
{
	protected String label;
	private int command, param;
	
	/**
	 * These properties define the different colors used to paint the background and the text in
	 * various states of the button.
	 */
	protected int normalBg = 0;
	protected int normalFg = MathUtil.getColor(14);
	protected int selectedBg = MathUtil.getColor(15);
	protected int pressedBg = 1;
	protected int selectedFg = MathUtil.getColor(17);
	protected int pressedFg = MathUtil.getColor(18);
	
	/**
	 * Create a button from a text id, with no command attached.
	 */
	public TextButton(int textId, byte variant)
	{
		this(textId);
	}
	
	private TextButton(int textId)
	{
		this(textId, -1, 0);
	}
	
	/**
	 * Create a button from a text id; the two indices are passed to the command handler when
	 * the button is pressed.
	 */
	public TextButton(int textId, int command, int param)
	{
		this(MathUtil.getString(textId), command, param);
	}
	
	/**
	 * Create a button from a string; the two indices are passed to the command handler when
	 * the button is pressed.
	 */
	private TextButton(String text, int command, int param)
	{
		this();
		
		label = text;
		this.command = command;
		this.param = param;
	}
	
	/**
	 * Create an empty focusable button.
	 */
	public TextButton()
	{
		selectable = true;
	}

	/**
	 * Compute the height of the button from the highlight image and the font.
	 */
	public final void refresh()
	{
		int w = 0, h = 0;
		
		// The row height is the taller of highlight frame 5 and a line of font 2.
		w = MathUtil.frameHeight(5);
		h = MathUtil.fontHeight(2);
		
		height = Math.max(w, h);
	}

	/**
	 * Run the button's command when it is enabled.
	 */
	public boolean activate()
	{
		if (enabled)
		{
			HG.handleCommand(command, param);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void paint(Graphics g)
	{
		int oy = 0;
		int offset = MathUtil.frameWidth(5);
		// With clipW 100 and a 16 pixel tile, sx is 8 + 4 = 12, so the label clip shrinks by 12
		// and shifts right by 6.
		int sx = ListMenu.clipW % (offset << 1);
		
		sx = offset / 2 + sx;
		
		g.setColor(MathUtil.getColor(isSelected() ? 17 : 14));
		
		if (isSelected())
		{
			// This toggles between 0 and 1 every 250 ms to alternate the highlight frames.
			oy = (int) ((System.currentTimeMillis() / 250) % 2);
			int x = ListMenu.clipX;
			int y = ListMenu.clipMidY - MathUtil.frameHeight(5) / 2;
			int w = ListMenu.clipW;
			
			int r = MathUtil.frameWidth(5);
			
			// shrink the width to whole tile pairs and center what remains
			if ((w - (r << 1)) % r != 0)
			{
				int rest = w % (r << 1);
				w -= rest;
				x += rest / 2;
			}
			
			int mx = x + w - r;
			int z = x + r;

			int oidx1;
			int oidy1;
			int oidx2;
			int oidy2;

			oidx1 = g.getClipX();
			oidy1 = g.getClipY();
			oidx2 = g.getClipWidth();
			oidy2 = g.getClipHeight();
			
			MathUtil.drawSprite(g, x, y, 5, MathUtil.frameAt(0, oy));
			// The clip keeps the middle tiles between the two caps, so the last pair cannot
			// overdraw the right cap.
			g.clipRect(z, 0, w - (r << 1), MathUtil.screenHeight);

			// The do-while draws at least one pair, even when w is only two tiles.
			do
			{
				MathUtil.drawSprite(g, z, y, 5, MathUtil.frameAt(1, oy));
				MathUtil.drawSprite(g, z + r, y, 5, MathUtil.frameAt(2, oy));
			}
			while ((z += r << 1) < mx);

			// The clip saved above is restored before the right cap.
			g.setClip(oidx1, oidy1, oidx2, oidy2);

			MathUtil.drawSprite(g, mx, y, 5, MathUtil.frameAt(3, oy));
		}
		// This mutates the shared static clip that paintLabel and the menu use.
		ListMenu.clipX += sx/2;
		ListMenu.clipY++;
		ListMenu.clipW -= sx;
		ListMenu.clipH -= 2;
		ListMenu.clipMidY = ListMenu.clipY + ListMenu.clipH / 2;
		paintLabel(g);
	}

	/**
	 * Paint the label text. Choose colors based on the status of the button.
	 */
	protected final void paintLabel(Graphics g)
	{
		int bg = 0, fg = 0, bg2 = 0;
		
		// Disabled buttons use fixed colors and ignore the color fields.
		if (!enabled)
		{
			bg = 0;
			fg = MathUtil.getColor(14);
			bg2 = 0;
		}
		else if (isSelected())
		{
			bg = pressedBg;
			fg = selectedFg;
			bg2 = pressedFg;
		}
		else
		{
			bg = normalBg;
			fg = normalFg;
			bg2 = selectedBg;
		}
		
		// A selected label uses font 3 instead of 2.
		if (isSelected())
			menu.paintText(g, label, 3, 3, bg, fg, bg2, isSelected());
		else
			menu.paintText(g, label, 2, 3, bg, fg, bg2, isSelected());
	}		

    /**
     * These fields serve only the standalone draw path; the menu path uses label and ListMenu.
     */
    protected int posX, posY, width, style, region, font;

    protected boolean enable, collide, selected, pressed;

    /** The text. */
    protected String text;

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
    public TextButton(String text, int fontId, GameCanvas parent) {
        this.text = text;
        font = fontId;
        enable = true;
    }

    public TextButton(int xpos, int ypos, int width, int height, String text) {
        posX = xpos;
        posY = ypos;
        // The short cast truncates values above 32767.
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
        // Argument order gives width 50 and height 180.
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
        // enable(true) also shows the button selected and pressed, and enable(false) clears all
        // four states.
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
            // Pressed takes priority over selected.
            if (pressed) MathUtil.fillRegionC(g, xpos, ypos, width, height, pressedBg);
            else if (selected) MathUtil.fillRegionC(g, xpos, ypos, width, height, selectedBg);
            else MathUtil.fillRegionC(g, xpos, ypos, width, height, normalBg);
            int color = pressed ? pressedFg : selected ? selectedFg : normalFg;
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centered. The disabled
            // text uses anchor 0, inset 9 pixels from the left.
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
        // The font defaults to the system font.
        font = MathUtil.systemFont;
    }
}

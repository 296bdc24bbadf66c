import javax.microedition.lcdui.Graphics;

public class TextButton extends MenuItem
{
	private String label;
	private int indexX, indexY;
	
	/**
	 * These properties define the different colors used to paint the background and the text in
	 * various states of the button.
	 */
	protected int normalBg = 0;
	protected int normalFg = Resources.getColor(14);
	protected int selectedBg = Resources.getColor(15);
	protected int pressedBg = 1;
	protected int selectedFg = Resources.getColor(17);
	protected int pressedFg = Resources.getColor(18);
	
	/**
	 * Create a button from a text id, with no command attached.
	 */
	public TextButton(int gameCommandIndex, byte variant)
	{
		this(gameCommandIndex);
	}
	
	private TextButton(int gameCommandIndex)
	{
		this(gameCommandIndex, -1, 0);
	}
	
	/**
	 * Create a button from a text id; the two indices are passed to the command handler when
	 * the button is pressed.
	 */
	public TextButton(int gameCommandIndex, int listId, int flags)
	{
		this(Resources.getText(gameCommandIndex), listId, flags);
	}
	
	/**
	 * Create a button from a string; the two indices are passed to the command handler when
	 * the button is pressed.
	 */
	private TextButton(String text, int a, int b)
	{
		this();
		
		label = Resources.formatText(text);
		indexX = a;
		indexY = b;
	}
	
	/**
	 * Create an empty focusable button.
	 */
	public TextButton()
	{
		focusable = true;
	}

	/**
	 * Compute the height of the button from the highlight image and the font.
	 */
	public final void computeSize()
	{
		int w = 0, h = 0;
		
		w = Resources.getImageHeight(5);
		h = Resources.getFontHeight(2);
		
		height = Math.max(w, h);
	}

	/**
	 * Run the button's command when it is enabled.
	 */
	public boolean handlePress()
	{
		if (enabled)
		{
			HG.handleCommand(indexX, indexY);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void paintSelection(Graphics g)
	{
		int oy = 0;
		int offset = Resources.getImageWidth(5);
		int sx = ListMenu.clipW % (offset << 1);
		
		sx = offset / 2 + sx;
		
		g.setColor(Resources.getColor(isSelected() ? 17 : 14));
		
		if (isSelected())
		{
			oy = (int) ((System.currentTimeMillis() / 250) % 2);
			int x = ListMenu.clipX;
			int y = ListMenu.clipMidX - Resources.getImageHeight(5) / 2;
			int w = ListMenu.clipW;
			
			int r = Resources.getImageWidth(5);
			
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
			
			Resources.drawFrame(g, x, y, 5, Resources.getFrame(0, oy));
			g.clipRect(z, 0, w - (r << 1), Resources.screenHeight);

			do
			{
				Resources.drawFrame(g, z, y, 5, Resources.getFrame(1, oy));
				Resources.drawFrame(g, z + r, y, 5, Resources.getFrame(2, oy));
			}
			while ((z += r << 1) < mx);

			g.setClip(oidx1, oidy1, oidx2, oidy2);

			Resources.drawFrame(g, mx, y, 5, Resources.getFrame(3, oy));
		}
		ListMenu.clipX += sx/2;
		ListMenu.clipY++;
		ListMenu.clipW -= sx;
		ListMenu.clipH -= 2;
		ListMenu.clipMidX = ListMenu.clipY + ListMenu.clipH / 2;
		paintLabel(g);
	}

	/**
	 * Paint the label text. Choose colors based on the status of the button.
	 */
	protected final void paintLabel(Graphics g)
	{
		int bg = 0, fg = 0, bg2 = 0;
		
		if (!enabled)
		{
			bg = 0;
			fg = Resources.getColor(14);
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
		
		if (isSelected())
			textRenderer.paintText(g, label, 3, 3, bg, fg, bg2, isSelected());
		else
			textRenderer.paintText(g, label, 2, 3, bg, fg, bg2, isSelected());
	}		
}

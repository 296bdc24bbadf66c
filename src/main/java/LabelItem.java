/*
 * Shows wrapped text in a ListMenu. refresh splits the text to the menu's clip width and caches
 * the lines, and paint draws that cache, so refresh must run before paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A passive text, wrapped to the width of the menu.
 */
public class LabelItem extends MenuItem
{
	protected String text;
	private String[] lines;
	private int font;
	/**
	 * 20 is Graphics.TOP | Graphics.LEFT.
	 */
	private int anchor = 20;
	
	public LabelItem(String text)
	{
		this(text, 0);
	}
	
	public LabelItem(String text, int font)
	{
		this.text = text;
		this.font = font;
	}
	
	public LabelItem(int textId, byte font)
	{
		this(MathUtil.getString(textId), font);
	}
	
	public LabelItem(int textId, byte font, byte anchor)
	{
		this(textId, font);
		this.anchor = anchor;
	}
	
	public void refresh()
	{
		lines = MathUtil.wrapText(text, MathUtil.getFont(font), menu.clipWidth);
		// Three lines at a font height of 12 give a height of 36.
		height = lines.length * MathUtil.fontHeight(font);
	}
	
	public void paint(Graphics g)
	{
		menu.paintLines(g, lines, font, anchor, 0, MathUtil.getColor(14), 0);
	}
}

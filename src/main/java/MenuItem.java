import javax.microedition.lcdui.Graphics;

/**
 * An entry of a ListMenu.
 */
public class MenuItem
{
	public ListMenu menu;
	
	public int height;
	
	public boolean selectable;
	
	public boolean enabled = true;
	
	/**
	 * Recompute the height of the item.
	 */
	public void refresh()
	{
	}
	
	/**
	 * Act on the item; return whether the key was used.
	 */
	public boolean activate()
	{
		return false;
	}
	
	public void paint(Graphics g)
	{
	}
	
	public final boolean isSelected()
	{
		return menu.getSelectedItem() == this;
	}
}

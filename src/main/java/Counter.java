/**
 * Menu item whose height comes from the constructor argument or keeps its default.
 */
public final class Counter extends MenuItem
{
	public Counter()
	{
		
	}
	
	public Counter(int value)
	{
		height = value;
	}
}

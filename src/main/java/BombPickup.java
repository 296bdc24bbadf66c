/*
 * On collection the bomb pickup plays its sound, sets a 2500 timer and repairs every unit in the
 * collecting tank's team; save writes type 2 for Pickup.readFrom.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public final class BombPickup extends Pickup
{
	protected final void attach(Tank t)
	{
		// activate super
		super.attach(t);
		
		MathUtil.playSound(16);
		timer = 2500;
		
		// repair units
		Team team = t.squad;
		
		for (int i = team.units.size() - 1; i >= 0; i--)
		{
			((Tank) team.units.elementAt(i)).repair();
		}
	}
	
	protected final int getTypeId()
	{
		return 2;
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		out.writeInt(2);
		super.save(out);
	}
}

import java.io.DataOutputStream;
import java.io.IOException;

public final class PowerupPickup extends Pickup
{
	protected final void attach(Tank t)
	{
		// activate super
		super.attach(t);
		
		MathUtil.playSound(14);
		timer = 2500;
		
		// the tank drives faster from now on
		t.speedBoost = 50;
	}
	
	protected final int getTypeId()
	{
		return 0;
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		// Tag 3 comes before the pickup's own fields, so a reader can pick the class.
		out.writeInt(3);
		super.save(out);
	}
}

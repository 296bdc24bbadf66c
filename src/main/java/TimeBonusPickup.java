/*
 * The time bonus pickup plays its sound, sets a 2500 timer and restores the collecting team's
 * health to 10000; save writes type 0 for readFrom.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public final class TimeBonusPickup extends Pickup
{
	protected final void attach(Tank t)
	{
		// activate super
		super.attach(t);
		
		MathUtil.playSound(17);
		timer = 2500;
		t.squad.health = 10000;
	}
	
	protected final int getTypeId()
	{
		return 1;
	}

	public final void save(DataOutputStream out) throws IOException
	{
		out.writeInt((byte) 0);
		super.save(out);
	}
}

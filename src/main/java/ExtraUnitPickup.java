/*
 * On collection this pickup adds a new waiting tank to the collecting team, placed at that team's
 * own edge of the map. save writes id 1, the code readFrom maps back to this class, while
 * getTypeId gives 3 as the icon frame.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtraUnitPickup extends Pickup
{
	
	protected final void attach(Tank t)
	{
		// activate super
		super.attach(t);
		
		MathUtil.playSound(15);
		timer = 2500;
		
		Team team = t.squad;
		Tank unit = new Tank(team);
		team.units.addElement(unit);
		
		WorldMap map = HG.scene.battlefield;
		
		if (team.side == 0)
		{
			// Side 0 spawns one frame-8 width in from the left edge facing 90, the other side the
			// same distance from the right edge facing 270. y is heightPx/4 plus a random offset
			// bounded by heightPx/2.
			unit.setPosition(MathUtil.frameWidth(8), MathUtil.random((map.heightPx >> 1)) + (map.heightPx >> 2));
			unit.setHeading(90);
		}
		else
		{
			unit.setPosition(map.widthPx - MathUtil.frameWidth(8), MathUtil.random((map.heightPx >> 1)) + (map.heightPx >> 2));
			unit.setHeading(270);
		}
		
		unit.state = 0; // wait
	}
	
	protected final int getTypeId()
	{
		return 3;
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		out.writeInt(1);
		super.save(out);
	}
}

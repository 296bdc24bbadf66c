/*
 * A map object whose collision boxes are rebuilt from a fixed table keyed by its image id, where
 * ids 20 to 27 get one to five Bounds each. Only the base fields and the image id are saved; load
 * reads them and then derives the boxes again, and read is the factory for that path. An id
 * outside the table leaves no boxes, and isActive then reports false.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ObstacleLayout extends MapObject
{
	public int imageId;
	
	public final void setupObstacles()
	{
		// Clearing first stops repeated calls from stacking duplicate boxes; ids with no case
		// leave the list empty.
		collisions.removeAllElements();
		
			// specific per level:
			switch (imageId)
			{
				case 20:
					addCollider(new Bounds(
						 -4,
						 -5,
						29,
						28
					));
					break;
					
				case 21:
					addCollider(new Bounds(
						 -2,
						 -2,
						59,
						23
					));
					break;

				case 22:
					addCollider(new Bounds(
						 -2,
						 -2,
						47,
						26
					));
					break;
					
				case 23:
					addCollider(new Bounds(
						-2,
						-10,
						29,
						7
					));
					
					addCollider(new Bounds(
						 6,
						 -2,
						12,
						30
					));
					
					addCollider(new Bounds(
						-2,
						 4,
						26,
						6
					));
					
					addCollider(new Bounds(
						-14,
						 -3,
						 7,
						24
					));

					addCollider(new Bounds(
						-4,
						-20,
						28,
						12
					));
					break;
					
				case 24:
					addCollider(new Bounds(
						 0,
						-1,
						24, 24
					));
					
					addCollider(new Bounds(
						 0,
						-26,
						16,
						3
					));
					
					addCollider(new Bounds(
						-28,
						-4,
						4, 25
					));
					break;

				case 25:
					addCollider(new Bounds(
						-2,
						-13,
						28,
						13
					));
					
					addCollider(new Bounds(
						-9,
						 8,
						14,
						8
					));
					break;
					
				case 26:
					addCollider(new Bounds(
						 7,
						 -2,
						18,
						28
					));
					
					addCollider(new Bounds(
						-16,
						 -2,
						5,
						22
					));
					
					addCollider(new Bounds(
						-25,
						 8,
						3,
						13
					));
					break;
					
				case 27:
					addCollider(new Bounds(
						 -3,
						-13,
						26,
						13
					));
					
					addCollider(new Bounds(
						 -4,
						 6,
						16,
						6
					));
					
					addCollider(new Bounds(
						 -3,
						 18,
						10,
						 5
					));
					break;
			}
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		super.save(out);
		// The image id follows the base fields, and load must read them in the same order.
		out.writeInt(imageId);
	}
	
	protected final void load(DataInputStream in) throws IOException
	{
		super.load(in);
		
		imageId = in.readInt();
		// Boxes can only be rebuilt once imageId has been read.
		setupObstacles();
	}
	
	public static ObstacleLayout read(DataInputStream in) throws IOException
	{
		ObstacleLayout l = new ObstacleLayout();
		l.load(in);
		return l;
	}
	
	public final boolean isActive()
	{
		// True exactly when setupObstacles added a box, so ids outside 20 to 27 are inactive.
		if (collisions.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final int getRadius()
	{
		// The larger sprite side times 100, the factor Pickup divides tank world positions by; a
		// 29x28 frame gives 2900.
		return Math.max(MathUtil.frameWidth(imageId), MathUtil.frameHeight(imageId)) * 100;
	}
}

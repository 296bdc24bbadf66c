/*
 * Base for the four pickup kinds. createRandom draws a type from the registered id list, builds
 * that subclass and attaches it, which records the owner, adds the pickup to the owner's team list
 * and sets the icon's start point from the tank's screen position. Each tick, age counts the timer
 * down and paint draws the icon while sliding it toward a slot beside the team's panel through a
 * three-state machine. save and readFrom store the owner by uid along with the motion state, and
 * the leading int written by each subclass selects the class on reading.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Pickup
{
	private static Vector typeIds = new Vector(4);
	
	/**
	 * Must run before createRandom, which indexes into this list.
	 */
	public static final void initTypes()
	{
		typeIds.removeAllElements();
		
		for (int i = 0; i < 4; i++)
		{
			typeIds.addElement(new Integer(i));
		}
	}
	
	public static final Pickup createRandom(Tank t)
	{
		int index = MathUtil.random(typeIds.size());
		int id = ((Integer) typeIds.elementAt(index)).intValue();
		Pickup p = null;
		
		switch (id)
		{
			case 0:
				p = new TimeBonusPickup();
				break;
			
			case 1:
				// try generating the pickup again if this team is already full...
				if (t.squad.units.size() >= 5)
				{
					// With five or more units the draw repeats until another type comes up.
					return createRandom(t);
				}
				else
				{
					p = new ExtraUnitPickup();
				}
				break;
				
			case 2:
				p = new BombPickup();
				break;
				
			case 3:
				p = new PowerupPickup();
				break;
		}
		
		// ... and after that's generated we can apply it to the tank.

		if (p != null)
		{
			p.attach(t);
		}

		return p;
	}
	
	/**
	 * 1 waits out delay, 2 slides toward the slot, 3 rests there.
	 */
	private int	state;
	
	protected int	timer;
	
	/**
	 * Current screen position of the icon; paint moves it step by step toward the slot.
	 */
	private int	targetX;
	
	private int	targetY;
	
	private int	delay;
	
	protected Tank	owner;
	
	public Pickup()
	{
		state = 1;
		delay = 250;
	}
	
	protected void attach(Tank t)
	{
		owner = t;
		// The tank's world position divided by 100 and made relative to the camera gives the
		// icon's screen start.
		targetX = t.worldX / 100 - HG.scene.battlefield.camera.offsetX;
		targetY = t.worldY / 100 - HG.scene.battlefield.camera.offsetY;
		t.squad.pickups.addElement(this);
	}
	
	protected void detach()
	{
		owner.squad.pickups.removeElement(this);
	}
	
	/**
	 * Count down the remaining time and remove the pickup when it runs out.
	 */
	public final void age()
	{
		// Subclasses set 2500, so the 84th call brings the timer to -20 and detaches the pickup.
		timer -= 30;
		
		if (timer <= 0)
		{
			detach();
			return;
		}
	}
	
	public final int paint(Graphics g, int mx, int my)
	{
		int id = getTypeId();
		int cmx = mx;
		int cmy = my;
		int imgs = MathUtil.frameWidth(41);
		
		// The own team's slot sits half an icon plus 2 left of mx; the enemy's sits that far right
		// of a frame-36 width.
		if (owner.squad == HG.scene.ownSide)
		{
			cmx -= 2 + (imgs >> 1);
		}
		else
		{
			cmx += MathUtil.frameWidth(36) + 2 + (imgs >> 1);
		}
		
		cmy += (MathUtil.frameHeight(41) >> 1);
		
		// Frame getTypeId of sprite 41 or 42 by team side, drawn before this tick's move.
		MathUtil.drawSprite(g, targetX, targetY, 41 + owner.squad.side, id);
		
		switch (state)
		{
			case 1: // initial delay
				delay -= 30;
				if (delay <= 0)
				{
					state = 2; // start moving
				}
				break;
				
			case 2: // moving towards the slot
				if (cmx == targetX && cmy == targetY)
				{
					state = 3; // arrived
					break;
				}
				
				// Each step covers 20% of the remaining gap but at least 1 pixel, so a gap of 50
				// moves 10, then 8, and shrinks to 1-pixel steps.
				int deltax = Math.max(1, (Math.abs(cmx - targetX) * 20) / 100);
				int deltay = Math.max(1, (Math.abs(cmy - targetY) * 20) / 100);
				
				if (cmx > targetX)
				{
					targetX += deltax;
				}
				else if (cmx < targetX)
				{
					targetX -= deltax;
				}
				
				if (cmy > targetY)
				{
					targetY += deltay;
				}
				else if (cmy < targetY)
				{
					targetY -= deltay;
				}
				break;
				
			case 3: // resting at the slot
				// Moving slot coordinates send a resting icon back into state 2.
				if (targetX != cmx || targetY != cmy)
				{
					state = 2;
					break;
				}
				break;
		}
		
		return imgs;
	}
	
	protected abstract int getTypeId();
	
	public void save(DataOutputStream out) throws IOException
	{
		// The owner is stored by uid and resolved through the scene on load, so that unit must
		// already exist.
		out.writeInt(owner.uid);
		out.writeInt(timer);
		out.writeInt(targetX);
		out.writeInt(targetY);
		out.writeInt(state);
		out.writeInt(delay);
	}
	
	public static Pickup readFrom(DataInputStream in) throws IOException
	{
		// The subclass-written type comes first; an unknown id returns null without reading the
		// rest of the record.
		int id = in.readInt();
		Pickup p = null;
		
		switch (id)
		{
			case 0:
				p = new TimeBonusPickup();
				break;
			
			case 1:
				p = new ExtraUnitPickup();
				break;
				
			case 2:
				p = new BombPickup();
				break;
				
			case 3:
				p = new PowerupPickup();
				break;
		}
		
		if (p != null)
		{
			p.owner = HG.scene.findUnitById(in.readInt());
			
			p.timer = in.readInt();
			p.targetX = in.readInt();
			p.targetY = in.readInt();
			p.state = in.readInt();
			p.delay = in.readInt();
		}
		
		return p;
	}
	
	public static void loadSprites()
	{
		MathUtil.loadImage(41, true);
		MathUtil.loadImage(42, true);
	}
}

/*
 * Base for objects on the battlefield: the constructor adds the object to the battlefield's object
 * list and remove takes it out, so HG.scene.battlefield must exist first. Positions are in world
 * units of pixels times 100. setMotion sets heading and speed and moves one step; move reverts to
 * prevX and prevY when Collision reports a map hit; applyBlast pushes nearby units away. save and
 * load share one field order, ending with whether the camera follows this object.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MapObject {
    public int worldX;
    public int worldY;
    public int width;
    public int prevX;
    public int prevY;
    public int baseHeading = 0;
    public int heading = 0;
    public int speed;
    public Vector collisions = new Vector(2);
    public int[] tileCoords = new int[2];
    private int typeId;

    protected MapObject() {
        HG.scene.battlefield.objects.addElement(this);
    }

    public void onCollide(MapObject other) {
    }

    public void onMapEdge() {
    }

    public void destroy() {
        remove();
    }

    public final void turnToward(MapObject target) {
        // The battlefield focus object is not steered. The angle is measured against the vector
        // (0, -5000), shifted by 180 and wrapped to 360, then applied at speed 62 with an
        // immediate step.
        if (HG.scene.battlefield.focus != this) {
            int dx = target.worldX - this.worldX;
            int dy = target.worldY - this.worldY;
            int angle = MathUtil.angleTo(0, -5000, dx, dy) + 180;
            this.setMotion(MathUtil.wrap(angle, 360), 62);
        }
    }

    protected void load(DataInputStream in) throws IOException {
        this.worldX = in.readInt();
        this.worldY = in.readInt();
        this.width = in.readInt();
        this.prevX = in.readInt();
        this.prevY = in.readInt();
        this.baseHeading = in.readInt();
        this.heading = in.readInt();
        this.speed = in.readInt();
        this.typeId = in.readInt();

        // Reattaches the camera when this object was its target at save time.
        if (in.readBoolean()) {
            HG.scene.battlefield.camera.follow(this, true);
        }
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(this.worldX);
        out.writeInt(this.worldY);
        out.writeInt(this.width);
        out.writeInt(this.prevX);
        out.writeInt(this.prevY);
        out.writeInt(this.baseHeading);
        out.writeInt(this.heading);
        out.writeInt(this.speed);
        out.writeInt(this.typeId);
        out.writeBoolean(HG.scene.battlefield.camera.target == this);
    }

    public final void setPosition(int x, int y) {
        // For example, setPosition(3, 4) gives world (300, 400), and getCell divides by 100 to get
        // back (3, 4).
        this.worldX = x * 100;
        this.worldY = y * 100;
    }

    public final void setHeading(int h) {
        this.heading = h;
        this.baseHeading = h;
    }

    public final long distanceTo(MapObject other) {
        // The differences are widened to long before being passed on, and damageWithin compares
        // the result with squared radii.
        long dx = this.worldX - other.worldX;
        long dy = this.worldY - other.worldY;
        return MathUtil.distanceSquared(dx, dy);
    }

    public int[] getCell() {
        this.tileCoords[0] = this.worldX / 100;
        this.tileCoords[1] = this.worldY / 100;
        return this.tileCoords;
    }

    public boolean isActive() {
        return false;
    }

    public int getRadius() {
        return 0;
    }

    public final void move() {
        if (this.speed != 0) {
            // The speed is scaled by 100/100, so v equals speed. The cos and sin results are
            // divided by 255, and y is subtracted so that a positive sine moves up the screen.
            int v = this.speed * 100 / 100;
            this.worldX += v * MathUtil.cos(this.heading) / 255;
            this.worldY -= v * MathUtil.sin(this.heading) / 255;

            // Blocked by the map: step back to the previous position and stop
            if (Collision.hitsMap(this, HG.scene.battlefield)) {
                this.worldX = this.prevX;
                this.worldY = this.prevY;
                this.speed = 0;
            }
        }
    }

    public final void addCollider(Bounds b) {
        this.collisions.addElement(b);
    }

    public void remove() {
        HG.scene.battlefield.objects.removeElement(this);
    }

    public final void setMotion(int h, int s) {
        this.speed = s;
        this.heading = h;
        move();
    }

    public final void applyBlast(int maxDamage, int radius) {
        // Width times radius over 100 is computed in int and then scaled by 100 into world units.
        // For example, widthPx 480 and radius 10 give 4800, so h is 23,040,000.
        long blastRadius = HG.scene.battlefield.widthPx * radius / 100 * 100;
        long h = blastRadius * blastRadius;

        // Both teams and the crates are pushed; damageWithin skips the blasting object itself.
        damageWithin(HG.scene.enemySide.units, maxDamage, h);
        damageWithin(HG.scene.ownSide.units, maxDamage, h);
        damageWithin(HG.scene.battlefield.crates, maxDamage, h);
    }

    private void damageWithin(Vector units, int maxDamage, long radiusSq) {
        int i = units.size();

        while (--i >= 0) {
            MapObject unit = (MapObject) units.elementAt(i);
            if (unit != this) {
                long dist = this.distanceTo(unit);
                // Objects at exactly the same point (distance 0) are skipped, as are those at or
                // beyond the radius.
                if (dist < radiusSq && dist > 0) {
                    // The falloff is linear in squared distance. At a quarter of radiusSq,
                    // proximity is 75, so maxDamage 40 gives a push speed of 30 directed away from
                    // the blast.
                    int proximity = 100 - (int) ((dist * 100) / radiusSq);
                    int damage = maxDamage * proximity / 100;
                    int angle = MathUtil.angleTo(0, -5000, unit.worldX - this.worldX, unit.worldY - this.worldY);
                    unit.setMotion(angle, damage);
                }
            }
        }
    }

    public boolean fitsOnScreen(int screenX, int screenY, int radius) {
        // The radius argument is used as an image index for the frame width and height. The test
        // passes if any part of that frame box overlaps the screen.
        int halfW = MathUtil.frameWidth(radius) >> 1;
        int halfH = MathUtil.frameHeight(radius) >> 1;
        return screenX + halfW >= 0 && screenX - halfW <= MathUtil.screenWidth
                && screenY + halfH >= 0 && screenY - halfH <= MathUtil.screenHeight;
    }

    public final boolean checkCollisions(boolean multiHit, boolean primary, int skipIndex) {
        boolean hit = false;

        if (this.isActive()) {
            Vector allUnits = HG.scene.battlefield.objects;
            int count = allUnits.size();

            // Only objects after skipIndex are checked, so a caller passing its own list index
            // visits each later object once.
            for (int i = skipIndex + 1; i < count; i++) {
                MapObject target = (MapObject) allUnits.elementAt(i);
                // In a single-hit primary check, Enemy targets are excluded.
                boolean friendlyFire = !multiHit && primary && target instanceof Enemy;

                if (target.isActive()
                        && target != this
                        && !friendlyFire
                        && Collision.collide(this, target, multiHit, false)) {
                    hit = true;
                    // A primary check stops at the first hit. Otherwise, every hit target also
                    // gets a second Collision.collide call with the final flag set to true.
                    if (primary) {
                        break;
                    }
                    Collision.collide(this, target, multiHit, true);
                }
            }
        }

        return hit;
    }
}

/*
 * Models a shell fired from a tank toward a Marker: it is registered with the battlefield and
 * followed by the camera when fired, and hits what lies under it only when it lands.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Shot extends MapObject {
    public Marker marker;
    public long range;
    public int originX;
    public int originY;
    public int frame;

    public Shot(final Marker marker, final Tank shooter) {
        this.marker = marker;
        this.worldX = this.originX = shooter.worldX;
        this.worldY = this.originY = shooter.worldY;
        // range is the square root of the marker's distance.
        this.range = (long) Math.sqrt(marker.distance);
        this.speed = 1000;
        // Hull heading plus turret offset, wrapped; for example 350 + 20 gives 10.
        this.setHeading(MathUtil.wrap(shooter.baseHeading + shooter.turretOffset, 360));
        HG.scene.battlefield.shots.addElement(this);
        HG.scene.battlefield.camera.follow(this, true);
    }

    private Shot() {
    }

    public final int getHitValue() {
        return this.marker.extent;
    }

    // Lands: what lies under the shot is hit, then the view stays on the blast for a while
    public final void destroy() {
        final MapIcon blast = new MapIcon(this.worldX, this.worldY, 3);
        blast.radius = MathUtil.randomBetween(48, 51);
        // The collider is added only here, so the shot hits things only at its landing point.
        this.addCollider(new Bounds(0, 0, 8, 8));
        this.checkCollisions(true, false, -1);
        super.destroy();
        HG.scene.battlefield.shots.removeElement(this);
        HG.scene.battlefield.countdown = HG.scene.blastDelay;
    }

    public final boolean isActive() {
        // Active only while the last collision check found something.
        return this.collisions.size() > 0;
    }

    public final int getRadius() {
        return Math.max(MathUtil.frameWidth(47), MathUtil.frameHeight(47)) * 100;
    }

    public final void save(final DataOutputStream out) throws IOException {
        // The fields follow the superclass data in the same order load reads them.
        super.save(out);
        this.marker.save(out);
        out.writeLong(this.range);
        out.writeInt(this.originX);
        out.writeInt(this.originY);
        out.writeInt(this.frame);
    }

    protected final void load(final DataInputStream in) throws IOException {
        super.load(in);
        this.marker = Marker.read(in);
        this.range = in.readLong();
        this.originX = in.readInt();
        this.originY = in.readInt();
        this.frame = in.readInt();
    }

    public static Shot read(final DataInputStream in) throws IOException {
        // The private constructor skips registering with the battlefield and the camera.
        final Shot shot = new Shot();
        shot.load(in);
        return shot;
    }
}

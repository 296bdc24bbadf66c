/*
 * Places a 20 by 20 crate on the battlefield that a shot breaks open, keeping the battlefield's
 * crate list in step with creation and removal.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Enemy extends MapObject {
    public boolean alive = true;

    public Enemy(final int x, final int y) {
        this();
        this.worldX = x;
        this.worldY = y;
        HG.scene.battlefield.crates.addElement(this);
    }

    private Enemy() {
        this.addCollider(new Bounds(0, 0, 20, 20));
    }

    // A shot breaks it open: the shooter is handed a pickup
    public final void onCollide(final MapObject other) {
        if (other instanceof Shot) {
            this.alive = false;
            GameScreen.pickupWinner = HG.scene.battlefield.savedFocus;
        }
    }

    public final void destroy() {
        super.destroy();
        HG.scene.battlefield.crates.removeElement(this);
    }

    public final boolean isActive() {
        return true;
    }

    public final int getRadius() {
        // The larger side of image 28's frame, times 100 for world units.
        return Math.max(MathUtil.frameWidth(28), MathUtil.frameHeight(28)) * 100;
    }

    public static Enemy read(final DataInputStream in) throws IOException {
        // The private constructor leaves the crate out of the crate list; load restores its
        // position.
        final Enemy enemy = new Enemy();
        enemy.load(in);
        return enemy;
    }
}

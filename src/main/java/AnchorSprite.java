/*
 * Draws one sprite frame as a ListMenu row. refresh sets the row height from that frame's height,
 * and paint picks an x anchor from flags before drawing at ListMenu.clipY.
 */
import javax.microedition.lcdui.Graphics;

public final class AnchorSprite extends MenuItem {
    private int imageId;
    private int frame;
    private byte flags;

    public AnchorSprite() {
    }

    public AnchorSprite(int imageId, int frame, int f) {
        this.imageId = imageId;
        this.frame = frame;
        this.flags = (byte) f;
    }

    public final void refresh() {
        this.height = MathUtil.frameHeight(this.imageId, this.frame);
    }

    public final void paint(Graphics g) {
        int x;
        // Bit 8 takes priority over bit 1: the right clip edge is used first, then the clip's
        // horizontal centre, and otherwise its left edge.
        if ((this.flags & 8) != 0) {
            x = this.menu.clipRight;
        } else if ((this.flags & 1) != 0) {
            x = this.menu.clipLeft + this.menu.clipWidth / 2;
        } else {
            x = this.menu.clipLeft;
        }

        MathUtil.drawSprite(g, x, ListMenu.clipY, this.imageId, this.frame, this.flags);
    }
}

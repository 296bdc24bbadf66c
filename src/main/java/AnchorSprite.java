import javax.microedition.lcdui.Graphics;

public final class AnchorSprite extends MenuItem {
    private int posX;
    private int posY;
    private byte flags;

    public AnchorSprite() {
    }

    public AnchorSprite(int x, int y, int f) {
        this.posX = x;
        this.posY = y;
        this.flags = (byte) f;
    }

    public final void refresh() {
        this.height = MathUtil.frameHeight(this.posX, this.posY);
    }

    public final void paint(Graphics g) {
        int x;
        if ((this.flags & 8) != 0) {
            x = this.menu.clipRight;
        } else if ((this.flags & 1) != 0) {
            x = this.menu.clipLeft + this.menu.clipWidth / 2;
        } else {
            x = this.menu.clipLeft;
        }

        MathUtil.drawSprite(g, x, ListMenu.clipY, this.posX, this.posY, this.flags);
    }
}

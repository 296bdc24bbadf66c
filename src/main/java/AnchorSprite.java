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

    public final void updateGridPosition() {
        this.gridPos = MathUtil.toGrid(this.posX, this.posY);
    }

    public final void paint(Graphics g) {
        int x;
        if ((this.flags & 8) != 0) {
            x = this.area.right;
        } else if ((this.flags & 1) != 0) {
            x = this.area.left + this.area.width / 2;
        } else {
            x = this.area.left;
        }

        MathUtil.drawSprite(g, x, ListMenu.clipY, this.posX, this.posY, this.flags);
    }
}

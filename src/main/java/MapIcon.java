/*
 * Map icons that join the battlefield's icons list when built and leave it on destroy. drawIcon
 * draws an icon only during the pass number that matches its kind. save and load add the icon's
 * own fields after the MapObject fields, in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapIcon extends MapObject {
    public int count;
    int iconType;
    public int radius;
    public int value;
    public int kind;
    
    /**
     * Creates a kind-1 icon whose radius value is 52 plus twice MathUtil.random(2), plus one more
     * when b is set. That value is passed as the sprite id when drawing, and it also picks
     * iconType through spriteParam.
     */
    public static MapIcon create(final int n, final int n2, final boolean b) {
        final MapIcon mapIcon = new MapIcon(n, n2, 1);
        mapIcon.radius = 52 + 2 * MathUtil.random(2);
        if (b) {
            ++mapIcon.radius;
        }
        mapIcon.iconType = MathUtil.random(MathUtil.spriteParam(mapIcon.radius, 3));
        return mapIcon;
    }
    
    /**
     * Registers with HG.scene.battlefield.icons, so a scene and battlefield must already exist.
     * The private constructor below skips this step.
     */
    MapIcon(final int n, final int n2, final int kind) {
        this.worldX = n;
        this.worldY = n2;
        this.count = 0;
        this.value = 0;
        this.kind = kind;
        HG.scene.battlefield.icons.addElement(this);
    }
    
    private MapIcon() {
    }
    
    @Override
    public final boolean fitsOnScreen(final int n, final int n2, final int n3) {
        // Kind 4 always counts as on screen, so its text is drawn even where the base check would
        // reject it.
        return this.kind == 4 || super.fitsOnScreen(n, n2, n3);
    }
    
    /**
     * n and n2 are the view offset in pixels, and n3 is the draw pass. Kinds 0 and 1 draw in pass
     * 1, kind 2 in pass 2, and kinds 3 and 4 in pass 3. Kind 4 draws count as text, passing radius
     * as one of the text arguments.
     */
    public final void drawIcon(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4 = this.worldX / 100 - n;
        final int n5 = this.worldY / 100 - n2;
        if (this.fitsOnScreen(n4, n5, this.radius)) {
            switch (this.kind) {
                case 0:
                case 1: {
                    if (n3 == 1) {
                        MathUtil.drawSprite(graphics, n4, n5, this.radius, MathUtil.frameAt(this.count, this.iconType));
                        return;
                    }
                    break;
                }
                case 2: {
                    if (n3 == 2) {
                        MathUtil.drawSprite(graphics, n4, n5, this.radius, MathUtil.frameAt(this.count, this.iconType));
                        return;
                    }
                    break;
                }
                case 3: {
                    if (n3 == 3) {
                        MathUtil.drawSprite(graphics, n4, n5, this.radius, MathUtil.frameAt(this.count, this.iconType));
                        return;
                    }
                    break;
                }
                case 4: {
                    if (n3 == 3) {
                        MathUtil.drawText(graphics, n4, n5, new StringBuffer().append("").append(this.count).toString(), 0, 65, 1, this.radius, MathUtil.getColor(28));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    @Override
    public final void destroy() {
        super.destroy();
        HG.scene.battlefield.icons.removeElement(this);
    }
    
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        dataOutputStream.writeInt(this.count);
        dataOutputStream.writeInt(this.iconType);
        dataOutputStream.writeInt(this.radius);
        dataOutputStream.writeInt(this.value);
        dataOutputStream.writeInt(this.kind);
    }
    
    @Override
    protected final void load(final DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        this.count = dataInputStream.readInt();
        this.iconType = dataInputStream.readInt();
        this.radius = dataInputStream.readInt();
        this.value = dataInputStream.readInt();
        this.kind = dataInputStream.readInt();
    }
    
    /**
     * Builds an icon through the private constructor, so unlike create it does not add itself to
     * the battlefield icons list.
     */
    public static MapIcon readIcon(final DataInputStream dataInputStream) throws IOException {
        final MapIcon mapIcon = new MapIcon();
        mapIcon.load(dataInputStream);
        return mapIcon;
    }
}

/*
 * Team is one side of the battle: its tanks, its pickups, its health and an on-screen health badge
 * that slides into view and out of it. deploy replaces the units with three tanks placed in a
 * mirrored layout. nearest and nextAfter pick tanks for selection, and chooseTargets picks the
 * opposing tank that is closest overall. slide sets where the badge should go, and
 * moveTowardTarget moves it there a little on each call, while draw paints it. After load,
 * linkTargets must run once both teams exist, so that the saved uids can be turned back into Tank
 * references on the opposing team.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Team {
    /**
     * Display value that updateHealth eases toward health, on the same 0..10000 scale.
     */
    public int shownHealth;
    public int health;
    public boolean isPlayer;
    public int side;
    /**
     * The badge starts off screen, above and to the left.
     */
    private int posX = -200;
    private int posY = -100;
    private int targetX;
    private int targetY;
    public Vector units = new Vector(5);
    public Vector pickups = new Vector(3);
    public Tank selected;
    /**
     * uid of the selected tank as read by load, or -1; linkTargets resolves it.
     */
    private int selectedId;

    public Team(boolean player) {
        isPlayer = player;
        side = isPlayer ? 1 : 0;
        health = 10000;
        shownHealth = 10000;
    }

    public final void deploy(int i, WorldMap worldmap) {
        // each removal takes the unit out of this team's list
        while (0 < units.size())
            ((Tank)units.elementAt(0)).remove();

        Tank tank = new Tank(this);
        units.addElement(tank);
        // Side 0 stands left of the middle and the other side mirrors it to the right; each
        // heading on the other side is 360 minus the side-0 heading.
        if(i == 0)
            tank.setPosition((worldmap.widthPx >> 1) - 200, (worldmap.widthPx >> 1) - 30);
        else
            tank.setPosition((worldmap.widthPx >> 1) + 200, (worldmap.widthPx >> 1) - 30);
        if(i == 0)
            tank.setHeading(45);
        else
            tank.setHeading(315);
        tank.state = 0;
        tank = new Tank(this);
        units.addElement(tank);
        if(i == 0)
            tank.setPosition((worldmap.widthPx >> 1) - 200, (worldmap.widthPx >> 1) + 90);
        else
            tank.setPosition((worldmap.widthPx >> 1) + 200, (worldmap.widthPx >> 1) + 90);
        if(i == 0)
            tank.setHeading(135);
        else
            tank.setHeading(225);
        tank.state = 0;
        tank = new Tank(this);
        units.addElement(tank);
        if(i == 0)
            tank.setPosition((worldmap.widthPx >> 1) - 180, (worldmap.widthPx >> 1) + 30);
        else
            tank.setPosition((worldmap.widthPx >> 1) + 180, (worldmap.widthPx >> 1) + 30);
        if(i == 0)
            tank.setHeading(90);
        else
            tank.setHeading(270);
        tank.state = 0;
    }

    /**
     * i and j are in world units, the same units as worldX and worldY. The result is null when the
     * team has no units. Because the scan runs from the end and uses a strict comparison, the tank
     * with the highest index wins a tie.
     */
    public final Tank nearest(int i, int j) {
        Tank tank = null;
        long l = 9223372036854775807L;
        int k = units.size();
        while (--k >= 0) {
            Tank candidate;
            long dist;
            if((dist = Math.abs(MathUtil.distance((long)((candidate = (Tank)units.elementAt(k)).worldX - i), (long)(candidate.worldY - j)))) < l) {
                l = dist;
                tank = candidate;
            }
        }

        return tank;
    }

    public final Tank nextAfter(Tank tank) {
        if(tank == null) {
            Camera camera = HG.scene.battlefield.camera;
            // The camera position is multiplied by 100 to match the world units.
            return nearest(camera.prevX * 100, camera.prevY * 100);
        }
        int next;
        // Wraps around to the first unit. A tank that is not in the list also gives index 0, and
        // an empty list makes elementAt throw.
        if((next = units.indexOf(tank) + 1) >= units.size())
            next = 0;
        return (Tank)units.elementAt(next);
    }

    /**
     * Codes 0, 1 and 3 subtract 22, 5000 and 500, with health never going below 0. Any other code
     * blends shownHealth as 9% old and 91% new: shownHealth 10000 with health 5000 gives 5450.
     */
    public final void updateHealth(int i) {
        switch (i) {
        case 0:
            health = Math.max(0, health - 22);
            break;

        case 1:
            health = Math.max(0, health - 5000);
            break;

        case 3:
            health = Math.max(0, health - 500);
            break;

        default:
            shownHealth = (shownHealth * 900 + health * 9100) / 10000;
            // Snaps small remainders to zero, because the blend would otherwise stay above zero
            // for a long time.
            if(shownHealth < 10)
                shownHealth = 0;
            break;
        }
    }

    public final void drawSelection(Graphics g) {
        WorldMap worldmap;
        // Draws only while this team is the active side, the battlefield is in mode 2 and the
        // focused tank belongs to this team.
        if(HG.scene.activeSide == this && (worldmap = HG.scene.battlefield).mode == 2 && worldmap.savedFocus != null && worldmap.savedFocus.squad == this) {
            Tank tank = worldmap.savedFocus;
            // Sprite 29 sits 35 px from the tank along the combined hull and turret heading; world
            // coordinates are divided by 100 and the camera offset is subtracted to get screen
            // pixels.
            int offset[] = MathUtil.rotate(0, -35, MathUtil.wrap(tank.baseHeading + tank.turretOffset, 360));
            MathUtil.drawSprite(g, (tank.worldX / 100 - HG.scene.battlefield.camera.offsetX) + offset[0], (tank.worldY / 100 - HG.scene.battlefield.camera.offsetY) + offset[1], 29, side);
        }
    }

    /**
     * Scores each opposing tank by the sum of its distances to all of this team's units and keeps
     * the lowest. The first tank wins a tie, and selected stays null if the opposing team has no
     * units.
     */
    public final void chooseTargets() {
        selected = null;
        Team team = (this == HG.scene.ownSide) ? HG.scene.enemySide : HG.scene.ownSide;
        int i = team.units.size();
        long l = 9223372036854775807L;
        int j = 0;
        while (j < i) {
            long sum = 0L;
            Tank tank = (Tank)team.units.elementAt(j);
            int k = units.size();
            while (--k >= 0) {
                long dist = tank.distanceTo((Tank)units.elementAt(k));
                sum += dist;
            }
            if(sum < l) {
                l = sum;
                selected = tank;
            }
            j++;
        }
        int index = units.size();
        while (--index >= 0) {
            Tank unit = (Tank)units.elementAt(index);
            // Only the unit at index 0 gets state 1; every other unit gets state 0.
            if(index > 0)
                unit.setState(0, null);
            else
                unit.setState(1, null);
        }
    }

    public final void slide(boolean hide) {
        int i = MathUtil.frameHeight(36);
        int j = MathUtil.frameWidth(36);
        if(hide) {
            // Hiding leaves through the nearer side edge: right if the badge is at or past
            // mid-screen, left otherwise, and always above the top.
            if(posX >= MathUtil.screenWidth >> 1) {
                targetX = MathUtil.screenWidth + j;
                targetY = -i;
            } else {
                targetX = -j;
                targetY = -i;
            }
        } else if(side == 0) {
            posX = -j;
            posY = -i;
            targetX = 2;
            targetY = 2;
        } else {
            posX = MathUtil.screenWidth + j;
            posY = -i;
            targetX = MathUtil.screenWidth - j - 2;
            targetY = 2;
        }
    }

    /**
     * Each call covers 20% of the remaining distance on each axis, but at least 1 px, so the badge
     * always arrives. For a gap of 100 the steps are 20, 16, 12 and so on. It returns true only on
     * the first call after both gaps are zero.
     */
    public final boolean moveTowardTarget() {
        int i = targetX - posX;
        int j = targetY - posY;
        if(i == 0 && j == 0) {
            posX = targetX;
            posY = targetY;
            return true;
        }
        int k = Math.max(1, Math.abs(i) * 20 / 100);
        if(targetX > posX)
            posX += k;
        else
        if(targetX < posX)
            posX -= k;
        int l = Math.max(1, Math.abs(j) * 20 / 100);
        if(targetY > posY)
            posY += l;
        else
        if(targetY < posY)
            posY -= l;
        return false;
    }

    private void drawPickups(Graphics g) {
        int i = 0;
        for (int j = 0; j < pickups.size(); j++) {
            int k = 1;
            if(this == HG.scene.ownSide)
                k = -1;
            // paint returns the width it used. The own side lays its pickups out to the left of
            // posX and the other side to the right.
            i += ((Pickup)pickups.elementAt(j)).paint(g, posX + i * k, posY);
        }

    }

    private void drawBar(Graphics g) {
        MathUtil.drawSprite(g, posX, posY, 36 + side);
        // The clip shows only the bottom shownHealth/10000 part of frame 38, so the bar empties
        // from the top: a height of 40 at 5000 shows 20 rows.
        int i = MathUtil.frameHeight(38) * shownHealth / 10000;
        g.setClip(0, (MathUtil.frameHeight(38) - i) + MathUtil.spriteParam(38, 6), MathUtil.screenWidth, i);
        MathUtil.drawSprite(g, posX, posY, 38 + side);
        MathUtil.resetClip(g);
    }

    public final void draw(Graphics g) {
        switch (side) {
        case 0:
            // Skips drawing while the badge is parked above the screen; any side other than 0 or 1
            // draws nothing.
            if(posY < 0 && posY == targetY)
                return;
            drawBar(g);
            drawPickups(g);
            break;

        case 1:
            if(posY < 0 && posY == targetY)
                return;
            drawBar(g);
            drawPickups(g);
            break;

        default:
            break;
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(shownHealth);
        out.writeInt(health);
        out.writeInt(side);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeInt(targetX);
        out.writeInt(targetY);
        out.writeBoolean(isPlayer);
        // The selected tank is stored by uid, with -1 meaning none.
        if(selected != null)
            out.writeInt(selected.uid);
        else
            out.writeInt(-1);
        int i = units.size();
        out.writeInt(i);
        for (int j = 0; j < i; j++)
            ((MapObject)units.elementAt(j)).save(out);

        i = pickups.size();
        out.writeInt(i);
        for (int k = 0; k < i; k++)
            ((Pickup)pickups.elementAt(k)).save(out);

    }

    /**
     * Reads fields in exactly the order save writes them. selected is not set here; linkTargets
     * resolves selectedId afterwards.
     */
    public final void load(DataInputStream in) throws IOException {
        shownHealth = in.readInt();
        health = in.readInt();
        side = in.readInt();
        posX = in.readInt();
        posY = in.readInt();
        targetX = in.readInt();
        targetY = in.readInt();
        isPlayer = in.readBoolean();
        selectedId = in.readInt();
        int i = in.readInt();
        units.removeAllElements();
        units.ensureCapacity(i);
        for (int j = 0; j < i; j++)
            units.addElement(Tank.read(in));

        i = in.readInt();
        pickups.removeAllElements();
        pickups.ensureCapacity(i);
        for (int k = 0; k < i; k++)
            pickups.addElement(Pickup.readFrom(in));

    }

    public final void linkTargets() {
        Team team = (HG.scene.enemySide == this) ? HG.scene.ownSide : HG.scene.enemySide;
        int i = units.size();
        while (--i >= 0) {
            Tank tank;
            // A unit whose uid matches no opposing tank keeps its current target.
            if((tank = (Tank)units.elementAt(i)).targetId >= 0) {
                int j = team.units.size();
                while (--j >= 0) {
                    Tank other = (Tank)team.units.elementAt(j);
                    if(tank.targetId == other.uid) {
                        tank.target = other;
                        break;
                    }
                }
            }
        }
        if(selectedId >= 0) {
            int k = team.units.size();
            // The scan does not stop at a match, so if uids repeat, the lowest index wins.
            while (--k >= 0) {
                Tank candidate;
                if((candidate = (Tank)team.units.elementAt(k)).uid == selectedId)
                    selected = candidate;
            }
        }
    }
}

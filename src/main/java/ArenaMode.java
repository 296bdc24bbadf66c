/*
 * Runs a level-by-level match of the player against the CPU on top of GameplayScreen, adding a
 * score, a kill count and a play-time total. update plays the CPU's turn, and setState either
 * starts the next level or records the result when the match ends. The current level (rounds,
 * counted from 1) picks the CPU's miss chance and aim spread from HG.levelTable.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One player against the CPU: ownSide is the CPU, enemySide the player. Each round is a level.
 */
public final class ArenaMode extends GameplayScreen {
    private int score;
    private int time;
    private int count;

    public final void update() {
        if (this.state == 4) {
            // Grows by 30 per update in state 4; records take time / 1000.
            this.time += 30;
            if (this.activeSide == this.ownSide) {
                boolean done = true;
                for (int i = this.ownSide.units.size(); --i >= 0; ) {
                    if (!((Tank) this.ownSide.units.elementAt(i)).think()) {
                        done = false;
                    }
                }
                // Once every CPU tank's think() returns true, the CPU side's health is set to 0.
                if (done) {
                    this.ownSide.health = 0;
                }
            }
        } else if (this.state == 3 && this.selected && this.activeSide == this.ownSide) {
            // Key 6 is fed in for the CPU, so its turn goes on without a key press.
            handleKey(6);
        }
        super.update();
    }

    protected final void setState(int newState) {
        if (newState == 6) {
            // With no CPU tank left and a level still ahead, state 2 starts the next level
            // instead; any other end records the result.
            if (this.ownSide.units.size() == 0 && this.rounds < HG.levelTable.length) {
                newState = 2;
            } else {
                HG.saveRecords(this.score, this.time / 1000, this.rounds, this.count, false);
            }
        }
        super.setState(newState);
        if (newState == 4 && this.activeSide == this.ownSide) {
            this.visible = false;
            this.ownSide.chooseTargets();
        }
    }

    public final void onTankDestroyed(Tank tank) {
        if (tank.squad == this.ownSide) {
            this.count++;
            // For example, three CPU tanks at level 1 give 300, and at level 2 each is worth 200.
            this.score += 100 * this.rounds;
        }
        super.onTankDestroyed(tank);
    }

    public final int getMissChance() {
        // rounds counts from 1, so level 1 reads row 0.
        return HG.levelTable[this.rounds - 1][1];
    }

    public final int getAimSpread() {
        return HG.levelTable[this.rounds - 1][2];
    }

    public final int screenId() {
        return 2;
    }

    public final void saveState(DataOutputStream dos) throws IOException {
        // The order here must match restoreState exactly.
        super.saveState(dos);
        dos.writeInt(this.score);
        dos.writeInt(this.time);
        dos.writeInt(this.count);
    }

    public final void restoreState(DataInputStream dis) throws IOException {
        super.restoreState(dis);
        this.score = dis.readInt();
        this.time = dis.readInt();
        this.count = dis.readInt();
    }
}

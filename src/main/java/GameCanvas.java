/*
 * A full-screen canvas that forwards painting and key presses and releases to HG, and pauses the
 * app while it is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        HG.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        HG.queueKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
        HG.queueKey(keyCode, false);
    }

    protected final void hideNotify() {
        HG.instance.pauseApp();
    }

    /**
     * The size is passed to HG before resume, so layout matches the current screen when the canvas
     * reappears.
     */
    protected final void showNotify() {
        HG.onResize(this.getWidth(), this.getHeight());
        HG.resume();
    }

    protected final void sizeChanged(int w, int h) {
        HG.onResize(w, h);
    }
}

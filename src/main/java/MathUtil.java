import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Resources (strings, colours, images, sounds, saved data), drawing and maths shared by the game.
 */
public final class MathUtil {
    public static int screenWidth;
    public static int screenHeight;

    /** Direction index chosen by the last frameForAngle call. */
    public static int angleIndex;

    /** 11 ints per sound: state (0 playing, 1 stopped), flags (-1 none), format, ..., [9] keep a player. */
    public static int[] soundData;
    public static int soundCount;

    public static final int COLOR_DISABLE_TEXT = 0x808080;
    public static int systemFont = -1;

    private static final int IMAGES = 64;
    private static final int SOUNDS = 18;

    /** Per image: frame width, frame height, columns, rows, anchor, and two free parameters. */
    private static int[][] imageParams = new int[IMAGES][];
    private static Image[] images = new Image[IMAGES];
    private static boolean[] needed = new boolean[IMAGES];

    private static Hashtable strings = new Hashtable();
    private static Hashtable colors = new Hashtable();
    private static int nextTextId = 0;

    private static final int[][] FONTS = {
        { Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL },
        { Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL },
        { Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM },
        { Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM },
        { Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL } };

    private static AudioManager audio;
    private static int currentMusic = -1;

    private static int outSlot = -1;
    private static ByteArrayOutputStream outBuffer;

    private static final Random random = new Random();

    /** 255 * sin(a) for a = 0..359 degrees. */
    private static final int[] SINE = new int[360];

    static {
        for (int a = 0; a < 360; a++) {
            // Rounded to the nearest integer: SINE[90] is 255 and SINE[30] is 128 (127.5 rounded
            // up).
            SINE[a] = (int) Math.floor(255 * Math.sin(Math.toRadians(a)) + 0.5);
        }
    }

    /**
     * Reads one of the data files, lines "id=value": /gt strings ("\n" stands for a new line),
     * /c colours (RRGGBB), /f images (columns,rows,anchor[,param5,param6]). Lines starting with # are skipped.
     */
    public static void loadData(String path) {
        // A file that cannot be read gives an empty text, so nothing is loaded.
        String text = readText(path);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // Files with CR LF line ends are read like LF ones.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            // Lines with no '=' or with nothing before it are skipped.
            if (line.startsWith("#") || eq < 1) {
                continue;
            }
            // An id that is not a number throws and stops the rest of the file.
            int id = Integer.parseInt(line.substring(0, eq).trim());
            String value = line.substring(eq + 1);
            // The second character of the path picks the table, so "/gt" fills the strings.
            switch (path.charAt(1)) {
                case 'g':
                    strings.put(new Integer(id), replace(value, "\\n", "\n"));
                    // Keeps registerText ids above every loaded id, so added texts never overwrite
                    // loaded ones.
                    nextTextId = Math.max(nextTextId, id + 1);
                    break;
                case 'c':
                    colors.put(new Integer(id), new Integer(Integer.parseInt(value.trim(), 16)));
                    break;
                case 'f':
                    int[] params = new int[7];
                    // Slots 0 and 1, the frame size, are filled when the image loads. At most five
                    // values are read and any extras are ignored: "3,1,20" gives {0,0,3,1,20,0,0}.
                    int index = 2;
                    int from = 0;
                    while (from <= value.length() && index < params.length) {
                        int comma = value.indexOf(',', from);
                        if (comma < 0) {
                            comma = value.length();
                        }
                        params[index++] = Integer.parseInt(value.substring(from, comma).trim());
                        from = comma + 1;
                    }
                    // Image ids must lie in 0..63; a larger one throws.
                    imageParams[id] = params;
                    break;
            }
        }
    }

    private static String readText(String path) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(openResource(path), "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            reader.close();
        } catch (Throwable t) {
        }
        return sb.toString();
    }

    private static String replace(String s, String what, String with) {
        int i;
        // The search restarts from the front, so with must not contain what or the loop never
        // ends.
        while ((i = s.indexOf(what)) >= 0) {
            s = s.substring(0, i) + with + s.substring(i + what.length());
        }
        return s;
    }

    public static InputStream openResource(String path) {
        return MathUtil.class.getResourceAsStream(path);
    }

    /** Marks an image as needed: the next loading pass loads it. */
    public static void loadImage(int id, boolean on) {
        needed[id] = on;
    }

    /** Loads the images marked as needed; with progress, the loading bar follows. */
    public static void setLoading(boolean progress) {
        // Counted first so that the bar can show a share of the whole pass.
        int total = 0;
        for (int id = 0; id < IMAGES; id++) {
            if (needed[id] && images[id] == null) {
                total++;
            }
        }
        int done = 0;
        for (int id = 0; id < IMAGES; id++) {
            if (needed[id] && images[id] == null) {
                getImage(id);
                done++;
                if (progress) {
                    // Dividing by total + 1 keeps the bar below 100 during the pass: with 4 images
                    // it shows 20, 40, 60, 80.
                    HG.setLoadProgress(done * 100 / (total + 1));
                }
            }
        }
    }

    /** Ends a loading pass: creates the players of the sounds asked for, closes the others. */
    public static void finishLoad() {
        if (audio != null) {
            audio.refresh();
        }
    }

    public static int totalCount() {
        return IMAGES;
    }

    public static boolean isDone(int id) {
        return !needed[id] || images[id] != null;
    }

    private static Image getImage(int id) {
        int[] params = imageParams[id];
        // Without parameters there is never an image. A failed load leaves null, so the load is
        // tried again on the next call.
        if (images[id] == null && params != null) {
            try {
                Image image = Image.createImage("/i" + id + ".png");
                // Frame size is image size over columns and rows: a 96x32 image of 3 columns and 1
                // row has 32x32 frames. Zero columns throws, which is caught, and the image stays
                // unloaded.
                params[0] = image.getWidth() / params[2];
                params[1] = image.getHeight() / params[3];
                images[id] = image;
            } catch (Throwable t) {
            }
        }
        return images[id];
    }

    /** Width of one frame of the image. */
    public static int frameWidth(int id) {
        return spriteParam(id, 0);
    }

    public static int frameWidth(int id, int frame) {
        return frameWidth(id);
    }

    /** Height of one frame of the image. */
    public static int frameHeight(int id) {
        return spriteParam(id, 1);
    }

    public static int frameHeight(int id, int frame) {
        return frameHeight(id);
    }

    /** Image parameter k: 0 frame width, 1 frame height, 2 columns, 3 rows, 4 anchor, 5 and 6 free. */
    public static int spriteParam(int id, int k) {
        // The frame size is known only after the image loads, so asking for it loads the image
        // even when it is not marked needed.
        if (k < 2) {
            getImage(id);
        }
        int[] params = imageParams[id];
        return params == null ? 0 : params[k];
    }

    /** Frame code of a column and row of an image. */
    public static int frameAt(int column, int row) {
        // The column takes the low 4 bits, so an image can have at most 16 columns; column 2, row
        // 3 gives 50.
        return (row << 4) | column;
    }

    public static int frameColumn(int frame) {
        return frame & 15;
    }

    public static int frameRow(int frame) {
        return (frame >> 4) & 255;
    }

    public static void drawSprite(Graphics g, int x, int y, int id) {
        drawSprite(g, x, y, id, 0);
    }

    public static void drawSprite(Graphics g, int x, int y, int id, int frame) {
        drawSprite(g, x, y, id, frame, spriteParam(id, 4));
    }

    public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        Image image = getImage(id);
        if (image == null) {
            return;
        }
        int[] params = imageParams[id];
        int column = frameColumn(frame);
        int row = frameRow(frame);
        // A frame outside the grid draws nothing.
        if (column >= params[2] || row >= params[3]) {
            return;
        }
        // MIDP wants one horizontal and one vertical anchor bit, so a missing one becomes LEFT or
        // TOP: HCENTER alone draws as HCENTER|TOP.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.drawRegion(image, column * params[0], row * params[1], params[0], params[1], 0, x, y, anchor);
    }

    /** Frame of the direction of an image nearest to a heading; the frames turn counter-clockwise from up. */
    public static int frameForAngle(int degrees, int id) {
        int columns = spriteParam(id, 2);
        int count = columns * spriteParam(id, 3);
        if (count <= 0) {
            angleIndex = 0;
            return 0;
        }
        // 360 - degrees turns the frames counter-clockwise, +180 rounds to the nearest, and %
        // count maps a full turn back to 0. With 16 frames, 90 degrees gives (270*16+180)/360 =
        // 12.
        angleIndex = ((360 - wrap(degrees, 360)) * count + 180) / 360 % count;
        return frameAt(angleIndex % columns, angleIndex / columns);
    }

    /** The heading, one of 16 directions, that the hull frame for a heading shows. */
    public static int snapAngle(int degrees) {
        // Rounds to the nearest of 16 steps, then times 22.5 rounded down: 100 gives step 4, which
        // is 90; step 5 gives 112.
        return (wrap(degrees, 360) * 16 + 180) / 360 % 16 * 45 / 2;
    }

    public static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void fillArea(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRegionC(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static String getString(int id) {
        String s = (String) strings.get(new Integer(id));
        // A missing id gives an empty text, never null.
        return s == null ? "" : s;
    }

    /** Adds a text to the string table and returns its id. */
    public static int registerText(String s, boolean flag) {
        // Ids go on from the highest loaded one.
        strings.put(new Integer(nextTextId), s);
        return nextTextId++;
    }

    public static int getColor(int id) {
        Integer color = (Integer) colors.get(new Integer(id));
        // A missing colour is 0.
        return color == null ? 0 : color.intValue();
    }

    /** Font 0 to 4, or -1 for the default font. */
    public static Font getFont(int id) {
        if (id < 0 || id >= FONTS.length) {
            return Font.getDefaultFont();
        }
        return Font.getFont(FONTS[id][0], FONTS[id][1], FONTS[id][2]);
    }

    public static int fontHeight(int id) {
        return getFont(id).getHeight();
    }

    public static int stringWidth(String s, Font font) {
        return font.stringWidth(s);
    }

    /**
     * Breaks a text into lines no wider than maxWidth: at each new line, else at the last space that fits,
     * else after as many characters as fit (at least one).
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String paragraph = text.substring(start, end);
            start = end + 1;
            int n = paragraph.length();
            int pos = 0;
            // An empty paragraph, as from "\n\n", keeps a blank line. A final "\n" adds none.
            if (n == 0) {
                lines.addElement("");
            }
            while (pos < n) {
                int fit = pos;
                int space = -1;
                // The run grows one character at a time while it fits. A space just after the run
                // is remembered as a break point and is left out of the line.
                while (fit < n && font.substringWidth(paragraph, pos, fit + 1 - pos) <= maxWidth) {
                    fit++;
                    if (fit < n && paragraph.charAt(fit) == ' ') {
                        space = fit;
                    }
                }
                if (fit < n) {
                    // A break at a space wins. Otherwise the line is cut at the width, with at
                    // least one character, so a character wider than maxWidth still moves on. With
                    // room for 4 characters, "ab cd" becomes "ab" and "cd".
                    fit = space > pos ? space : Math.max(fit, pos + 1);
                }
                lines.addElement(paragraph.substring(pos, fit));
                pos = fit;
                // Spaces at the break do not start the next line.
                while (pos < n && paragraph.charAt(pos) == ' ') {
                    pos++;
                }
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws a text with a font id and an anchor; style 0 plain, 1 outlined in color2, 2 shadowed in color2.
     */
    public static void drawText(Graphics g, int x, int y, String s, int fontId, int anchor, int style, int color, int color2) {
        if (s == null) {
            return;
        }
        Font font = getFont(fontId);
        g.setFont(font);
        // MIDP drawString rejects VCENTER, so it becomes TOP moved up by half the font height:
        // with a 16 px font, y 100 becomes 92.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        // The outline or shadow is drawn first, so that the text in color lies on top of it.
        g.setColor(color2);
        if (style == 1) {
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        } else if (style == 2) {
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int fontId, int color) {
        drawText(g, x, y, s, fontId, anchor, 0, color, color);
    }

    /**
     * Places a text in a box: centred when it fits, else from the left edge; returns
     * {x, y, w, h, textX, textY, anchor, style, color, color2}, reusing the cache array.
     */
    public static int[] layoutText(int[] cache, String s, int fontId, int x, int y, int w, int h, int style, int color, int color2) {
        int[] layout = cache != null ? cache : new int[10];
        // Strictly narrower than the box counts as fitting, and null counts as fitting. A longer
        // text starts at the left edge and is cut by the clip in drawLayoutText.
        boolean fits = s == null || getFont(fontId).stringWidth(s) < w;
        layout[0] = x;
        layout[1] = y;
        layout[2] = w;
        layout[3] = h;
        layout[4] = fits ? x + w / 2 : x;
        layout[5] = y + h / 2;
        layout[6] = fits ? Graphics.HCENTER | Graphics.VCENTER : Graphics.LEFT | Graphics.VCENTER;
        layout[7] = style;
        layout[8] = color;
        layout[9] = color2;
        return layout;
    }

    public static void drawLayoutText(Graphics g, int[] layout, String s, int fontId) {
        // clipRect only narrows the current clip, which is not restored here; resetClip opens it
        // again.
        g.clipRect(layout[0], layout[1], layout[2], layout[3]);
        drawText(g, layout[4], layout[5], s, fontId, layout[6], layout[7], layout[8], layout[9]);
    }

    /** Right component of a heading (0 up, 90 right), scaled by 255. */
    public static int cos(int degrees) {
        // Heading 0 is up, so the right component is the sine table itself: cos(90) is 255 and
        // cos(0) is 0.
        return SINE[wrap(degrees, 360)];
    }

    /** Up component of a heading (0 up, 90 right), scaled by 255. */
    public static int sin(int degrees) {
        return SINE[wrap(90 - degrees, 360)];
    }

    /** Turns a point clockwise on the screen by a number of degrees. */
    public static int[] rotate(int x, int y, int degrees) {
        // c is the up component and s the right one. The longs keep x * c from overflowing int for
        // coordinates above about 8.4 million. rotate(100, 0, 90) gives (0, 100), right turned to
        // down with y pointing down.
        long c = sin(degrees);
        long s = cos(degrees);
        return new int[] { (int) ((x * c - y * s) / 255), (int) ((x * s + y * c) / 255) };
    }

    /** Clockwise angle in [0,360) from the vector (ax,ay) to the vector (bx,by). */
    public static int angleTo(int ax, int ay, int bx, int by) {
        // atan2(x, -y) measures from up, clockwise with y pointing down: from (0,-1) to (1,0) is
        // 90.
        double a = Math.toDegrees(Math.atan2(bx, -by) - Math.atan2(ax, -ay));
        return wrap((int) Math.floor(a + 0.5), 360);
    }

    public static int wrap(int value, int modulus) {
        // Java's % keeps the sign of value, so the modulus is added again: wrap(-30, 360) is 330.
        // The modulus must be positive.
        return ((value % modulus) + modulus) % modulus;
    }

    public static int clamp(int value, int min, int max) {
        // When min exceeds max, min is returned.
        return Math.max(min, Math.min(value, max));
    }

    public static long distance(long dx, long dy) {
        // The result is rounded down; dx * dx overflows beyond about 3 billion.
        return (long) Math.sqrt((double) (dx * dx + dy * dy));
    }

    public static long distanceSquared(long dx, long dy) {
        return dx * dx + dy * dy;
    }

    /** A random number in [0,n), 0 when n is not positive. */
    public static int random(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    /** A random number in [min,max]. */
    public static int randomBetween(int min, int max) {
        // When max is below min, min is returned.
        return min + random(max - min + 1);
    }

    /** Builds the sound table (sound i is /a&lt;i&gt;.wav; a missing file has no sound) and the audio manager. */
    public static void initAudio() {
        soundData = new int[SOUNDS * 11];
        for (int i = 0; i < SOUNDS; i++) {
            InputStream in = getSoundStream(i);
            // Every sound starts stopped. A missing file gets flags -1, and the close on it throws
            // and is caught.
            soundData[i * 11] = 1;
            soundData[i * 11 + 1] = in == null ? -1 : 0;
            soundData[i * 11 + 2] = 6;
            try {
                in.close();
            } catch (Throwable t) {
            }
        }
        audio = new AudioManager();
        soundCount = SOUNDS;
    }

    public static InputStream getSoundStream(int id) {
        return openResource("/a" + id + ".wav");
    }

    /** Asks for the player of a sound to be made by the end of the loading pass. */
    public static void preload(int id) {
        soundData[id * 11 + 9] = 1;
    }

    private static void start(int id) {
        // A sound with no player asks for one and refreshes first, so the player exists before
        // play.
        if (soundData[id * 11 + 9] == 0) {
            soundData[id * 11 + 9] = 1;
            audio.refresh();
        }
        AudioManager.play(id);
    }

    /** Makes a track the current music and plays it, if the settings allow music. */
    public static void setMusic(int id) {
        if (id != currentMusic) {
            // The track is stopped only when it changes, so asking for the current track again
            // does not cut it.
            stopMusic();
        }
        currentMusic = id;
        // Music needs setting 1 or 3. A state of 0 means it is already playing, so it is not
        // started twice.
        if (id >= 0 && (HG.getSetting(1) != 0 || HG.getSetting(3) != 0) && soundData[id * 11] != 0) {
            start(id);
        }
    }

    /** Stops the current music; it stays current. */
    public static void stopMusic() {
        if (currentMusic >= 0) {
            audio.release(currentMusic);
        }
    }

    public static int getCurrentMusic() {
        return currentMusic;
    }

    /** Plays a sound effect, if the settings allow sound. */
    public static void playSound(int id) {
        // Effects need setting 1 only.
        if (HG.getSetting(1) != 0) {
            start(id);
        }
    }

    /** Whether a sound is playing. */
    public static boolean isSoundPlaying(int id) {
        return soundData[id * 11] == 0;
    }

    public static void stopSound(int id) {
        audio.release(id);
    }

    /** Stops every sound but the music. */
    public static void reset() {
        for (int i = 0; i < soundCount; i++) {
            if (i != currentMusic) {
                audio.release(i);
            }
        }
    }

    /** Menu music: on starts a track, off stops all sound. */
    public static void setMenuMusic(int id, boolean on) {
        if (on) {
            setMusic(id);
        } else {
            stopMusic();
            reset();
            // Cleared only after reset, because reset skips the current music, which stopMusic has
            // just released.
            currentMusic = -1;
        }
    }

    /** Whether a track is the current music and playing. */
    public static boolean isMusicPlaying(int id) {
        return currentMusic == id && isSoundPlaying(id);
    }

    /** A sound has ended: its player is made again so that it can start again, and the music loops. */
    public static void onSoundEnd(int id) {
        // Marked stopped. The first refresh without keep closes the player and the second makes it
        // again, so the sound can start anew; the current music then restarts and loops.
        soundData[id * 11] = 1;
        soundData[id * 11 + 9] = 0;
        audio.refresh();
        soundData[id * 11 + 9] = 1;
        audio.refresh();
        if (id == currentMusic) {
            setMusic(id);
        }
    }

    /** Whether a record slot (0 settings, 1 records, 2 and 3 saved games) holds data. */
    public static boolean hasRecord(int slot) {
        return readSlot(slot) != null;
    }

    /** The data of a slot; empty if there is none. */
    public static DataInputStream openInput(int slot) {
        byte[] data = readSlot(slot);
        // A missing slot reads as an empty stream, so reading from it throws EOFException.
        return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    /** Starts writing a slot; flush() stores what was written. */
    public static DataOutputStream openOutput(int slot) {
        outSlot = slot;
        outBuffer = new ByteArrayOutputStream();
        return new DataOutputStream(outBuffer);
    }

    public static void flush() {
        if (outBuffer == null) {
            return;
        }
        byte[] data = outBuffer.toByteArray();
        // Cleared before the store is opened, so a second flush writes nothing.
        outBuffer = null;
        RecordStore store = null;
        try {
            // Each slot is its own record store holding one record, id 1. The first write adds it
            // and later writes overwrite it; a failure is dropped.
            store = RecordStore.openRecordStore("hg" + outSlot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable t) {
        }
        close(store);
    }

    public static void deleteRecord(int slot) {
        try {
            RecordStore.deleteRecordStore("hg" + slot);
        } catch (Throwable t) {
        }
    }

    private static byte[] readSlot(int slot) {
        RecordStore store = null;
        byte[] data = null;
        try {
            // Not created when missing: the open throws, which is caught, and the slot reads as
            // null.
            store = RecordStore.openRecordStore("hg" + slot, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
        } catch (Throwable t) {
        }
        close(store);
        return data;
    }

    private static void close(RecordStore store) {
        try {
            // A store that failed to open is null; the throw from that is caught.
            store.closeRecordStore();
        } catch (Throwable t) {
        }
    }

    /** A JAD or manifest attribute, or null. */
    public static String getAppProperty(String key) {
        return key == null || HG.instance == null ? null : HG.instance.getAppProperty(key);
    }

    public static void openUrl(String url) {
        try {
            HG.instance.platformRequest(url);
        } catch (Throwable t) {
        }
    }
}

/*
 * Holds the model for a more-games screen. loadConfig reads the bundled /mi resource as UTF-8
 * key=value lines into properties, and getProperty looks keys up with application properties
 * taking precedence. layout and setMessage compute the text geometry and wrap text into lines,
 * while getGameLink resolves a link through an indirection key for openGame. properties must hold
 * a Hashtable before loadConfig, getProperty or layout runs, since parseConfig and getProperty
 * call it directly.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesData {
    public int selectedIndex;
    public String currentText;
    public int highlightIndex = -1;
    public int operatorIndex = 0;
    public Hashtable properties = null;
    public Image softkeyIcons = null;
    public Image gameIcon = null;
    public int itemX = 0;
    public int rowHeight = 0;
    public int textWidth = 0;
    public int textY = 0;
    public int scrollPos = 0;
    public int scrollDuration = 0;
    public String[] lines = null;
    public int iconWidth = 0;
    public int iconSize = 0;
    public int gameIndex = 1;
    public boolean textMode = false;
    public boolean browserSupported = true;
    public boolean hasError = false;
    public boolean hasPending = false;
    public int[] colors = new int[6];
    public String urlKey;
    public String linkPrefix;

    public final void openGame(int index) {
        String url = this.getGameLink(index);
        // Null or empty links are ignored.
        if (url != null && !url.equals("")) {
            MathUtil.openUrl(url);
        }
    }

    public final void layout() {
        if (this.softkeyIcons == null) {
            try {
                this.softkeyIcons = Image.createImage("/mg/softkeyicons.png");
                // The softkey sheet is split into six equal columns, so a sheet 120 pixels wide
                // gives iconWidth 20. A load failure clears all three values.
                this.iconWidth = this.softkeyIcons.getWidth() / 6;
                this.iconSize = this.softkeyIcons.getHeight();
            } catch (Exception e) {
                this.softkeyIcons = null;
                this.iconSize = 0;
                this.iconWidth = 0;
            }
        }

        if (this.softkeyIcons == null) {
            // Without icons, both icon dimensions fall back to the height of font 4.
            this.iconSize = MathUtil.fontHeight(4);
            this.iconWidth = this.iconSize;
        }

        this.itemX = this.iconWidth;
        // Text is inset by itemX on both sides: a 240-pixel screen with itemX 20 leaves textWidth
        // 200.
        this.textWidth = MathUtil.screenWidth - 2 * this.itemX;
        this.rowHeight = 5;
        this.textY = MathUtil.screenHeight - (this.rowHeight + this.iconSize);

        String text = "";
        String gameName = getProperty("moregames.game." + this.gameIndex + ".name");

        // The text source is chosen in order: the jarsize1 text when operatorIndex is 0, then the
        // current game's description with its icon, then the operator entry when gameIndex equals
        // operatorIndex.
        if (this.operatorIndex == 0 && getProperty("moregames.text.jarsize1") != null) {
            text = getProperty("moregames.text.jarsize1");
        } else if (gameName != null) {
            // Descriptions are read from properties directly, so application properties do not
            // override them here.
            text = (String) this.properties.get("moregames.game." + this.gameIndex + ".desc");

            try {
                this.gameIcon = Image.createImage("/mg/game" + this.gameIndex + ".png");
                // The row height is the game icon's height plus 10 pixels. If the icon fails to
                // load, rowHeight stays 5.
                this.rowHeight = this.gameIcon.getHeight() + 10;
            } catch (Exception e) {
                this.gameIcon = null;
            }
        } else if (getProperty("moregames.operator.name") != null && this.gameIndex == this.operatorIndex) {
            if (this.browserSupported) {
                text = (String) this.properties.get("moregames.operator.desc");
            } else {
                text = (String) this.properties.get("moregames.text.nobrowser");
            }

            try {
                this.gameIcon = Image.createImage("/mg/operator.png");
                this.rowHeight = 5;
            } catch (Exception e) {
                this.gameIcon = null;
            }
        }

        // textY is recomputed because rowHeight may have changed. The icon height is subtracted
        // only when the softkey sheet failed to load.
        this.textY = MathUtil.screenHeight - (this.rowHeight + (this.softkeyIcons != null ? 0 : this.iconSize));

        // When no text was found, the previous lines are kept.
        if (text != null) {
            this.lines = MathUtil.wrapText(text, MathUtil.getFont(4), this.textWidth);
        }

        this.scrollPos = 0;
        this.scrollDuration = 800;
    }

    public final boolean loadConfig() {
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/mi"));
            // Returns false when opening throws or nothing is available. Errors during decoding or
            // parsing are swallowed, and the method still returns true.
            if (in.available() <= 0) {
                in.close();
                return false;
            }

            try {
                in.available();
                StringBuffer result = new StringBuffer();

                int ch;
                while ((ch = readUtf8Char(in)) != -1) {
                    result = result.append((char) ch);
                }

                this.parseConfig(result.toString());
            } catch (Exception e) {
            }

            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Parses "key=value" lines terminated by CR LF into the properties table
    private void parseConfig(String text) {
        if (text == null) {
            return;
        }

        StringBuffer key = new StringBuffer();
        StringBuffer value = new StringBuffer();
        int lineStart = 0;

        int separator;
        int lineEnd;
        // Each line ends at CR (13), and the next line starts two characters later, skipping the
        // CR and the character after it. For example, "a=1\r\nb=2\r\n" stores a as 1 and b as 2;
        // text after the last CR is ignored.
        while ((lineEnd = text.indexOf(13, lineStart)) != -1) {
            // Parsing stops when no '=' remains anywhere after lineStart. A line whose '=' appears
            // only past its CR is skipped.
            if ((separator = text.indexOf('=', lineStart)) == -1) {
                return;
            }

            if (separator < lineEnd) {
                // The key ends before '=', and separator++ moves the value start past it. A
                // duplicate key keeps its last value.
                key = key.append(text.substring(lineStart, separator++));
                value = value.append(text.substring(separator, lineEnd));
                this.properties.put(key.toString(), value.toString());
            }
            key = new StringBuffer();
            value = new StringBuffer();
            lineStart = lineEnd + 2;
        }
    }

    public final String getProperty(String key) {
        if (key == null || key.equals("")) {
            return null;
        }

        // Application properties take precedence over the config file.
        String overridden = MathUtil.getAppProperty(key);
        if (overridden != null) {
            return overridden;
        }

        return (String) this.properties.get(key);
    }

    // Decodes one UTF-8 character from the stream; returns -1 at end of stream
    private static int readUtf8Char(InputStream in) {
        int result = -1;
        boolean done = false;

        try {
            int accumulated = 0;
            int codepoint = 0;
            int value = 0;

            while (done == false && (value = in.read()) != -1) {
                // Each continuation byte (10xxxxxx) fills 6 bits, starting from the high end. For
                // example, C3 A9 gives (3 << 6) | 41 = 233.
                if (codepoint > 0 && (value & 192) == 128) {
                    --codepoint;
                    accumulated |= (value & 63) << codepoint * 6;
                    if (codepoint == 0) {
                        result = accumulated;
                        done = true;
                    }

                } else {
                    // A lead byte, or a continuation byte with nothing pending, restarts decoding.
                    // A 0xxxxxxx byte returns at once, while the 110, 1110 and 11110 prefixes
                    // expect 1, 2 or 3 more bytes; any other byte is skipped.
                    accumulated = 0;
                    codepoint = 0;
                    if ((value & 128) == 0) {
                        result = value;
                        done = true;
                    } else if ((value & 224) == 192) {
                        codepoint = 1;
                        accumulated = (value & 31) << 6;
                    } else if ((value & 240) == 224) {
                        codepoint = 2;
                        accumulated = (value & 15) << 12;
                    } else if ((value & 248) == 240) {
                        codepoint = 3;
                        accumulated = (value & 7) << 18;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Reaching the end of the stream, or a read error, before a full character leaves -1.
        return result;
    }

    public final String getGameLink(int index) {
        // The game's jad.key property names a second property that holds the URL. If the first key
        // is missing, getProperty(null) returns null.
        String key = this.getProperty("moregames.game." + index + ".link.jad.key");
        String url = getProperty(key);

        // For the operator index, the operator keys replace the game result, falling back to
        // moregames.operator.link.
        if (index == this.operatorIndex && this.getProperty("moregames.operator.name") != null) {
            key = this.getProperty("moregames.operator.link.jad.key");
            url = getProperty(key);
            if (url == null) {
                url = this.getProperty("moregames.operator.link");
            }
        } else if (url == null) {
            url = this.getProperty("moregames.game." + index + ".link");
        }

        return url;
    }

    public static boolean isHttpUrl(String url) {
        return url == null ? false : url.startsWith("http://");
    }

    public final void setMessage(String text) {
        // Message mode drops the icon column and row, so text spans the full screen width.
        this.itemX = 0;
        this.rowHeight = 0;
        this.textWidth = MathUtil.screenWidth;
        this.textY = MathUtil.screenHeight;
        this.textMode = true;
        this.lines = MathUtil.wrapText(text, MathUtil.getFont(4), this.textWidth);
        this.scrollPos = 0;
        this.scrollDuration = 800;
    }
}

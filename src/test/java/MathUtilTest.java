/*
 * Checks MathUtil's fixed-point headings, rotation, text wrapping and direction frames. Before any
 * test, a Device proxy answers only getFontManager, and every other call returns null. That font
 * manager measures 6 px a character, 10 px in height with baseline 8. MathUtil then loads its data
 * from "/f". The wrap tests pick widths in multiples of 6 so that characters per line are easy to
 * count.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

class MathUtilTest {

    /** Fonts measure 6 px per character: a device that only has a font manager. */
    @BeforeAll
    static void sixPixelFont() {
        // Each font call is answered by method name: stringWidth takes the string from argument 1
        // and charsWidth takes the count from argument 3.
        FontManager fonts = (FontManager) Proxy.newProxyInstance(MathUtilTest.class.getClassLoader(),
                new Class<?>[] { FontManager.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "stringWidth": return 6 * ((String) args[1]).length();
                        case "charsWidth": return 6 * (Integer) args[3];
                        case "charWidth": return 6;
                        case "getHeight": return 10;
                        case "getBaselinePosition": return 8;
                        default: return null;
                    }
                });
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(MathUtilTest.class.getClassLoader(),
                new Class<?>[] { Device.class },
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
        MathUtil.loadData("/f");
    }

    @Nested
    class Headings {
        @Test
        void zeroIsUpAndNinetyIsRightAsMapObjectMoveUsesThem() {
            // MapObject.move: worldX += v * cos(h) / 255; worldY -= v * sin(h) / 255
            int[][] expected = { { 0, 0, -100 }, { 90, 100, 0 }, { 180, 0, 100 }, { 270, -100, 0 } };
            for (int[] e : expected) {
                // Values are scaled by 255: at heading 0, sin is 255 and cos is 0, so a step of
                // 100 moves 0 in x and -100 in y, up the screen.
                assertEquals(e[1], 100 * MathUtil.cos(e[0]) / 255, "x step at " + e[0]);
                assertEquals(e[2], -100 * MathUtil.sin(e[0]) / 255, "y step at " + e[0]);
            }
            // 720 degrees less gives the same value, so angles wrap every 360.
            assertEquals(MathUtil.cos(90), MathUtil.cos(90 - 720));
        }

        @Test
        void rotateTurnsClockwiseAndAngleToReadsTheHeadingBack() {
            // Screen y grows downward, so the point 35 above turns to 35 right at 90, a clockwise
            // turn.
            assertArrayEquals(new int[] { 0, -35 }, MathUtil.rotate(0, -35, 0));
            assertArrayEquals(new int[] { 35, 0 }, MathUtil.rotate(0, -35, 90));
            assertArrayEquals(new int[] { -35, 0 }, MathUtil.rotate(0, -35, 270));
            // Headings from -180 to 537 in steps of 7 include negative values and values past 360,
            // which angleTo must return wrapped.
            for (int h = -180; h < 540; h += 7) {
                int[] ahead = MathUtil.rotate(0, -5000, h);
                assertEquals(MathUtil.wrap(h, 360), MathUtil.angleTo(0, -5000, ahead[0], ahead[1]), "heading " + h);
            }
            // A zero-length offset gives heading 0.
            assertEquals(0, MathUtil.angleTo(0, -5000, 0, 0));
        }
    }

    @Nested
    class WrapText {
        private final Font font = Font.getDefaultFont();

        @Test
        void keepsNewLinesAndEmptyLines() {
            // Width 100 fits 16 characters; the trailing double newline yields one empty line, not
            // two.
            assertArrayEquals(new String[] { "Game paused", "", "Press 0", "" },
                    MathUtil.wrapText("Game paused\n\nPress 0\n\n", font, 100));
        }

        @Test
        void breaksAtTheLastSpaceThatFitsAndCutsAWordTooLong() {
            // Width 60 fits 10 characters; "one two three" has 13, so it breaks at the last space
            // that fits. Width 24 fits 4, so the 10-letter word is cut into 4, 4 and 2. A negative
            // width still puts one character on each line.
            assertArrayEquals(new String[] { "one two", "three" }, MathUtil.wrapText("one two three", font, 60));
            assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, MathUtil.wrapText("abcdefghij", font, 24));
            assertArrayEquals(new String[] { "a", "b" }, MathUtil.wrapText("ab", font, -20));
        }
    }

    @Nested
    class Frames {
        @Test
        void directionFramesTurnCounterClockwiseFromUp() {
            // the tank hull, image 8, has 16 directions in 4 columns
            assertEquals(0, MathUtil.frameForAngle(0, 8));
            // Sixteen directions are 22.5 degrees apart, counted counterclockwise from up. 90
            // clockwise is 270 counterclockwise, index 12, which is 3 * 4 + 0 in the four-column
            // sheet.
            assertEquals(0, MathUtil.angleIndex);
            assertEquals(MathUtil.frameAt(0, 3), MathUtil.frameForAngle(90, 8));
            assertEquals(12, MathUtil.angleIndex);
            // 270 + 360 wraps to 270, which is 90 counterclockwise, index 4.
            assertEquals(MathUtil.frameAt(0, 1), MathUtil.frameForAngle(270 + 360, 8));
            assertEquals(4, MathUtil.angleIndex);
            // 12 clockwise is 348 counterclockwise, nearer index 15 at 337.5 than index 0 at 360.
            MathUtil.frameForAngle(12, 8);
            assertEquals(15, MathUtil.angleIndex);
            // snapAngle gives the nearest direction in whole degrees: 12 goes to 22.5, shown as
            // 22, 95 to 90, and 355 to 0.
            assertEquals(22, MathUtil.snapAngle(12));
            assertEquals(90, MathUtil.snapAngle(95));
            assertEquals(0, MathUtil.snapAngle(355));
        }
    }
}

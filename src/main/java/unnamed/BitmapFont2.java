/*
 * Implements a bitmap font loaded from a binary resource. The file holds header bytes for line
 * height, space width, spacing and vertical offset, then a series of image strips, each listing
 * its characters' widths, a y offset and encoded image bytes. A character is identified by its
 * position in the inherited charset string, and charImage, charX and charWidths map that
 * position to a strip and a horizontal slice. drawString shifts the start point for the requested
 * anchor, then draws each slice with drawRegion while advancing a static cursor. That cursor and
 * the lookup fields are static, so all instances share them.
 */
package unnamed;

import galaxy.Log;
import galaxy.Painter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class BitmapFont2 extends TextStyle {

    /**
     * Arrays indexed by strip: the strip image, its height and its extra y offset.
     */
    private Image[] glyphImages;
    private int[] imageHeights;
    private int[] glyphYOffsets;
    /**
     * Arrays indexed by a character's position in the character set: owning strip, slice width and
     * slice x.
     */
    private int[] charImage;
    private int[] charWidths;
    private int[] charX;

    private int lineHeight;
    private int yOffset;
    private int spaceWidth;
    private int charSpacing = 0;

    private int pageCount;

    private static int cursorX;

    private static int lastIndex = 0;
    private static int lastImage = 0;

    private static byte[] imageData;
    private static boolean useDelta;

    static {
        MultiME.classLoaded("az");
        useDelta = true;
    }

    /**
     * Any exception while reading is swallowed, so a broken file leaves the font partly filled
     * rather than failing the caller.
     */
    public final void load(final String folder, final String fileName){
        final InputStream resourceAsStream = MultiME.getResourceAsStream(getClass(), folder + fileName, "az");
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        Log.sout("font.file = " + folder + fileName + ", useDelta = " + BitmapFont2.useDelta);
        try {
            int index = 0;

            // The first int is read and discarded; the arrays are then sized for the full
            // character set.
            dataInputStream.readInt();
            final int totalChars = TextStyle.getCharCount();
            charImage = new int[totalChars];
            charWidths = new int[totalChars];
            charX = new int[totalChars];

            lineHeight = dataInputStream.readByte();

            spaceWidth = dataInputStream.readByte();
            charSpacing = dataInputStream.readByte();
            yOffset = dataInputStream.readByte();

            // the count stored in the file is replaced by the shared image count
            pageCount = dataInputStream.readByte();
            pageCount = imageCount;

            glyphImages = new Image[pageCount];
            glyphYOffsets = new int[pageCount];
            imageHeights = new int[pageCount];

            // The running character index carries across strips, so the characters are numbered in
            // file order over all strips.
            for (int i = 0; i < pageCount; ++i) {
                index = this.readGlyphs(dataInputStream, i, index, false);
            }

            dataInputStream.close();
        }
        catch (Exception ex) {
        }

        try {
            dataInputStream.close();
            resourceAsStream.close();
        }
        catch (IOException ex2) {
        }

        // The shared byte buffer is released once every strip has become an Image.
        BitmapFont2.imageData = null;

        System.gc();
    }

    /**
     * Only the length of the chars string matters: it gives how many width bytes follow. Each slice
     * starts where the previous one ended, so widths 5, 7 and 4 give x positions 0, 5 and 12. It
     * returns the next free character index.
     */
    private int readGlyphs(final DataInputStream dataInputStream, final int page, int charIndex, final boolean b) throws IOException {
        final String chars = Painter.readString(dataInputStream);
        final int length = chars.length();
        int nextX = 0;

        for (int i = 0; i < length; ++i) {
            charWidths[charIndex] = dataInputStream.readByte();
            charX[charIndex] = nextX;
            charImage[charIndex] = page;
            nextX += charWidths[charIndex];
            charIndex++;
        }

        glyphYOffsets[page] = dataInputStream.readByte();

        final int size = dataInputStream.readInt();
        BitmapFont2.imageData = new byte[size];
        dataInputStream.readFully(BitmapFont2.imageData, 0, size);
        glyphImages[page] = Image.createImage(BitmapFont2.imageData, 0, size);

        imageHeights[page] = glyphImages[page].getHeight();

        return charIndex;
    }

    /**
     * Anchor modes: 1 centres horizontally, 2 centres vertically, 3 aligns right, 4 centres both,
     * 5 aligns bottom, 6 aligns bottom right, and 7 aligns right and centres vertically; other
     * values treat (x,y) as top left. For example, a 40-pixel string in mode 1 at x=100 starts at
     * 80. It returns the total advance drawn.
     */
    public final int drawString(final Graphics g, final String s, int x, int y, final int anchor) {
        if (s == null) {
            return 0;
        }

        final int length;

        if ((length = s.length()) == 0) {
            return 0;
        }

        switch (anchor) {
            case 1: {
                x -= this.getStringWidth(s) / 2;
                break;
            }
            case 2: {
                y -= this.getFontHeight() / 2;
                break;
            }
            case 3: {
                x -= this.getStringWidth(s);
                break;
            }
            case 4: {
                x -= this.getStringWidth(s) / 2;
                y -= this.getFontHeight() / 2;
                break;
            }
            case 5: {
                y -= this.getFontHeight();
                break;
            }
            case 6: {
                x -= this.getStringWidth(s);
                y -= this.getFontHeight();
                break;
            }
            case 7:
                x -= this.getStringWidth(s);
                y -= this.getFontHeight() / 2;
                break;
        }

        BitmapFont2.cursorX = x;

        int end;
        int start;

        // The inner loop runs exactly once, because end equals start equals i, so each outer pass
        // draws one character and steps by one. A character missing from the set advances by
        // spaceWidth, and every character then adds charSpacing.
        for (int i = 0; i < length; i += end - start, ++i) {
            end = i;
            start = i;

            for (int j = i; j <= end; j++) {
                if ((BitmapFont2.lastIndex = charset.indexOf(s.charAt(j))) >= 0) {

                    BitmapFont2.lastImage = charImage[BitmapFont2.lastIndex];

                    g.drawRegion(glyphImages[BitmapFont2.lastImage],
                            charX[BitmapFont2.lastIndex], 0,
                            charWidths[BitmapFont2.lastIndex],
                            imageHeights[BitmapFont2.lastImage],
                            0, BitmapFont2.cursorX,
                            y + yOffset + glyphYOffsets[BitmapFont2.lastImage],
                            0);
                    BitmapFont2.cursorX += charWidths[BitmapFont2.lastIndex];
                }
                else {
                    BitmapFont2.cursorX += spaceWidth;
                }
                BitmapFont2.cursorX += charSpacing;
            }
        }
        return BitmapFont2.cursorX - x;
    }

    /**
     * Follows the same advance rule as drawString, so getStringWidth matches the drawn width. For
     * example, a 6-pixel glyph with spacing 1 advances 7.
     */
    public final int getCharWidth(final char c) {
        if ((BitmapFont2.lastIndex = charset.indexOf(c)) != -1) {
            return charWidths[BitmapFont2.lastIndex] + this.charSpacing;
        }
        return spaceWidth + this.charSpacing;
    }

    public final int getStringWidth(final String s) {
        if (s == null) {
            return 0;
        }
        final int length;
        if ((length = s.length()) == 0) {
            return 0;
        }

        int width = 0;
        for (int i = 0; i < length; ++i) {
            width += this.getCharWidth(s.charAt(i));
        }
        return width;
    }

    public final int getFontHeight() {
        return lineHeight;
    }

    /**
     * Spacing requests are ignored; metrics come only from the loaded file.
     */
    public final void setSpacing(final int size) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("az");
        useDelta = true;
    }

    /**
     * Resets the shared drawing state and clears useDelta, which staticClinitSuperClone sets back
     * to true.
     */
    public static void staticSuperCleaningRoutine() {
        BitmapFont2.cursorX = 0;
        BitmapFont2.lastIndex = 0;
        BitmapFont2.lastImage = 0;
        BitmapFont2.imageData = null;
        BitmapFont2.useDelta = false;
    }

}

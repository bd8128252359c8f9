/*
 * Keeps a fixed table of six font slots and routes all text drawing and measuring through it by
 * slot index. Slot 0 gets the default font, initFonts fills the listed slots with bitmap fonts,
 * createFont always fills slot 5, and setOverrideFont fills slot 4. Every query returns 0 or null
 * when the slot is empty or the table has not been created. The constructor must run before any
 * setter, since only it allocates the table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class FontRegistry {

    private static TextStyle fonts[];

    static {
        MultiME.classLoaded("ao");
    }

    public FontRegistry() {
        fonts = new TextStyle[6];
    }

    /**
     * Valid slots are 0 to 5. Before construction, or after cleanup, every slot counts as absent.
     */
    private static boolean hasFont(int idx) {
        if(idx < 0 || idx >= 6 || fonts == null)
            return false;
        if(fonts[idx] != null)
            return true;
        return false;
    }

    public static TextStyle getFont(int idx) {
        if(!hasFont(idx))
            return null;
        else
            return fonts[idx];
    }

    /**
     * ids and names are read in step, so names must be at least as long as ids. Each id must be 0
     * to 5, and an id of 0 replaces the default font just placed there.
     */
    public static void initFonts(int ids[], String names[], String prefix) {
        fonts[0] = new TextRenderer2();
        for(int i = 0; i < ids.length; i++)
        {
            BitmapFont bf = new BitmapFont();
            bf.loadFont(prefix, names[i]);
            fonts[ids[i]] = bf;
        }

    }

    public static TextStyle createFont(int idx, String prefix, String name) {
        BitmapFont font = new BitmapFont();
        font.loadFont(prefix, name);
        fonts[5] = font;
        return font;
    }

    public static int drawText(Graphics g, String text, int x, int y, int align, int idx) {
        if(!hasFont(idx))
            return 0;
        else
            return fonts[idx].drawString(g, text, x, y, align);
    }

    public static int charWidth(char c, int idx) {
        if(!hasFont(idx))
            return 0;
        else
            return fonts[idx].getCharWidth(c);
    }

    public static int stringWidth(String text, int idx) {
        if(!hasFont(idx))
            return 0;
        else
            return fonts[idx].getStringWidth(text);
    }

    public static int getLineHeight(int idx) {
        if(!hasFont(idx))
            return 0;
        else
            return fonts[idx].getFontHeight();
    }

    /**
     * Returns null rather than an empty array when the slot is missing, so callers must check for
     * it.
     */
    public static String[] wrapText(String text, int width, int align, int idx) {
        if(!hasFont(idx))
            return null;
        else
            return fonts[idx].wrap(text, width, align, true);
    }

    public static void setOverrideFont(TextStyle f) {
        fonts[4] = f;
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ao");
	}

	public static void staticSuperCleaningRoutine() {
		fonts = null;
	}
}

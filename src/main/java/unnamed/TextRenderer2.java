package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Draws text with the default font in a single colour.
 */
public final class TextRenderer2 extends TextStyle {

	private Font font;
	private int color;

	static {
		MultiME.classLoaded("cd");
	}

	public TextRenderer2() {
		font = Font.getDefaultFont();
	}

	public final int getFontHeight() {
		return font.getHeight();
	}

	public final int getCharWidth(char c) {
		return font.charWidth(c);
	}

	public final int getStringWidth(String s) {
		return font.stringWidth(s);
	}

	public final void setSpacing(int c) {
		color = c;
	}

	/**
	 * Returns the string width whatever the alignment. how shifts the point before drawing, and an
	 * unknown value draws at (x, y).
	 */
	public final int drawString(Graphics g, String s, int x, int y, int how) {
		TextRenderer2 self = this;
		g.setColor(self.color);
		g.setFont(self.font);

		int w = font.stringWidth(s);
		int h = font.getHeight();

		switch (how) {
		case 1: // centred horizontally
			x -= (getStringWidth(s) / 2);
			break;
		case 2: // centred vertically
			y -= (h / 2);
			break;
		case 3: // right aligned
			x -= (getStringWidth(s));
			break;
		case 4: // centred both ways
			x = x - getStringWidth(s) / 2;
			y -= (h / 2);
			break;
		case 5: // bottom aligned
			y -= h;
			break;
		case 6: // right and bottom aligned
			x -= getStringWidth(s);
			y -= h;
			break;
		default:
			break;
		}
		// In MIDP an anchor of 0 means TOP|LEFT, so the shifts above give the final placement.
		g.drawString(s, x, y, 0);

		return w;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cd");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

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

	public final void setSpacing(int color) {
		this.color = color;
	}

	/**
	 * Returns the string width whatever the alignment. anchor shifts the point before drawing, and an
	 * unknown value draws at (x, y).
	 */
	public final int drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setColor(color);
		g.setFont(font);

		int textWidth = font.stringWidth(s);
		int textHeight = font.getHeight();

		switch (anchor) {
		case 1: // centred horizontally
			x -= (getStringWidth(s) / 2);
			break;
		case 2: // centred vertically
			y -= (textHeight / 2);
			break;
		case 3: // right aligned
			x -= (getStringWidth(s));
			break;
		case 4: // centred both ways
			x = x - getStringWidth(s) / 2;
			y -= (textHeight / 2);
			break;
		case 5: // bottom aligned
			y -= textHeight;
			break;
		case 6: // right and bottom aligned
			x -= getStringWidth(s);
			y -= textHeight;
			break;
		default:
			break;
		}
		// In MIDP an anchor of 0 means TOP|LEFT, so the shifts above give the final placement.
		g.drawString(s, x, y, 0);

		return textWidth;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cd");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

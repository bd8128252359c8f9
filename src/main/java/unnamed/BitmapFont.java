/*
 * Loads a bitmap font from a resource and draws strings with it, one image region per character.
 * loadFont reads a small header and then one block per page; readGlyphs gives each character a
 * page, an x position inside that page's image strip and a width. drawString and the width methods
 * find a character's position in the inherited charset string and use it as the index into these
 * arrays. The static penX, glyphIndex and pageIndex are scratch values shared by every instance,
 * and staticSuperCleaningRoutine resets them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

public final class BitmapFont extends TextStyle {

	private static byte[] buffer;
	
	private static int penX;
	
	private static int glyphIndex;
	
	private static int pageIndex;

	private int ascent;
	
	private int missingWidth;
	
	private int spacing = 0;
	
	private int pageCount;
	
	private Image[] pages;
	
	private int[] pageYOffsets;
	
	private int[] pageHeights;
	
	private int base;
	
	private int[] charWidths;
	
	private int[] charPage;
	
	private int[] glyphXPositions;

	private static boolean useDelta;

	public final void loadFont(final String prefix, final String name) {
		final InputStream resourceAsStream = MultiME.getResourceAsStream(this.getClass(), prefix + name, "ck");
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		Log.sout("font.file = " + prefix + name + ", useDelta = " + BitmapFont.useDelta);
		try {
			int charIndex = 0;
			dataInputStream.readInt();
			// The arrays are sized by the total character count, so the characters of all pages
			// together must not exceed it.
			final int totalChars = TextStyle.getCharCount();
			this.charPage = new int[totalChars];
			this.charWidths = new int[totalChars];
			this.glyphXPositions = new int[totalChars];
			this.ascent = dataInputStream.readByte();
			this.missingWidth = dataInputStream.readByte();
			this.spacing = dataInputStream.readByte();
			this.base = dataInputStream.readByte();
			this.pageCount = dataInputStream.readByte();
			// The page count used is the inherited imageCount. The byte just read only moves the
			// stream forward.
			this.pageCount = imageCount;
			this.pages = new Image[this.pageCount];
			this.pageYOffsets = new int[this.pageCount];
			this.pageHeights = new int[this.pageCount];
			// charIndex carries on from page to page, so characters are numbered one after
			// another. A first page with 40 characters leaves the second page starting at 40.
			for (int page = 0; page < this.pageCount; ++page) {
				charIndex = this.readGlyphs(dataInputStream, page, charIndex, false);
			}
			dataInputStream.close();
		}
		catch (Exception ex) {}
		try {
			dataInputStream.close();
			resourceAsStream.close();
		}
		catch (IOException ex2) {}
		// The static buffer only ever holds the last page's bytes. Clearing it lets them be
		// collected.
		BitmapFont.buffer = null;
		System.gc();
	}

	/**
	 * Reads one glyph page and returns the next free character index.
	 */
	private int readGlyphs(final DataInputStream dataInputStream, final int page, int charIndex, final boolean flag) throws IOException {
		final int length;
		int glyphX = 0;
		int i = 0;
		// The page's character string comes first. Its length tells how many width bytes follow.
		final String chars = Painter.readString(dataInputStream);
		for (length = chars.length(), glyphX = 0, i = 0; i < length; ++i) {
			this.charWidths[charIndex] = dataInputStream.readByte();
			// Each glyph's x is the running sum of the widths before it, so glyphs sit side by
			// side in the strip. Widths 5, 7 and 4 give x positions 0, 5 and 12.
			this.glyphXPositions[charIndex] = glyphX;
			this.charPage[charIndex] = page;
			glyphX += this.charWidths[charIndex];
			++charIndex;
		}
		this.pageYOffsets[page] = dataInputStream.readByte();
		// The image data is length-prefixed: an int count, then that many bytes, which are decoded
		// into the page image.
		dataInputStream.readFully(BitmapFont.buffer = new byte[dataInputStream.readInt()], 0, BitmapFont.buffer.length);
		this.pages[page] = Image.createImage(BitmapFont.buffer, 0, BitmapFont.buffer.length);
		this.pageHeights[page] = this.pages[page].getHeight();
		return charIndex;
	}

	public final int drawString(final Graphics graphics, final String s, int x, int y, int anchor) {
		if (s == null) {
			return 0;
		}
		final int length;
		if ((length = s.length()) == 0) {
			return 0;
		}
		// Anchor codes shift the start point. 1 centres horizontally; 2 centres vertically on the
		// ascent; 3 right-aligns; 4 does both 1 and 2; 5 moves up by the full ascent; 6 is right
		// plus up; 7 is right plus half up. Any other value draws from the top left.
		switch (anchor) {
		case 1: {
			x -= this.getStringWidth(s) / 2;
			break;
		}
		case 2: {
			y -= this.ascent / 2;
			break;
		}
		case 3: {
			x -= this.getStringWidth(s);
			break;
		}
		case 4: {
			x -= this.getStringWidth(s) / 2;
			y -= this.ascent / 2;
			break;
		}
		case 5: {
			y -= this.ascent;
			break;
		}
		case 6: {
			x -= this.getStringWidth(s);
			y -= this.ascent;
			break;
		}
		case 7: {
			x -= this.getStringWidth(s);
			y -= this.ascent / 2;
			break;
		}
		default:
			break;
		}
		BitmapFont.penX = x;
		int end;
		int start;
		// end and start are both set to i, so the inner loop runs once and i += end - start adds
		// zero. Each character is visited exactly once.
		for (int i = 0; i < length; i += end - start, ++i) {
			end = i;
			start = i;
			for (int j = i; j <= end; ++j) {
				if ((BitmapFont.glyphIndex = charset.indexOf(s.charAt(j))) >= 0) {
					BitmapFont.pageIndex = this.charPage[BitmapFont.glyphIndex];
					// The glyph's slice of the page is drawn: its x and width, at full page
					// height. It lands at y plus the font base plus that page's own y offset.
					graphics.drawRegion(this.pages[BitmapFont.pageIndex], this.glyphXPositions[BitmapFont.glyphIndex], 0, this.charWidths[BitmapFont.glyphIndex], this.pageHeights[BitmapFont.pageIndex], 0, BitmapFont.penX, y + this.base + this.pageYOffsets[BitmapFont.pageIndex], 0);
					BitmapFont.penX += this.charWidths[BitmapFont.glyphIndex];
				}
				else {
					// A character missing from charset draws nothing but still advances by
					// missingWidth.
					BitmapFont.penX += this.missingWidth;
				}
				BitmapFont.penX += this.spacing;
			}
		}
		// The result is the total advance, including spacing after the last character. For "ab"
		// with widths 5 and 6 and spacing 1, it is 13.
		return BitmapFont.penX - x;
	}

	public final int getCharWidth(final char c) {
		// Spacing is included here so getStringWidth matches the advance drawString uses.
		if ((BitmapFont.glyphIndex = charset.indexOf(c)) != -1) {
			return this.charWidths[BitmapFont.glyphIndex] + this.spacing;
		}
		return this.missingWidth + this.spacing;
	}

	public final int getStringWidth(final String s) {
		if (s == null) {
			return 0;
		}
		final int length;
		if ((length = s.length()) == 0) {
			return 0;
		}
		int stringWidth = 0;
		for (int i = 0; i < length; ++i) {
			stringWidth += this.getCharWidth(s.charAt(i));
		}
		return stringWidth;
	}

	public final int getFontHeight() {
		return this.ascent;
	}

	public final void setSpacing(final int spacing) {
	}

	/**
	 * Repeats what the static initializer does, for code that re-runs class setup.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ck");
		BitmapFont.useDelta = true;
	}

	public static void staticSuperCleaningRoutine() {
		BitmapFont.penX = 0;
		BitmapFont.glyphIndex = 0;
		BitmapFont.pageIndex = 0;
		BitmapFont.buffer = null;
		BitmapFont.useDelta = false;
	}

	static {
		MultiME.classLoaded("ck");
		BitmapFont.useDelta = true;
	}
}

/*
 * Draws images (mirrored, transformed, tiled, cropped) and turns server text into words, numbers,
 * colours and number grids, with a few string helpers. All three tile methods end in
 * tileTransformed, which saves the caller's clip, narrows it to the area, draws a grid of tiles
 * and restores the clip. The parsers build on one another: splitInts splits with split and
 * converts each part with toInt, and parseMatrix calls splitInts on every row. The only shared
 * state is one random generator.
 */
package galaxy;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.FontRegistry;

/**
 * Drawing, parsing and small text helpers shared by the screens.
 */
public final class Painter {
  /** Character table of the mixing routine. */
  public static final String alphabet = "";
  /**
   * One generator serves every randomInt call.
   */
  private static final Random random = new Random();

  /** Draws an image mirrored left to right. */
  public static void drawMirrored(Graphics g, Image img, int x, int y, int anchor) {
    drawTransformed(g, img, x, y, Sprite.TRANS_MIRROR, anchor);
  }

  /** Draws an image with a transform: 1 mirror and rotate 180, 2 mirror, 3 rotate 180. */
  public static void drawTransformed(Graphics g, Image img, int x, int y, int transform, int anchor) {
    if (img != null) {
      // The region is the whole image, so the transform acts on the full picture; a null image
      // draws nothing.
      g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
  }

  /** Repeats an image over w x h; h 0 is one row, w 0 one column. */
  public static void tile(Graphics g, Image img, int x, int y, int w, int h, int anchor) {
    tileTransformed(g, img, x, y, w, h, anchor, Sprite.TRANS_NONE);
  }

  public static void tileMirrored(Graphics g, Image img, int x, int y, int w, int h, int anchor) {
    tileTransformed(g, img, x, y, w, h, anchor, Sprite.TRANS_MIRROR);
  }

  public static void tileTransformed(Graphics g, Image img, int x, int y, int w, int h, int anchor,
                                     int transform) {
    if (img == null) {
      return;
    }
    int iw = img.getWidth();
    int ih = img.getHeight();
    if (w == 0) {
      w = iw;
    }
    if (h == 0) {
      h = ih;
    }
    // A right or bottom anchor moves the start back by the whole area, so the tiles end at x or y;
    // for example, x 100 and w 30 with RIGHT fill 70 to 100.
    if ((anchor & Graphics.RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= h;
    }
    // A negative size left after the zero fallback means there is nothing to draw.
    if (w <= 0 || h <= 0) {
      return;
    }
    // The caller's clip is saved because clipRect below only narrows it.
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    // The clip cuts off the last tile where it runs past w or h; w 25 with 10-pixel tiles draws
    // three tiles, and only 5 pixels of the third show.
    g.clipRect(x, y, w, h);
    for (int ty = y; ty < y + h; ty += ih) {
      for (int tx = x; tx < x + w; tx += iw) {
        g.drawRegion(img, 0, 0, iw, ih, transform, tx, ty, Graphics.TOP | Graphics.LEFT);
      }
    }
    // The saved clip is put back so later drawing is not confined to the tiled area.
    g.setClip(cx, cy, cw, ch);
  }

  /** Draws the left w pixels of an image. */
  public static void drawSized(Graphics g, Image img, int x, int y, int w, int anchor) {
    // Math.min keeps the region inside the image when w is wider than it.
    g.drawRegion(img, 0, 0, Math.min(w, img.getWidth()), img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
  }

  /** @return the image at a resource path, or null */
  public static Image loadImage(String path) {
    try {
      // Any exception, such as a missing resource or unreadable data, gives null instead of
      // escaping.
      return Image.createImage(path);
    } catch (Exception ex) {
      return null;
    }
  }

  /** Splits at single spaces. */
  public static String[] split(String s) {
    return split(s, ' ');
  }

  public static String[] split(String s, char c) {
    if (s == null) {
      return null;
    }
    Vector parts = new Vector();
    int start = 0;
    int end;
    // Each separator closes one part, so two separators in a row give an empty part; "a  b" gives
    // "a", "", "b".
    while ((end = s.indexOf(c, start)) >= 0) {
      parts.addElement(s.substring(start, end));
      start = end + 1;
    }
    // The text after the last separator is always added, so n separators give n+1 parts, and ""
    // gives one empty part.
    parts.addElement(s.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /** Words separated by runs of blanks. */
  public static String[] tokenize(String s) {
    Vector parts = new Vector();
    int i = 0;
    int n = s.length();
    while (i < n) {
      // Every character at or below a space counts as blank, tabs and line breaks included, and
      // empty runs add nothing, so outer blanks give no empty words.
      while (i < n && s.charAt(i) <= ' ') {
        i++;
      }
      int start = i;
      while (i < n && s.charAt(i) > ' ') {
        i++;
      }
      if (i > start) {
        parts.addElement(s.substring(start, i));
      }
    }
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  public static int toInt(String s) {
    // The trim lets padded numbers parse; anything else throws NumberFormatException.
    return Integer.parseInt(s.trim());
  }

  /** Hexadecimal colour value. */
  public static int parseColor(String s) {
    // Read in base 16, so "ff0000" gives 16711680.
    return Integer.parseInt(s.trim(), 16);
  }

  public static int[] splitInts(String s, char c) {
    String[] parts = split(s, c);
    int[] result = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      // One part that is not a number makes the whole call throw.
      result[i] = toInt(parts[i]);
    }
    return result;
  }

  /** Rows split at rowSep, numbers at colSep. */
  public static int[][] parseMatrix(String s, char rowSep, char colSep) {
    String[] rows = split(s, rowSep);
    int[][] result = new int[rows.length][];
    for (int i = 0; i < rows.length; i++) {
      result[i] = splitInts(rows[i], colSep);
    }
    return result;
  }

  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean matches(String expected, String input) {
    return expected != null && expected.equals(input);
  }

  /** @return a number from lo up to hi */
  public static int randomInt(int lo, int hi) {
    // Masking the sign bit keeps the value non-negative before the modulo, so the result stays
    // from lo to hi inclusive; lo 3 and hi 5 give 3 plus the value mod 3.
    return lo + (random.nextInt() & Integer.MAX_VALUE) % (hi - lo + 1);
  }

  public static String readString(DataInputStream in) throws IOException {
    return in.readUTF();
  }

  /** @return the number a numeric key stands for, or -1 for a name */
  public static int getIdFor(String key) {
    try {
      // "12" gives 12 and "name" gives -1.
      return Integer.parseInt(key);
    } catch (NumberFormatException ex) {
      return -1;
    }
  }

  public static int getTextWidth(String s) {
    // Widths are measured in font slot 3.
    return FontRegistry.stringWidth(s, 3);
  }

  public static void sleep(long ms) {
    try {
      // An interrupt only ends the pause early.
      Thread.sleep(ms);
    } catch (InterruptedException ex) {
    }
  }

  /** @return "hh:mm" of a time in milliseconds */
  public static String formatTime(long ms) {
    java.util.Calendar c = java.util.Calendar.getInstance();
    c.setTime(new java.util.Date(ms));
    int h = c.get(java.util.Calendar.HOUR_OF_DAY);
    int m = c.get(java.util.Calendar.MINUTE);
    // Hours and minutes are padded to two digits, so 9 hours and 5 minutes give "09:05".
    return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
  }

  public static String replace(String s, String a, String b) {
    StringBuffer out = new StringBuffer();
    int start = 0;
    int i;
    while ((i = s.indexOf(a, start)) >= 0) {
      out.append(s.substring(start, i)).append(b);
      // The search goes on after each replaced match, so text brought in by b is never matched
      // again.
      start = i + a.length();
    }
    return out.append(s.substring(start)).toString();
  }

  /** Drops a leading line break or blank. */
  public static String trimLeft(String s) {
    int i = 0;
    // Every space, line feed and carriage return at the front is dropped, not just the first.
    while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\n' || s.charAt(i) == '\r')) {
      i++;
    }
    return s.substring(i);
  }

  public static boolean contains(int value, int[] values) {
    // A null array holds no values, so the answer is false.
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        if (values[i] == value) {
          return true;
        }
      }
    }
    return false;
  }
}

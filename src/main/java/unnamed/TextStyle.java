package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Font base: drawing and measuring by the fonts, word wrapping on top of the widths.
 */
public abstract class TextStyle {
  /** Glyph order of the font files' page strings. */
  public static String charset;
  /** Glyph pages a font file holds. */
  public static int imageCount = 1;
  private static int[] slots = new int[0];
  private static int breakCount;

  static {
    StringBuffer chars = new StringBuffer();
    for (char c = ' '; c <= '~'; c++) {
      chars.append(c);
    }
    for (char c = '\u0410'; c <= '\u044f'; c++) {
      chars.append(c);
    }
    charset = chars.append('\u0401').append('\u0451').toString();
  }

  public abstract int drawString(Graphics g, String s, int x, int y, int align);

  public abstract int getCharWidth(char c);

  public abstract int getStringWidth(String s);

  public abstract int getFontHeight();

  public abstract void setSpacing(int value);

  public static int getCharCount() {
    return charset.length();
  }

  public static String normalize(String s) {
    return s == null ? "" : s;
  }

  public static String escape(String s) {
    return s;
  }

  /** @return the lines of the last wrap where a word was split with a hyphen */
  public static int[] getSlots() {
    return slots;
  }

  /** @return the characters the last wrap added to its first line */
  public static int getBreakCount() {
    return breakCount;
  }

  /**
   * Breaks text into lines no wider than width, at spaces and line breaks; a word wider than a
   * line is split with a hyphen.
   */
  public String[] wrap(String text, int width, int align, boolean hyphenate) {
    Vector lines = new Vector();
    Vector split = new Vector();
    breakCount = 0;
    StringBuffer line = new StringBuffer();
    int lineWidth = 0;
    int i = 0;
    int n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      if (c == '\n') {
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
        i++;
        continue;
      }
      int end = i;
      while (end < n && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
        end++;
      }
      if (end == i) {
        end = i + 1;
      }
      String word = text.substring(i, end);
      int wordWidth = getStringWidth(word);
      if (lineWidth + wordWidth <= width) {
        line.append(word);
        lineWidth += wordWidth;
        i = end;
      } else if (line.length() > 0 && wordWidth <= width) {
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
        if (c == ' ') {
          i = end;
        }
      } else {
        int fit = i;
        int hyphenWidth = getCharWidth('-');
        while (fit < end - 1 && lineWidth + getStringWidth(text.substring(i, fit + 1)) + hyphenWidth <= width) {
          fit++;
        }
        if (fit == i && line.length() > 0) {
          lines.addElement(line.toString());
          line.setLength(0);
          lineWidth = 0;
          continue;
        }
        fit = Math.max(fit, i + 1);
        line.append(text.substring(i, fit)).append('-');
        if (lines.isEmpty()) {
          breakCount = 1;
        }
        split.addElement(new Integer(lines.size()));
        lines.addElement(line.toString());
        line.setLength(0);
        lineWidth = 0;
        i = fit;
      }
    }
    if (line.length() > 0 || lines.isEmpty()) {
      lines.addElement(line.toString());
    }
    slots = new int[split.size()];
    for (int k = 0; k < slots.length; k++) {
      slots[k] = ((Integer) split.elementAt(k)).intValue();
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}

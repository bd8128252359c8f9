/*
 * Shows a centred numeric keypad dialog with an optional icon, a text line with a blinking cursor
 * and a 4-by-3 grid of keys. setup has to run before paint or touch handling, since it computes
 * the size, position and cell dimensions that both rely on. Touches become key codes through
 * getKeyAt, while pollKey reads the input source's bit flags to append digits, delete, or report
 * an outcome through resultCode. At most maxLength characters are kept, 4 unless changed.
 */
package unnamed;

import galaxy.ProgressTracker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class KeypadWidget extends Widget2 {
  private String text;
  private Image icon;
  private int maxLength;
  private int outerWidth;
  private int outerHeight;
  private int halfWidth;
  private int imageHeight;
  private int gridTop;
  private int cellWidth;
  private int cellHeight;
  private int labelHeight;

  /**
   * Parallel to KEY_CODES: each label sits where its code does, and the codes are character
   * values, so "Ok" gives '*' (42) and "C" gives '#' (35).
   */
  private static String[][] KEY_LABELS;
  private static int[][] KEY_CODES;
  static {
    MultiME.classLoaded("ah");
    KEY_LABELS = new String[][] {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}};
    KEY_CODES = new int[][] {{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}};
  }

  public KeypadWidget(InputSource inputSource) {
    super(inputSource);
    this.text = "";
    this.maxLength = 4;
    // These cell sizes only hold until setup recalculates them.
    this.cellWidth = 50;
    this.cellHeight = 36;
  }

  public final void setup(String title, String prefix, Image logo, int w, int h) {
    if (prefix != null) {
      this.text = prefix;
    }

    this.outerWidth = w;
    this.outerHeight = h;
    this.halfWidth = this.outerWidth / 2;
    // Centred horizontally on the screen, and vertically around the top ProgressTracker gives for
    // this widget.
    this.left = ProgressTracker.screenWidth / 2 - this.halfWidth;
    this.top = ProgressTracker.getTopFor(this) - this.outerHeight / 2;
    // Six pixels of margin on each side. Example: w 162 gives cells of 50 and a width of 162,
    // while w 160 gives 49 and 159, because the division rounds down.
    this.cellWidth = (this.outerWidth - 12) / 3;
    this.width = this.cellWidth * 3 + 6 + 6;
    this.label = title;
    this.icon = logo;
    if (this.icon != null) {
      this.imageHeight = this.icon.getHeight();
    } else {
      this.imageHeight = 0;
    }

    this.labelHeight = TextRenderer.fontHeight(this.font) + 2;
    // The grid starts below the top margin, the icon, the text line, a 9-pixel gap and the header.
    this.gridTop =
        3 + this.imageHeight + this.labelHeight + 9 + this.getHeaderHeight();
    // Example: h 200 with gridTop 60 gives rows of (200-60-6)/4 = 33 and a totalHeight of 198.
    this.cellHeight = (this.outerHeight - this.gridTop - 3 - 3) / 4;
    this.totalHeight = this.gridTop + 4 * this.cellHeight + 3 + 3;
    // Equal to totalHeight, so the whole keypad fits without scrolling.
    this.scrollHeight = this.totalHeight;
    this.layoutGrid();
  }

  public final int paint(Graphics g) {
    int retValue =  super.paint(g);
    // A result of -1 from the base paint means nothing else is drawn.
    if (retValue == -1) {
      return -1;
    } else {
      int y = this.top + this.padding;
      // A positive result means a header was drawn, so the content moves below it.
      if (retValue > 0) {
        y += this.getHeaderHeight() + 3;
      }

      if (this.icon != null) {
        // Anchor 17 is HCENTER | TOP, so the icon is centred on halfWidth.
        g.drawImage(this.icon, this.left + this.halfWidth, y, 17);
        y += this.imageHeight + 3;
      }

      galaxy.ResourceIds.drawFrame(
          g, this.left + this.padding + 3, y,
          this.width - 2 * (this.padding + 3), this.labelHeight,
          SkinResources.colorSelection, 0);
      String displayText = this.text;
      // Blinking cursor
      if (System.currentTimeMillis() % 1000L < 500L) {
        displayText = displayText + "|";
      }

      TextRenderer.drawText(g, displayText, this.left + this.padding + 3 + 3,
                            y, 0, this.font);
      // The grid position comes from gridTop, not from y, to match the layout set in setup.
      y = this.top + this.gridTop;
      g.setColor(SkinResources.colorSelection);

      int colNumber;
      for (int rowNumber = 0; rowNumber < 4; ++rowNumber) {
        g.drawLine(this.left + this.padding + 3,
                   y + rowNumber * this.cellHeight,
                   this.left + this.padding + 3 + this.cellWidth * 3,
                   y + rowNumber * this.cellHeight);

        for (colNumber = 0; colNumber < 3; ++colNumber) {
          // Vertical lines are drawn once, on the first row, spanning all four rows; the right and
          // bottom edges are added after the loop.
          if (rowNumber == 0) {
            g.drawLine(this.left + this.padding + 3 + this.cellWidth * colNumber,
                       y, this.left + this.padding + 3 +
                           this.cellWidth * colNumber,
                       y + 4 * this.cellHeight);
          }

          TextRenderer.drawText(g, KEY_LABELS[rowNumber][colNumber],
                                this.left + this.padding + 3 +
                                    this.cellWidth / 2 +
                                    this.cellWidth * colNumber,
                                y + this.cellHeight / 2 +
                                    this.cellHeight * rowNumber,
                                4, this.font);
        }
      }

      g.drawLine(this.left + this.padding + 3, y + 4 * this.cellHeight,
                 this.left + this.padding + 3 + this.cellWidth * 3,
                 y + 4 * this.cellHeight);
      g.drawLine(this.left + this.padding + 3 + this.cellWidth * 3, y,
                 this.left + this.padding + 3 + this.cellWidth * 3,
                 y + 4 * this.cellHeight);
      return 0;
    }
  }

  public final String getText() { return this.text; }

  public final int getKeyAt(int touchX, int touchY) {
    int intReturn = super.getKeyAt(touchX, touchY);
    // A return of 0 means no key.
    if (intReturn == -1) {
      return 0;
    } else if (intReturn == 2) {
      // A base result of 2 posts event 262144, the value pollKey treats as delete.
      this.input.postEvent(262144);
      return 0;
    } else if (!Bounds.contains(this.left + 3 + 3, this.top + this.gridTop,
                                this.left + 3 + 3 + this.cellWidth * 3,
                                this.top + this.gridTop +
                                    4 * this.cellHeight,
                                touchX, touchY)) {
      return 0;
    } else {
      // Example: with cellWidth 50, a touch 120 px right of the grid's left edge gives column 2.
      int col = (touchX - (this.left + 3 + 3)) / this.cellWidth;
      int row = (touchY - (this.top + this.gridTop)) / this.cellHeight;
      return KEY_CODES[row][col];
    }
  }

  public final int pollKey() {
    if (super.pollKey() == -1) {
      return 0;
    } else {
      // 5 is returned unless a confirm key sets 4 or a delete on empty text sets 2.
      this.resultCode = 5;
      String digit = null;
      int intKey;
      // With no key pending, 5 is reported and nothing changes.
      if ((intKey = this.input.pollKey()) == 0) {
        return this.resultCode;
      } else {
        switch (intKey) {
        // Flags 1, 2, 4 up to 512 map to digits 0 to 9: flag 2^d gives digit d.
        case 1:
          digit = "0";
          break;
        case 2:
          digit = "1";
          break;
        case 4:
          digit = "2";
          break;
        case 8:
          digit = "3";
          break;
        case 16:
          digit = "4";
          break;
        case 32:
          digit = "5";
          break;
        case 64:
          digit = "6";
          break;
        case 128:
          digit = "7";
          break;
        case 256:
          digit = "8";
          break;
        case 512:
          digit = "9";
          break;
        case 16384:
        case 32768:
        case 131072:
          this.resultCode = 4;
          break;
        case 65536:
        case 262144:
          // Delete removes the last character; when nothing is left to remove, it reports 2.
          if (this.text.length() > 0) {
            this.text = this.text.substring(0, this.text.length() - 1);
          } else {
            this.resultCode = 2;
          }
        }

        // Digits past maxLength are dropped silently: with text "1234", any further digit leaves
        // it unchanged.
        if (digit != null && this.text.length() < this.maxLength) {
          this.text = this.text + digit;
        }

        return this.resultCode;
      }
    }
  }

  public static void staticClinitSuperClone() {
    // Rebuilds both tables exactly as the static initializer does.
    MultiME.classLoaded("ah");
    KEY_LABELS = new String[][] {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}};
    KEY_CODES = new int[][] {{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}};
  }

  public static void staticSuperCleaningRoutine() {
  }
}

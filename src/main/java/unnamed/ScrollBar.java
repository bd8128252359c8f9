package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll bar: a track with a thumb sized by the visible share of the rows.
 */
public final class ScrollBar {
  private static int trackColor;
  private static int thumbColor;
  private int x;
  private int y;
  private int length;
  private int visible;
  private int total;
  private int offset;

  static {
    updateColors(true);
  }

  /** Takes the bar colours from the skin palette. */
  public static void updateColors(boolean fromSkin) {
    trackColor = GuiResources.colorSlot2;
    thumbColor = GuiResources.colorHighlight;
  }

  public void setGeometry(int x, int y, int length) {
    this.x = x;
    this.y = y;
    this.length = length;
  }

  public void setRange(int visible, int total) {
    this.visible = visible;
    this.total = total;
  }

  public void setOffset(int top) {
    offset = top;
  }

  public void paint(Graphics g) {
    if (total <= visible || total <= 0) {
      return;
    }
    g.setColor(trackColor);
    g.fillRect(x, y, 2, length);
    int thumb = Math.max(4, length * visible / total);
    int top = y + (length - thumb) * Math.min(offset, total - visible) / (total - visible);
    g.setColor(thumbColor);
    g.fillRect(x - 1, top, 4, thumb);
  }
}

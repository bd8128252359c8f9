package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Arrows at the scene's edges telling the way more of the room lies: mode 1 left, mode 2 right,
 * clear both; show makes them blink for two seconds.
 */
public final class Overlay {
  /** Ticks the arrows blink after show. */
  private static final int SHOW_TICKS = 40;
  private static final int ARROW = 8;

  private int left;
  private int top;
  private int width;
  private int height;
  private boolean leftArrow;
  private boolean rightArrow;
  private int ticks;

  public void setBounds(int x, int y, int w, int h) {
    left = x;
    top = y;
    width = w;
    height = h;
  }

  /** Hides the arrows. */
  public void reset() {
    leftArrow = false;
    rightArrow = false;
    ticks = 0;
  }

  /** 1 points left, 2 right. */
  public void setMode(int mode) {
    leftArrow = mode == 1;
    rightArrow = mode == 2;
  }

  /** Points both ways. */
  public void clear() {
    leftArrow = true;
    rightArrow = true;
  }

  public void show() {
    ticks = SHOW_TICKS;
  }

  public void tick() {
    if (ticks > 0) {
      ticks--;
    }
  }

  private boolean isLit() {
    return ticks > 0 && ticks % 10 >= 5;
  }

  /** Shades the edge strips the arrows stand on. */
  public void paintBack(Graphics g) {
    if (isLit()) {
      g.setColor(GuiResources.colorShadow);
      if (leftArrow) {
        g.fillRect(left, top, ARROW * 2, height);
      }
      if (rightArrow) {
        g.fillRect(left + width - ARROW * 2, top, ARROW * 2, height);
      }
    }
  }

  public void paintFront(Graphics g) {
    if (isLit()) {
      int y = top + height / 2;
      g.setColor(GuiResources.colorHighlight);
      if (leftArrow) {
        g.fillTriangle(left + 2, y, left + 2 + ARROW, y - ARROW, left + 2 + ARROW, y + ARROW);
      }
      if (rightArrow) {
        int x = left + width - 2;
        g.fillTriangle(x, y, x - ARROW, y - ARROW, x - ARROW, y + ARROW);
      }
    }
  }
}

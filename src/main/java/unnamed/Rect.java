/*
 * Holds a rectangle as x, y, width and height, with the right and bottom edges exclusive (x +
 * width, y + height). Its instances serve as layout bounds and viewports, and static helpers set
 * the colour before each fill or outline. apply saves the current clip into a Rect's own fields
 * and then narrows it, so restore must later be called on that same Rect. PageView.paint follows
 * this pairing around the page it draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rectangle with position and size: hit tests, union, and the fills and outlines the screens draw.
 */
public class Rect {
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  /**
   * These fields are only filled by apply. Before any apply, restore would set a clip from zeros.
   */
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;

  public Rect() {
  }

  public Rect(int x, int y, int width, int height) {
    setBounds(x, y, width, height);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getLeft() {
    return x;
  }

  public int getTop() {
    return y;
  }

  public int getRight() {
    return x + width;
  }

  public int getBottom() {
    return y + height;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setBounds(int x, int y, int width, int height) {
    setPosition(x, y);
    setSize(width, height);
  }

  public void translate(int dx, int dy) {
    setPosition(x + dx, y + dy);
  }

  public void moveTo(int x, int y) {
    setPosition(x, y);
  }

  /** Places the right edge at x. */
  public void setOrigin(int x, int y) {
    // The rectangle lies to the left of x. For example, width 30 with x 100 gives a left edge of
    // 70 and a right edge of 100.
    setPosition(x - width, y);
  }

  public void copyFrom(Rect r) {
    setBounds(r.x, r.y, r.width, r.height);
  }

  public boolean contains(int px, int py) {
    return contains(x, y, width, height, px, py);
  }

  public boolean intersects(Rect r) {
    // The edges are exclusive, so rectangles that only touch do not intersect. (0,0,10,10) and
    // (10,0,5,5) fail because 10 < 10 is false.
    return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
  }

  public void union(Rect r) {
    // Right and bottom are taken before x and y change, because getRight and getBottom read them.
    // For example, (0,0,10,10) joined with (5,5,10,10) gives 15 by 15 at (0,0).
    int right = Math.max(getRight(), r.getRight());
    int bottom = Math.max(getBottom(), r.getBottom());
    x = Math.min(x, r.x);
    y = Math.min(y, r.y);
    width = right - x;
    height = bottom - y;
  }

  public void fill(Graphics g, int color) {
    fillRect(g, x, y, width, height, color);
  }

  public void fill(Graphics g) {
    g.fillRect(x, y, width, height);
  }

  public void drawBorder(Graphics g, int color) {
    drawRect(g, x, y, width, height, color);
  }

  public void fillRoundRect(Graphics g, int arcWidth, int arcHeight, int color) {
    fillRoundRect(g, x, y, width, height, arcWidth, arcHeight, color);
  }

  public void drawRoundRect(Graphics g, int arcWidth, int arcHeight, int color) {
    g.setColor(color);
    // MIDP outlines cover width + 1 pixels, so the - 1 keeps the outline within width by height.
    g.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
  }

  /** Saves the clip of g and clips it to r. */
  public static void apply(Graphics g, Rect r) {
    r.clipX = g.getClipX();
    r.clipY = g.getClipY();
    r.clipWidth = g.getClipWidth();
    r.clipHeight = g.getClipHeight();
    // clipRect intersects with the existing clip, so the area never grows past it. A second apply
    // on the same Rect before restore overwrites the saved clip.
    g.clipRect(r.x, r.y, r.width, r.height);
  }

  /** Puts back the clip saved by apply. */
  public void restore(Graphics g) {
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static boolean contains(int x, int y, int width, int height, int px, int py) {
    // For example, a rectangle at x 0 with width 10 contains px 9 but not px 10.
    return px >= x && px < x + width && py >= y && py < y + height;
  }

  public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
    g.setColor(color);
    g.fillRect(x, y, width, height);
  }

  public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth,
                                   int arcHeight, int color) {
    g.setColor(color);
    g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  /** Outline. */
  public static void drawRect(Graphics g, int x, int y, int width, int height, int color) {
    g.setColor(color);
    g.drawRect(x, y, width - 1, height - 1);
  }

  /** Sunken bevel: dark on the top and left, light on the bottom and right. */
  public static void drawFrame(Graphics g, Rect r, int dark, int light) {
    g.setColor(dark);
    // The lines run one pixel outside r, so the bevel surrounds the area without covering it.
    // drawLine includes both ends, so each side spans width + 2 pixels.
    g.drawLine(r.x - 1, r.y - 1, r.x + r.width, r.y - 1);
    g.drawLine(r.x - 1, r.y - 1, r.x - 1, r.y + r.height);
    g.setColor(light);
    g.drawLine(r.x - 1, r.y + r.height, r.x + r.width, r.y + r.height);
    g.drawLine(r.x + r.width, r.y - 1, r.x + r.width, r.y + r.height);
  }
}

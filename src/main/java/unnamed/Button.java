package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * <p> Simple button.  Support on/off.
 */
public final class Button extends Rect {
  private GuiImage content;
  private GuiImage altContent;
  private String label = "";
  private int iconWidth;
  private boolean enabled = true;
  private int type;
  private boolean pressed;
  private boolean centered;
  /**
   * The value -1 means no anchor yet; the first setPosition adopts its position as the anchor.
   */
  private int anchorX = -1;
  private int anchorY = -1;
  private static Rect touchArea;
  private static int touchMargin;

  static {
    MultiME.classLoaded("ac");
    touchArea = new Rect();
    touchMargin = 6;
  }

  /**
   * Create new button.
   *
   * @param content    content in released state
   * @param altContent content in pressed state
   * @param iconWidth  size the icon is drawn at, 0 for its own size
   */
  public Button(GuiImage content, GuiImage altContent, int iconWidth) {
    this.content = content;
    this.altContent = altContent;
    // With 0, paint takes the pic.draw path.
    this.iconWidth = iconWidth;
    // The type is always 2 from this constructor, so paint draws sprites rather than the
    // rounded-rect label.
    this.type = 2;
    setSize(content.getWidth(),
      content.getHeight());
  }

  /**
   * @param content    content in released state
   * @param altContent content in pressed state
   */
  public void setContent(GuiImage content, GuiImage altContent) {
    this.content = content;
    this.altContent = altContent;
    setSize(this.content.getWidth(), this.content.getHeight());
    int x = this.x;
    if (centered) {
      // This keeps the button centred when the new sprite has a different width. Example: anchorX
      // 60 and width 40 give x 40.
      x = anchorX - width / 2;
    }
    setX(x);
  }

  /**
   * Paint button.
   *
   * @param g device graphics
   */
  public void paint(Graphics g) {
    if (!enabled) {
      return;
    }

    if (type == 2) {
      GuiImage pic = content;
      if (pressed) {
        pic = altContent;
      }
      if (iconWidth != 0) {
        if (pic.getImage() != null) {
          galaxy.Painter.drawSized(g,
                      pic.getImage(), x,
                      y + height / 2, iconWidth, 6);
        }
      } else {
        // The anchor value 6 equals VCENTER | LEFT, matching y + height / 2.
        pic.draw(g, x,
                    y + height / 2, 6);
      }
    } else {
      fillRoundRect(g, 10, 10, 8947848);
      drawRoundRect(g, 10, 10, 12303291);
      int textX = x + 10;
      if (content != null) {
        if (iconWidth == 0) {
          content.draw(g, textX,
                        y + height / 2, 6);
        } else if (content.getImage() != null) {
          galaxy.Painter.drawSized(g,
                      content.getImage(), textX,
                      y + height / 2, iconWidth, 6);
        }
        textX += content.getWidth() + 10;
      }
      FontRegistry.drawText(g, label, textX,
                   y + height / 2, 2, 3);
    }
  }

  /**
   * Check point for presence in button area.
   *
   * @param x point x-coordinate
   * @param y point y-coordinate
   * @return <code>true</code> if point in area
   */
  public boolean hitTest(int x, int y) {
    boolean picked;
    if (!enabled) {
      picked = false;
    } else {
      // The touch area reaches touchMargin px above the button. Example: y 200 with height 30
      // accepts 194..229.
      touchArea.copyFrom(this);
      touchArea.translate(0, -touchMargin);
      touchArea.setHeight(height + touchMargin);
      picked = touchArea.contains(x, y);
    }

    if (!picked) {
      return false;
    }

    // Only release() clears the pressed state.
    pressed = true;

    return true;
  }

  /**
   * Release button.
   */
  public void release() {
    pressed = false;
  }

  /**
   * Center button horizontally.
   *
   * @param centered whether to center
   */
  public void setCentered(boolean centered) {
    this.centered = centered;
  }

  /**
   * Set anchor point.
   *
   * @param x anchor x-coordinate
   * @param y anchor y-coordinate
   */
  public void setAnchor(int x, int y) {
    anchorX = x;
    anchorY = y;
  }

  /**
   * Set button topleft corner.
   *
   * @param x x-coordinate
   * @param y y-coordinate
   */
  @Override
  public void setPosition(int x, int y) {
    if (anchorX == -1 &&
        anchorY == -1) {
      anchorX = x;
      anchorY = y;
    }
    if (centered) {
      x = anchorX - width / 2;
    }
    super.setPosition(x, y);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ac");
    touchArea = new Rect();
    touchMargin = 6;
  }

  public static void staticSuperCleaningRoutine() {
    // After this runs, hitTest needs staticClinitSuperClone first to recreate touchArea.
    touchArea = null;
    touchMargin = 0;
  }
}

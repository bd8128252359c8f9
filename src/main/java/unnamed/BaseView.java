package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the chat view and the smiley picker: bounds in the caller's translated coordinates, a
 * header line, rows scrolled from topIndex, and the key and pointer protocol (-1 not handled).
 */
public abstract class BaseView {
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  protected int drawHeight;
  protected int topIndex;
  /** One past the last row shown, kept by scrollTo. */
  protected int endIndex;
  protected int itemCount;
  protected int visibleRows;
  protected boolean cyclic;
  protected boolean focused = true;
  protected int labelX;
  protected int labelY;
  /** Font slot of the header line. */
  protected int labelWidth = 3;
  protected int scrollResult;
  protected int state;
  protected int hitResult;
  protected boolean pendingRelease;
  protected final KeyInput input;

  protected BaseView(KeyInput input) {
    this.input = input;
  }

  /** @return the height of the header line */
  public int getHeaderHeight() {
    return FontRegistry.getLineHeight(labelWidth) + 2;
  }

  public int getHeight() {
    return height;
  }

  public void setBounds(int width, int height) {
    this.width = width;
    this.height = height;
    drawHeight = height;
    labelX = x + 4;
    labelY = y + 1;
  }

  public void setSelectable(boolean selectable) {
  }

  public void setMargins(int marginX, int marginY) {
  }

  public void setCellMetrics(int stride, int marginX, int marginY) {
  }

  /** Puts row index at the top, clamped to the rows there are; wraps instead when cyclic and asked. */
  public void scrollTo(int index, boolean wrap) {
    int last = Math.max(0, itemCount - visibleRows);
    if (wrap && cyclic) {
      index = index < 0 ? last : index > last ? 0 : index;
    }
    topIndex = Math.max(0, Math.min(index, last));
    endIndex = Math.min(topIndex + visibleRows, itemCount);
  }

  /** @return -1 when nothing is to be drawn, 1 when a header line is reserved above the rows */
  public int paint(Graphics g) {
    return getHeaderHeight() > 0 ? 1 : 0;
  }

  /** @return -1 when the view takes no keys */
  public int handleInput() {
    return focused ? 0 : -1;
  }

  /** @return -1 when the view is not updated */
  public int update() {
    return focused ? 0 : -1;
  }

  /** @return -1 outside the view, 2 on the header line, else 0 after the selectAt hook */
  public int onPointerPressed(int px, int py) {
    if (px < x || py < y || px >= x + width || py >= y + height) {
      return -1;
    }
    if (py < y + getHeaderHeight()) {
      return 2;
    }
    selectAt(px, py);
    return 0;
  }

  /** Lays the view out for its bounds. */
  public void layout() {
  }

  /** Selects what lies at a point inside the view. */
  public void selectAt(int px, int py) {
  }
}

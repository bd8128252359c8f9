package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;

/**
 * Base of the page controls (picker, text field, carousel): their area, the keys they read and
 * the action their last key produced.
 */
public class Control {
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  /** Result of the last handleKeys: 0 none, 2 soft key, 3 or 4 done. */
  protected int action;
  /** Font slot. */
  protected int font;
  /** First character shown (carousel). */
  protected int offset;
  protected int contentHeight;
  protected int scrollLimit;
  /** First character shown (text field). */
  protected int scrollOffset;
  protected KeyInput keys;

  public Control(KeyInput keys) {
    this.keys = keys;
  }

  /** @return 0 when the tap is left to the control */
  public int handlePointer(int px, int py) {
    return 0;
  }

  /** @return the action, or less than 0 when the keys are not taken */
  public int handleKeys() {
    return 0;
  }

  /** @return -1 when nothing was drawn */
  public int paint(Graphics g) {
    return 0;
  }

  public void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /** Clears the last action before the control is laid out again. */
  public void prepare() {
    action = 0;
  }

  public void notifyChanged() {
    GameScreen.requestRepaint();
  }
}

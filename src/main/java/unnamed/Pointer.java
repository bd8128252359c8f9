package unnamed;

/**
 * The last press on the touch screen, until a screen consumes it.
 */
public final class Pointer {
  private int x;
  private int y;
  private boolean pressed;

  public synchronized void press(int x, int y) {
    this.x = x;
    this.y = y;
    pressed = true;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public synchronized boolean isPressed() {
    return pressed;
  }

  public synchronized void consume() {
    pressed = false;
  }
}

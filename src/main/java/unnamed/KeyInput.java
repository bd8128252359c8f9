package unnamed;

/**
 * Key state of the canvas as bits: digits 0-9 are bits 1..512, then star, the four directions,
 * clear (65536), left soft key (131072), right soft key / back (262144) and fire.
 * The key pressed since the last tick stays pending until clear(); held digit and direction keys
 * repeat, the others act once a press.
 */
public final class KeyInput {
  public static final int KEY_STAR = 1024;
  public static final int UP = 4096;
  public static final int DOWN = 8192;
  public static final int LEFT = 16384;
  public static final int RIGHT = 32768;
  public static final int CLEAR = 65536;
  public static final int SOFT_LEFT = 131072;
  public static final int SOFT_RIGHT = 262144;
  public static final int FIRE = 524288;
  /** Ticks a key is held before it repeats. */
  private static final int REPEAT_DELAY = 4;
  /** Keys that repeat while held: the digits and the directions. */
  private static final int REPEATING = 1023 | UP | DOWN | LEFT | RIGHT;

  private int pending;
  private int held;
  private int heldTicks;
  private boolean tap;

  public synchronized void press(int key) {
    pending |= key;
    held |= key;
    heldTicks = 0;
    tap = false;
  }

  public synchronized void release(int key) {
    held &= ~key;
  }

  /** Called once a tick: a repeating key held long enough is pending again. */
  public synchronized void tick() {
    if (held != 0 && ++heldTicks > REPEAT_DELAY) {
      pending |= held & REPEATING;
    }
  }

  public synchronized int getKey() {
    return pending;
  }

  public synchronized void clear() {
    pending = 0;
    tap = false;
  }

  /** Posts a key as if it was pressed; a tap on the screen posts the soft keys this way. */
  public synchronized void addFlag(int key) {
    pending |= key;
    tap = true;
  }

  public boolean isUp() {
    return (getKey() & (UP | 4)) != 0;
  }

  public boolean isDown() {
    return (getKey() & (DOWN | 256)) != 0;
  }

  public boolean isLeft() {
    return (getKey() & (LEFT | 16)) != 0;
  }

  public boolean isRight() {
    return (getKey() & (RIGHT | 64)) != 0;
  }

  /** @return -1 up, 1 down, 0 neither, for the key pressed this tick */
  public synchronized int getScrollDelta() {
    return heldTicks > REPEAT_DELAY ? 0 : direction(pending);
  }

  /** @return -1 up, 1 down, 0 neither, for a held key that repeats */
  public synchronized int getRepeatDelta() {
    return heldTicks > REPEAT_DELAY ? direction(held) : 0;
  }

  private static int direction(int keys) {
    if ((keys & (UP | 4)) != 0) {
      return -1;
    }
    return (keys & (DOWN | 256)) != 0 ? 1 : 0;
  }

  public synchronized boolean isKeyHeld(int mask) {
    return (held & mask) != 0;
  }

  /** @return true when the pending key was posted by a tap on the screen */
  public synchronized boolean isTap() {
    return tap;
  }

  public static boolean isCloseKey(int key) {
    return (key & CLEAR) != 0;
  }

  public static boolean isBackKey(int key) {
    return (key & SOFT_RIGHT) != 0;
  }

  public static boolean isMenuKey(int key) {
    return (key & SOFT_LEFT) != 0;
  }

  public static boolean isActionKey(int key) {
    return (key & (FIRE | 32)) != 0;
  }
}

package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Painter;

/**
 * A moving object in the room scene (kind 2): it cycles through its looks (an image, a time and
 * an offset each) while it stands, jumps or flies from point to point.
 */
public final class Fleet extends SceneObject {
  /** Speed in percent that new objects start with (loadSettings). */
  private static int defaultSpeed = 100;
  /** Owner names registered by the server, by owner id. */
  private static Hashtable ownerNames = new Hashtable();

  private final int ownerId;
  private final int layer;
  private final int[] images;
  private final int[] times;
  private final int[][] offsets;
  private final GuiImage[] loaded;
  private int[] stops;
  private int stopIndex;
  private long lookStart;
  private int speed = defaultSpeed;
  private float fromX;
  private float fromY;
  private float toX;
  private float toY;
  private int arc;
  private long moveStart;
  private int moveTime;
  private boolean moving;
  private boolean finishOnArrival;
  private int state;

  /**
   * Looks i: image id images[i], shown times[i] ms, drawn offsets[i] from the position; layer -1,
   * 0 or 1 puts it below, among or above the players.
   */
  public Fleet(int id, String name, int ownerId, int layer, int x, int y, int[] images, int[] times, int[][] offsets) {
    this.id = id;
    this.name = name;
    this.ownerId = ownerId;
    this.layer = layer;
    this.x = x;
    this.y = y;
    this.images = images;
    this.times = times;
    this.offsets = offsets;
    this.loaded = new GuiImage[images.length];
    setStops(null);
  }

  /** Reads the speed in percent that objects created afterwards start with. */
  public static void loadSettings(String s) {
    defaultSpeed = Painter.toInt(Painter.split(s)[0]);
  }

  public static void setOwnerName(int ownerId, String name, String s) {
    ownerNames.put(new Integer(ownerId), name);
  }

  public static void releaseOwner(int ownerId) {
    ownerNames.remove(new Integer(ownerId));
  }

  public int getKind() {
    return 2;
  }

  public int getLayer() {
    return layer;
  }

  public int getOwnerId() {
    return ownerId;
  }

  /** The name it was created with, else its owner's registered name. */
  public String getName() {
    return name != null ? name : (String) ownerNames.get(new Integer(ownerId));
  }

  /** Stands at the point at once. */
  public void setPosition(float x, float y) {
    moving = false;
    this.x = (int) x;
    this.y = (int) y;
    state = 2;
  }

  /** Flies from where it is to (x, y) in time ms, on an arc height pixels high, and stays. */
  public void moveTo(int x, int y, int height, int time) {
    startMove(this.x, this.y, x, y, height, time, false);
  }

  /** Flies from the first point to the second in time ms and is then finished. */
  public void move(float x1, float y1, float x2, float y2, int time) {
    startMove(x1, y1, x2, y2, 0, time, true);
  }

  private void startMove(float x1, float y1, float x2, float y2, int height, int time, boolean finish) {
    fromX = x1;
    fromY = y1;
    toX = x2;
    toY = y2;
    arc = height;
    moveTime = time;
    moveStart = System.currentTimeMillis();
    finishOnArrival = finish;
    moving = true;
  }

  /** The order its looks are shown in; null shows them all in turn. */
  public void setStops(int[] stops) {
    if (stops == null) {
      stops = new int[images.length];
      for (int i = 0; i < stops.length; i++) {
        stops[i] = i;
      }
    }
    this.stops = stops;
    stopIndex = 0;
    lookStart = System.currentTimeMillis();
  }

  /** Speed of the looks in percent (100 = the times as sent). */
  public void setSpeed(int speed) {
    this.speed = speed;
  }

  public int pollState() {
    int result = state;
    state = 0;
    return result;
  }

  public boolean tick() {
    if (!moving) {
      return false;
    }
    long elapsed = System.currentTimeMillis() - moveStart;
    float p = moveTime <= 0 || elapsed >= moveTime ? 1f : (float) elapsed / moveTime;
    x = (int) (fromX + (toX - fromX) * p);
    y = (int) (fromY + (toY - fromY) * p - 4 * arc * p * (1 - p));
    if (p >= 1f) {
      moving = false;
      state = finishOnArrival ? 1 : 2;
    }
    return true;
  }

  public void animate() {
    int i = look();
    if (stops.length > 0 && speed > 0
        && (i < 0 || System.currentTimeMillis() - lookStart >= (long) times[i] * 100 / speed)) {
      stopIndex = (stopIndex + 1) % stops.length;
      lookStart = System.currentTimeMillis();
    }
  }

  /** @return the index of the look shown now, or -1 when it has none */
  private int look() {
    if (stops.length == 0 || stops[stopIndex] < 0 || stops[stopIndex] >= images.length) {
      return -1;
    }
    return stops[stopIndex];
  }

  private GuiImage image() {
    int i = look();
    if (i < 0) {
      return null;
    }
    if (loaded[i] == null) {
      loaded[i] = ResourceManager.getImageEntryById(images[i], true, true);
    }
    return loaded[i];
  }

  public int getLeft() {
    GuiImage image = image();
    return x - (image == null ? 10 : image.getWidth() / 2);
  }

  public int getRight() {
    GuiImage image = image();
    return x + (image == null ? 10 : image.getWidth() / 2);
  }

  protected int getHeight() {
    GuiImage image = image();
    return image == null ? 10 : Math.max(image.getHeight(), 10);
  }

  public void paint(Graphics g, int sx, int sy) {
    GuiImage image = image();
    if (image != null) {
      int i = look();
      image.draw(g, sx + x + offsets[i][0], sy + y + offsets[i][1], Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  public void collectImageNames(Vector out) {
    for (int i = 0; i < loaded.length; i++) {
      addName(out, loaded[i]);
    }
  }
}

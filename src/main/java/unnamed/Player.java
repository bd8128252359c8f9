package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A player in the room scene (CharMath's Metrics, kind 1): a head drawn on a body, or custom
 * images, standing at x on the scene's floor, with clan, status and the numbers the server sends.
 */
public final class Player extends SceneObject {
  /** Head and body number a player gets when custom images are off: the bundled defaults. */
  public static int defaultImage;
  public static int defaultImageFrame;
  /** Depth bounds of the scene's drawing passes; one bound, so all players draw in one pass. */
  public static int[] depthLevels = {0};
  /** Heights of the bundled heads 1-49 and bodies 1-51, read by init. */
  public static int[] firstHeights = new int[49];
  public static int[] secondHeights = new int[51];
  /** Widest span of a pulsing bar and its step per frame. */
  public static int pulseSize = 20;
  public static int pulseStep = 2;
  /** Pixels a walking player moves a tick. */
  private static final int WALK_STEP = 4;
  /** Display names registered by the server, by player id. */
  private static Hashtable ownerNames = new Hashtable();

  private String clan;
  private int status;
  private int head;
  private int body;
  private GuiImage headImage;
  private GuiImage bodyImage;
  private boolean fetched;
  private ViewEntry animations;
  private boolean animated;
  private boolean paused;
  /** Colour of the highlight: the first of the record's colours. */
  private int color;
  private int level;
  private int mode;
  private int flags;
  private int count;
  private boolean highlighted;
  private int flashTicks;
  private int targetX;
  private boolean leaving;
  private int leaveTicks;
  private int state;

  /** Reads the heights of the bundled heads (ids 54-102) and bodies (ids 2-52) just loaded. */
  public static void init() {
    defaultImage = ResourceManager.headId;
    defaultImageFrame = ResourceManager.bodyId;
    for (int i = 0; i < firstHeights.length; i++) {
      firstHeights[i] = heightOf(ResourceManager.getImage(54 + i));
    }
    for (int i = 0; i < secondHeights.length; i++) {
      secondHeights[i] = heightOf(ResourceManager.getImage(2 + i));
    }
  }

  private static int heightOf(Image image) {
    return image == null ? 0 : image.getHeight();
  }

  private static int heightOf(GuiImage image) {
    return image == null ? 0 : image.getHeight();
  }

  private static int widthOf(GuiImage image) {
    return image == null ? 0 : image.getWidth();
  }

  /** Fills the span a..b from top to bottom in the colour, in segments step rows high. */
  public static void drawPulse(Graphics g, int a, int b, int top, int bottom, int step, int r, int gr, int bl) {
    g.setColor(r & 255, gr & 255, bl & 255);
    for (int y = top; y < bottom; y += Math.max(step, 2)) {
      g.fillRect(a, y, b - a, Math.min(Math.max(step, 2) - 1, bottom - y));
    }
  }

  /** Extra tolerance of the character-mixing routine. */
  public static int extraTolerance(int tolerance) {
    return 0;
  }

  /** Registers the display name of player id; the third string is not kept. */
  public static void setOwnerName(int id, String name, String s) {
    ownerNames.put(new Integer(id), name);
  }

  public static void releaseOwner(int id) {
    ownerNames.remove(new Integer(id));
  }

  public int getKind() {
    return 1;
  }

  /** The registered display name when there is one, else the record's name. */
  public String getName() {
    String registered = (String) ownerNames.get(new Integer(id));
    return registered != null ? registered : name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Sets the clan. */
  public void setTitle(String clan) {
    this.clan = clan;
  }

  public String getClanName() {
    return clan;
  }

  /** The record's number, which names the player in later lines: its id. */
  public void setTypeId(int id) {
    this.id = id;
  }

  /** Status icon 0-7, drawn above the head. */
  public void setStatus(int status) {
    this.status = status;
  }

  /** Head and body numbers (0 = default), as DualValuePicker picks them. */
  public void setImage(int head, int body) {
    this.head = head;
    this.body = body;
    fetched = false;
  }

  public void setAnimations(ViewEntry animations) {
    this.animations = animations;
  }

  public void clearAnimations() {
    animations = null;
    animated = false;
  }

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  /** Starts the custom images. */
  public void startAnimation() {
    for (int i = 0; animations != null && i < animations.getSpriteCount(); i++) {
      animations.getSprite(i).start();
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  /** Fetches the head and body images (bundled, from the store or downloaded). */
  public void loadImages() {
    if (!fetched) {
      fetched = true;
      headImage = ResourceManager.getHeadImage(head == 0 ? ResourceManager.headId : head);
      bodyImage = ResourceManager.getBodyImage(body == 0 ? ResourceManager.bodyId : body);
    }
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    targetX = x;
  }

  public void setColors(int c1, int c2, int c3, int c4) {
    color = c1;
  }

  /** A server action on this player (four numbers); nothing is kept. */
  public void setBounds(int a, int b, int c, int d) {
  }

  /** Walks to x, or stands there at once when walk is false. */
  public void setOwner(int x, boolean walk) {
    targetX = x;
    if (!walk) {
      this.x = x;
      state = 2;
    }
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  /** A number shown above the player while above 0. */
  public void setCount(int count) {
    this.count = count;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
    flashTicks = 0;
  }

  /** Leaves: blinks for steps × 10 ticks, then reports finished. */
  public void fadeOut(int steps) {
    leaving = true;
    leaveTicks = steps * 10;
  }

  /** Flashes the highlight for a second. */
  public void activate() {
    flashTicks = 20;
  }

  /** The home player has no extra step. */
  public boolean tickHome() {
    return false;
  }

  public int getDepth() {
    return 0;
  }

  public boolean isHidden() {
    return leaving;
  }

  public int getLeft() {
    return x - getWidth() / 2;
  }

  public int getRight() {
    return x + getWidth() / 2;
  }

  private int getWidth() {
    if (animations != null) {
      return Math.max(animations.getBounds(true).getWidth(), 20);
    }
    return Math.max(Math.max(widthOf(bodyImage), widthOf(headImage)), 20);
  }

  protected int getHeight() {
    if (animations != null) {
      return Math.max(animations.getBounds(true).getHeight(), 20);
    }
    return Math.max(heightOf(bodyImage) + heightOf(headImage), 20);
  }

  public boolean isAt(int px, int py, int sx, int sy) {
    return hitTest(px, py, sx, sy);
  }

  public int pollState() {
    int result = state;
    state = 0;
    if (leaving && leaveTicks <= 0) {
      result = 1;
    }
    return result;
  }

  public boolean tick() {
    if (flashTicks > 0) {
      flashTicks--;
    }
    if (leaving) {
      leaveTicks--;
      return true;
    }
    if (x != targetX) {
      x = Math.abs(targetX - x) <= WALK_STEP ? targetX : x + (targetX > x ? WALK_STEP : -WALK_STEP);
      state = 2;
      return true;
    }
    return false;
  }

  public void animate() {
    if (animations != null && animated && !paused) {
      animations.updateAnimation();
    }
  }

  /** Draws the custom images, or the body with the head on it; a leaving player blinks. */
  public void paintBody(Graphics g, int sx, int sy) {
    if (leaving && leaveTicks % 2 == 1) {
      return;
    }
    if (animations != null) {
      animations.paint(g, sx + x, sy + y);
      return;
    }
    loadImages();
    if (bodyImage != null) {
      bodyImage.draw(g, sx + x, sy + y, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (headImage != null) {
      headImage.draw(g, sx + x, sy + y - heightOf(bodyImage), Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  /** Draws the highlight under the feet and the status icon above the head. */
  public void paint(Graphics g, int sx, int sy) {
    if (highlighted || flashTicks % 4 >= 2) {
      g.setColor(color);
      g.drawArc(sx + getLeft(), sy + y - 4, getRight() - getLeft(), 8, 0, 360);
    }
    ResourceManager.drawIcon(g, sx + x, sy + y - getHeight(), Graphics.BOTTOM | Graphics.HCENTER, status);
  }

  /** Draws the count above the player. */
  public void paintOverlay(Graphics g, int sx, int sy) {
    if (count > 0) {
      FontRegistry.drawText(g, String.valueOf(count), sx + x, sy + y - getHeight() - 12, 1, 4);
    }
  }

  public void collectImageNames(Vector out) {
    addName(out, headImage);
    addName(out, bodyImage);
    for (int i = 0; animations != null && i < animations.getSpriteCount(); i++) {
      addName(out, animations.getSprite(i).getImage());
    }
  }
}

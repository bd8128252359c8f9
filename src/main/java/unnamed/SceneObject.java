package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A thing standing in the room scene (CharMath): a player (kind 1) or a moving object (kind 2),
 * placed by x along the scene; sx and sy are the scene's scroll offset and the view bottom.
 */
public abstract class SceneObject {
  /** Whether the scene's ticker shows the name while this object is selected. */
  public boolean nameShown = true;
  protected int id;
  protected String name;
  protected int x;
  protected int y;

  public int getId() {
    return id;
  }

  /** @return 1 for a player, 2 for a moving object */
  public abstract int getKind();

  /** @return -1 below the players, 0 among them, 1 above them */
  public int getLayer() {
    return 0;
  }

  public String getName() {
    return name;
  }

  public final int getX() {
    return x;
  }

  public abstract int getLeft();

  public abstract int getRight();

  /** @return the height above the anchor that hit tests take */
  protected abstract int getHeight();

  public boolean isHidden() {
    return false;
  }

  public boolean isSelectable() {
    return !isHidden();
  }

  /** True when the point lies on the object drawn with scroll sx and view bottom sy. */
  public boolean hitTest(int px, int py, int sx, int sy) {
    return Rect.contains(getLeft() + sx, sy + y - getHeight(), getRight() - getLeft(), getHeight(), px, py);
  }

  public abstract void paint(Graphics g, int sx, int sy);

  /** Advances what is drawn; only called while the object is on screen. */
  public void animate() {
  }

  /** @return 0 nothing to do, 1 finished (the scene drops it), 2 moved (the scene re-sorts) */
  public int pollState() {
    return 0;
  }

  /** @return true while the object is still moving or changing */
  public boolean tick() {
    return false;
  }

  /** Adds the names of the images this object uses, once each. */
  public void collectImageNames(Vector out) {
  }

  /** Adds the image's name to out unless it is null or already there. */
  static void addName(Vector out, GuiImage image) {
    if (image != null && image.getName() != null && out.indexOf(image.getName()) < 0) {
      out.addElement(image.getName());
    }
  }
}

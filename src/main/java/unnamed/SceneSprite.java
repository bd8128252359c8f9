package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One image entry placed at an offset with a Graphics anchor: a view's frame or a scene sprite. */
public final class SceneSprite {
  private GuiImage image;
  private String name;
  private int x;
  private int y;
  private int anchor;

  public SceneSprite(GuiImage image) {
    this.image = image;
  }

  /** Names the image; request fetches it now, otherwise start() does. */
  public SceneSprite(String name, boolean request) {
    this.name = name;
    if (request) {
      start();
    }
  }

  /** Wraps a bundled image (type as GuiImage states, 1 bundled). */
  public SceneSprite(Image image, int type) {
    this(new GuiImage(null, image, type));
  }

  /** Requests the named image from the store once. */
  public void start() {
    if (image == null && name != null) {
      image = ResourceManager.getImageEntry(name);
    }
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setPriority(int priority) {
  }

  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  public void paint(Graphics g, int x, int y) {
    paint(g, x, y, -1);
  }

  /** Draws at the given origin plus the offset; anchor -1 takes the sprite's own. */
  public void paint(Graphics g, int x, int y, int anchor) {
    if (image != null) {
      image.draw(g, x + this.x, y + this.y, anchor == -1 ? this.anchor : anchor);
    }
  }

  /** @return the image width (0 while there is none) */
  public int getType() {
    return image == null ? 0 : image.getWidth();
  }

  public int getLeft() {
    int w = getType();
    return x - ((anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0);
  }

  public int getTop() {
    int h = image == null ? 0 : image.getHeight();
    return y - ((anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0);
  }

  public int getRight() {
    return getLeft() + getType();
  }

  public int getBottom() {
    return getTop() + (image == null ? 0 : image.getHeight());
  }

  public GuiImage getImage() {
    return image;
  }

  public void setImage(GuiImage image) {
    this.image = image;
  }

  public String getImageName() {
    return image != null ? image.getName() : name;
  }

  public boolean isLoaded() {
    return image != null && image.isLoaded();
  }
}

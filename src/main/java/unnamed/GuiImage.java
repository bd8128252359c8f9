/*
 * Wraps an LCDUI Image with a name, caption, integer type code and visible and enabled flags. An
 * Image attached by setImage sets type 4, type 5 reports as dynamic and type 3 as not renderable.
 * When no image is attached, width and height fall back to stored values and drawing does nothing.
 * resolve looks up a registered instance by name through ResourceManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class GuiImage
{
  
  private Image image;
  private String name;
  private String caption;
  private long timestamp;
  private int type;
  private int fallbackWidth;
  private int fallbackHeight;
  
  private boolean visible = true;
  
  private boolean enabled = true;
  
  static {
    MultiME.classLoaded("bm");
  }
  
  public GuiImage(String s)
  {
    name = s;
    // The name is stored before the load call, so ResourceManager can use it during loading.
    ResourceManager.applyBlank(this, 1);
    type = 4;
  }
  
  public GuiImage(String s, int i)
  {
    name = s;
    type = i;
  }
  
  public GuiImage(String s, Image image1, int i)
  {
    name = s;
    type = i;
    image = image1;
  }

  public GuiImage(Image image)
  {
    this.image = image;
    type = 4;
  }
    
  public final boolean isDynamic()
  {
    if( type == 5 )
      return true;
    
    return false;
  }
  
  /**
   * Copies every field, so both objects then share the same Image reference.
   */
  public final void copyFrom( GuiImage source )
  {
    this.image = source.image;
    name = source.name;
    caption = source.caption;
    timestamp = source.timestamp;
    type = source.type;
    fallbackWidth = source.fallbackWidth;
    fallbackHeight = source.fallbackHeight;
    visible = source.visible;
    enabled = source.enabled;
  }
  
  public final void setVisible(boolean flag)
  {
    visible = flag;
  }

  public final boolean isVisible()
  {
    return visible;
  }
  
  public final void setEnabled(boolean flag)
  {
    enabled = flag;
  }

  public final boolean isEnabled()
  {
    return enabled;
  }

  public final void setImage(Image image1)
  {
    image = image1;
    type = 4;
  }

  public final Image getImage()
  {
    return image;
  }

  public final void setName(String s)
  {
    name = s;
  }
  
  public final String getName()
  {
    return name;
  }

  public final void setCaption(String s)
  {
    caption = s;
  }

  public final String getCaption()
  {
    return caption;
  }

  public final void setType(int i)
  {
    type = i;
  }

  public final int getType()
  {
    return type;
  }

  public final int getWidth()
  {
    if(image == null)
      return fallbackWidth;
    else
      return image.getWidth();
  }

  public final int getHeight()
  {
    if(image == null)
      return fallbackHeight;
    else
      return image.getHeight();
  }
  
  /**
   * Passes the anchor straight to Graphics.drawImage and does nothing while no image is
   * attached.
   */
  public final void draw(Graphics g, int x, int y, int anchor)
  {
    if(image != null)
      g.drawImage(image, x, y, anchor);
  }

  /**
   * Returns null for an unnamed image instead of querying ResourceManager.
   */
  public final GuiImage resolve()
  {
    if(name == null)
      return null;
    else
      return ResourceManager.getImageEntry(name);
  }

  public final boolean isRenderable()
  {
    if(type == 3)
      return false;
    else
      return true;
  }

  /** True once an image is attached and the entry is not waiting for its download. */
  public final boolean isLoaded()
  {
    return image != null && isRenderable();
  }
  
  /**
   * Repeats the load report made by the static initializer.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("bm");
  }
  
  public static void staticSuperCleaningRoutine() {}
  
}

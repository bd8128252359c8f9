/*
 * Wraps an LCDUI Image with a name, fallback name, integer type code and persistent and
 * connectionEnabled flags. An Image attached by setImage sets type 4, type 5 reports as dynamic
 * and type 3 as not renderable.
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
  private String fallbackName;
  private long timestamp;
  private int type;
  private int fallbackWidth;
  private int fallbackHeight;
  
  private boolean persistent = true;
  
  private boolean connectionEnabled = true;
  
  static {
    MultiME.classLoaded("bm");
  }
  
  public GuiImage(String s)
  {
    name = s;
    // applyBlank attaches ResourceManager's shared 1x1 blank image, or null before its first pack.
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
    fallbackName = source.fallbackName;
    timestamp = source.timestamp;
    type = source.type;
    fallbackWidth = source.fallbackWidth;
    fallbackHeight = source.fallbackHeight;
    persistent = source.persistent;
    connectionEnabled = source.connectionEnabled;
  }
  
  public final void setPersistent(boolean flag)
  {
    persistent = flag;
  }

  public final boolean isPersistent()
  {
    return persistent;
  }
  
  public final void setConnectionEnabled(boolean flag)
  {
    connectionEnabled = flag;
  }

  public final boolean isConnectionEnabled()
  {
    return connectionEnabled;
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

  public final void setFallbackName(String s)
  {
    fallbackName = s;
  }

  public final String getFallbackName()
  {
    return fallbackName;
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

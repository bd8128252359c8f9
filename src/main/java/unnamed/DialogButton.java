/*
 * A pressable dialog button that draws either an icon pair (style 2) or a rounded box with an
 * optional icon and a text label, and tests touches against itself. contains both tests a point
 * and sets the pressed flag, release clears it, and paint shows the pressed icon while the flag
 * holds. When centered, x is kept at the anchor minus half the width, so the anchor stays the
 * horizontal centre when images change size.
 */
package unnamed;

import galaxy.Painter;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class DialogButton
  extends Rect
{
  private String label;
  private GuiImage normalIcon;
  private GuiImage pressedIcon;
  private int iconSize;
  private boolean pressed;
  private boolean centered;
  private boolean enabled;
  private int style;
  private int anchorX;
  private int anchorY;
  /**
   * One scratch rectangle shared by every button for hit tests, so contains builds its enlarged
   * box without allocating.
   */
  private static Rect sharedBox;
  private static int margin;
  
  public DialogButton(GuiImage normalIcon, GuiImage pressedIcon, int size)
  {
    label = "";
    enabled = true;
    anchorX = -1;
    anchorY = -1;
    this.normalIcon = normalIcon;
    this.pressedIcon = pressedIcon;
    iconSize = size;
    style = 2;
    setSize(normalIcon.getWidth(), normalIcon.getHeight());
  }
  
  public final void setImages(GuiImage normalImage, GuiImage pressedImage)
  {
    normalIcon = normalImage;
    pressedIcon = pressedImage;
    setSize(normalIcon.getWidth(), normalIcon.getHeight());
    
    // The width may have changed with the new image, so a centered button recomputes its left edge
    // from the anchor. Otherwise it keeps its current x.
    int left = x;
    if (centered) {
      left = anchorX - width / 2;
    }
    setX(left);
  }
  
  public final void paint(Graphics g)
  {
    if (!enabled) {
      return;
    }
    if (style == 2)
    {
      GuiImage img;
      if (!pressed) {
        img = normalIcon;
      } else {
        img = pressedIcon;
      }
      if (iconSize != 0)
      {
        if (img.getImage() != null) {
          Painter.drawSized(g, img.getImage(), x, y + height / 2, iconSize, 6);
        }
      }
      else {
        img.draw(g, x, y + height / 2, 6);
      }
    }
    else
    {
      // Any style other than 2 draws a rounded box, then the icon 10 px in from the left edge,
      // then the label 10 px past the icon's right edge.
      fillRoundRect(g, 10, 10, 8947848);
      
      drawRoundRect(g, 10, 10, 12303291);
      
      int textX = x + 10;
      if (normalIcon != null)
      {
        if (iconSize == 0) {
          normalIcon.draw(g, textX, y + height / 2, 6);
        } else if (normalIcon.getImage() != null) {
          Painter.drawSized(g, normalIcon.getImage(), textX, y + height / 2, iconSize, 6);
        }
        textX += normalIcon.getWidth() + 10;
      }
      FontRegistry.drawText(g, label, textX, y + height / 2, 2, 3);
    }
  }
  
  public final boolean contains(int px, int py)
  {
    boolean result;
    if (!enabled)
    {
      result = false;
    }
    else
    {
      // Hit area is extended upwards by the margin
      sharedBox.copyFrom(this);
      sharedBox.translate(0, -margin);
      sharedBox.setHeight(height + margin);
      result = sharedBox.contains(px, py);
    }
    // A hit sets the pressed flag as a side effect; it stays set until release is called.
    if (result)
    {
      pressed = true;
      return true;
    }
    return false;
  }
  
  public final void release()
  {
    pressed = false;
  }
  
  public final void setCentered(boolean centered)
  {
    this.centered = centered;
  }
  
  public final void setAnchor(int x, int y)
  {
    anchorX = x;
    anchorY = y;
  }
  
  @Override
  public final void setPosition(int x, int y)
  {
    // If no anchor was set, the first position becomes the anchor, and later moves keep centring
    // on it.
    if ((anchorX == -1) && (anchorY == -1))
    {
      anchorX = x;
      anchorY = y;
    }
    if (centered) {
      x = anchorX - width / 2;
    }
    super.setPosition(x, y);
  }
  
  public static void staticSuperCleaningRoutine()
  {
    sharedBox = null;
    margin = 0;
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bo");
    sharedBox = new Rect();
    margin = 6;
  }
  
  static
  {
    MultiME.classLoaded("bo");
    sharedBox = new Rect();
    margin = 6;
  }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An inline view ({@code <view id w h>}): a box of the given size with the view (ViewEntry)
 * standing on its bottom centre.
 */
public final class Spacer extends Panel {
  private ViewEntry view;

  public Spacer(Screen owner, ViewEntry view, int width, int height) {
    super(owner);
    this.view = view;
    bounds.setSize(width, height);
  }

  protected void layoutFlow(int x, int y, int width) {
    bounds.setPosition(x, y);
  }

  public void paint(Graphics g) {
    view.paint(g, bounds.getX() + bounds.getWidth() / 2, bounds.getBottom());
  }
}

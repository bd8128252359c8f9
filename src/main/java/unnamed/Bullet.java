package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list bullet ({@code <li>}): a dot in a square one line high.
 */
public final class Bullet extends Panel {
  public Bullet(Screen owner) {
    super(owner);
  }

  protected void layoutFlow(int x, int y, int width) {
    int h = FontRegistry.getLineHeight(2);
    bounds.setBounds(x, y, h, h);
  }

  public void paint(Graphics g) {
    int d = bounds.getHeight() / 3;
    g.setColor(0xFFFFFF);
    g.fillArc(bounds.getX() + d, bounds.getY() + d, d, d, 0, 360);
  }
}

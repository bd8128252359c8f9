package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A link ({@code <a href>}, kind 1, flows and wraps as text) or a button ({@code <button>}, kind 2,
 * a framed block). Activating a link opens its page; a button fires its action or sends the
 * page's values to its link.
 */
public class ComponentKinds extends Label implements Presentable {
  public static final int LINK = 1;
  public static final int BUTTON = 2;
  private int kind;
  private String href;
  private String action;
  private boolean focused;

  public ComponentKinds(Screen owner, String text, int kind, String href, String action) {
    super(owner, text, 2);
    this.kind = kind;
    this.href = href;
    this.action = action;
  }

  public static boolean isTextItem(Panel p) {
    return p instanceof ComponentKinds && ((ComponentKinds) p).kind == LINK;
  }

  public static boolean isBlockItem(Panel p) {
    return p instanceof ComponentKinds && ((ComponentKinds) p).kind == BUTTON;
  }

  protected Label piece(String part) {
    return new ComponentKinds(screen, part, kind, href, action);
  }

  /** A button is its text with 4 pixels each side and 2 above and below. */
  protected void layoutFlow(int x, int y, int width) {
    if (kind == LINK) {
      super.layoutFlow(x, y, width);
      return;
    }
    bounds.setBounds(x, y, FontRegistry.stringWidth(text, style) + 8, FontRegistry.getLineHeight(style) + 4);
  }

  public void paint(Graphics g) {
    int x = bounds.getX();
    int y = bounds.getY();
    if (kind == BUTTON) {
      bounds.fill(g, focused ? GuiResources.colorHighlight : 0xDDDDDD);
      bounds.drawBorder(g, GuiResources.colorSelection);
      FontRegistry.drawText(g, text, x + 4, y + 2, 0, style);
      return;
    }
    super.paint(g);
    g.setColor(0x6699FF);
    g.drawLine(x, bounds.getBottom() - 1, bounds.getRight() - 1, bounds.getBottom() - 1);
    if (focused) {
      bounds.drawBorder(g, GuiResources.colorOutline);
    }
  }

  public void focus() {
    focused = true;
  }

  public void unfocus() {
    focused = false;
  }

  public void activate() {
    if (action != null) {
      screen.fire(action);
    } else {
      screen.navigate(href, kind == BUTTON);
    }
  }

  public String getName() {
    return null;
  }

  public String getValue() {
    return null;
  }
}

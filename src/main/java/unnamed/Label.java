package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A run of page text in one font slot. A label wider than its row splits at a space: it puts the
 * two pieces in its place in the parent and reports isSplit, so Panel lays out the first piece.
 */
public class Label extends Panel {
  protected String text;
  protected int style;
  private boolean split;

  public Label(Screen owner, String text, int style) {
    super(owner);
    this.text = text;
    this.style = style;
  }

  public int getStyle() {
    return style;
  }

  public String getText() {
    return text;
  }

  public boolean isSplit() {
    return split;
  }

  /** Drops the leading spaces of a label that begins a row. */
  public void trim() {
    int i = 0;
    while (i < text.length() && text.charAt(i) == ' ') {
      i++;
    }
    text = text.substring(i);
  }

  /** @return the width of the longest word */
  public int getMinWidth() {
    int max = 0;
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == ' ') {
        max = Math.max(max, FontRegistry.stringWidth(text.substring(start, i), style));
        start = i + 1;
      }
    }
    return max;
  }

  /** A new label like this one with other text. */
  protected Label piece(String part) {
    return new Label(screen, part, style);
  }

  /**
   * Takes the text's width and one line; text wider than width is cut at the last space that
   * fits, the rest going to a second piece that starts with that space.
   */
  protected void layoutFlow(int x, int y, int width) {
    int w = FontRegistry.stringWidth(text, style);
    if (w > width && parent != null) {
      int cut = text.lastIndexOf(' ');
      while (cut > 0 && FontRegistry.stringWidth(text.substring(0, cut), style) > width) {
        cut = text.lastIndexOf(' ', cut - 1);
      }
      if (cut > 0) {
        split = true;
        Panel[] pieces = {piece(text.substring(0, cut)), piece(text.substring(cut))};
        pieces[0].setParent(parent);
        pieces[1].setParent(parent);
        parent.insertChildren(this, pieces);
        return;
      }
    }
    bounds.setBounds(x, y, w, FontRegistry.getLineHeight(style));
  }

  public void paint(Graphics g) {
    FontRegistry.drawText(g, text, bounds.getX(), bounds.getY(), 0, style);
  }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/** One span of a TextLayout line: a text in a font slot, or a view (a smiley) with its code. */
public final class TextItem {
  private final String text;
  private final int style;
  private final ViewEntry view;
  /** Offset from the line's start. */
  private final int x;
  /** Width the text is clipped to; -1 for none. */
  private int maxWidth = -1;

  public TextItem(String text, int style, int x) {
    this.text = text;
    this.style = style;
    this.x = x;
    this.view = null;
  }

  public TextItem(ViewEntry view, String tag, int x) {
    this.view = view;
    this.text = tag;
    this.x = x;
    this.style = 0;
  }

  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
  }

  /** Paints the span; y is the line's vertical centre. */
  public void paint(Graphics g, int px, int py) {
    if (view != null) {
      view.updateAnimation();
      view.paintWithMode(g, px + x, py, Graphics.LEFT | Graphics.VCENTER);
      return;
    }
    if (maxWidth < 0) {
      FontRegistry.drawText(g, text, px + x, py, 2, style);
      return;
    }
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.clipRect(px + x, cy, maxWidth, ch);
    FontRegistry.drawText(g, text, px + x, py, 2, style);
    g.setClip(cx, cy, cw, ch);
  }

  /** Paints the span with its top at y, and a caret before character caretPos when caretOn. */
  public void paint(Graphics g, int px, int py, boolean caretOn, int caretPos) {
    int h = view != null ? view.getHeight() : FontRegistry.getLineHeight(style);
    paint(g, px, py + h / 2);
    if (caretOn && view == null && caretPos >= 0 && caretPos <= text.length()) {
      int cx = px + x + FontRegistry.stringWidth(text.substring(0, caretPos), style);
      g.drawLine(cx, py, cx, py + h);
    }
  }

  /** @return the text, or the view's code, so copied lines keep their smiley codes */
  public String getText() {
    return text;
  }
}

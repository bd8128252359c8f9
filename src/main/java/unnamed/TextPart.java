package unnamed;

/** A piece of a chat message before layout: plain text (kind 1) or an icon with its code (kind 2). */
public final class TextPart {
  private final int kind;
  private final String text;
  private final ViewEntry icon;

  /** A text piece; the two numbers are unused (always -1). */
  public TextPart(String text, int unused1, int unused2) {
    this.kind = 1;
    this.text = text;
    this.icon = null;
  }

  /** An icon piece with the code it stands for; the number is unused (always -1). */
  public TextPart(ViewEntry icon, String tag, int unused) {
    this.kind = 2;
    this.text = tag;
    this.icon = icon;
  }

  public int getKind() {
    return kind;
  }

  public String getText() {
    return text;
  }

  /** @return the icon's width, the least room it needs on a line (0 without an icon) */
  public int getMinWidth() {
    return icon == null ? 0 : icon.getWidth();
  }

  /** @return the icon */
  public ViewEntry getStyle() {
    return icon;
  }
}

package unnamed;

/** A text download of the store: holds the URL until the body replaces it. */
public final class TextEntry {
  private String text;
  private final int status;

  /** The second argument (always null here) is not kept. */
  public TextEntry(String url, Object unused, int status) {
    this.text = url;
    this.status = status;
  }

  /** @return the URL before the download, the body after it */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getStatus() {
    return status;
  }
}

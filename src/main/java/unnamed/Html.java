package unnamed;

/**
 * Writes page markup for the program's own pages.
 */
public final class Html {
  private Html() {
  }

  /**
   * A button: {@code <button href="url" action="id">label</button>}, each attribute only when
   * given. A button with an action fires it; one with a link sends the page's values there.
   */
  public static String format(String label, String url, String action) {
    StringBuffer b = new StringBuffer("<button");
    if (url != null) {
      b.append(" href=\"").append(url).append('"');
    }
    if (action != null) {
      b.append(" action=\"").append(action).append('"');
    }
    return b.append('>').append(label).append("</button>").toString();
  }
}

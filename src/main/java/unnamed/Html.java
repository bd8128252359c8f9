package unnamed;

/**
 * Writes page markup for the program's own pages.
 */
public final class Html {
  /** A button that fires its action: {@code <button action="id">label</button>}. */
  public static String format(String label, String url, String action) {
    return "<button action=\"" + action + "\">" + label + "</button>";
  }
}

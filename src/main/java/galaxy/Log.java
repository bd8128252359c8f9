package galaxy;

/**
 * Debug log of the program: one line a message on standard output.
 */
public final class Log {
  private Log() {
  }

  public static void sout(String text) {
    System.out.println(text);
  }
}

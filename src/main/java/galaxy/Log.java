package galaxy;

/**
 * Debug log of the program: one line a message on standard output.
 */
public final class Log {
  public static void sout(String text) {
    System.out.println(text);
  }
}

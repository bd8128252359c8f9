/*
 * Keeps name/value pairs parsed from text and looks them up by name. The text constructor
 * lowercases the whole input, splits it at CRLF and keeps only lines containing "="; getHeader
 * lowercases its argument, so lookups ignore case. getIntHeader and parseIntList pass the strings
 * on to number helpers in galaxy.Painter.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class HttpHeaders {
  private Vector headers;

  static {
    MultiME.classLoaded("ag");
  }

  public HttpHeaders() { this.headers = new Vector(); }

  // Parses "name=value" lines separated by CRLF; the last character of each value is dropped
  public HttpHeaders(String text) {
    this.headers = new Vector();
    int pos = 0;
    // Values are lowercased too, not only names.
    String rest = text.trim().toLowerCase();

    try {
      while (pos < rest.length()) {
        // pos counts from the start of the shortened rest, so each pass cuts off the previous line
        // and its CRLF.
        rest = rest.substring(pos);
        int lineEnd = rest.indexOf("\r\n");
        if (lineEnd == 0) {
          // A blank line skips only its own CRLF.
          pos = 2;
          continue;
        }
        if (lineEnd == -1) {
          lineEnd = rest.length();
        }

        String line = rest.substring(0, lineEnd).trim();
        // A line without "=" is no header and is skipped
        if (line.indexOf("=") >= 0) {
          int eq = line.indexOf("=");
          // Example: "a = bc" gives name "a" and value " b", since the value is not trimmed. A
          // line ending right after "=" throws here, and the catch below ends parsing while
          // keeping the entries already added.
          HeaderEntry headerEntry = new HeaderEntry(this, line.substring(0, eq).trim(), line.substring(eq + 1, line.length() - 1));
          this.headers.addElement(headerEntry);
        }
        // The next line starts after this one's CRLF, whatever spaces the line had
        pos = lineEnd + 2;
      }
    } catch (Exception e) {}
  }

  public final String getHeader(String name) {
    String lowerCase = name.toLowerCase();

    for(int i = 0; i < this.headers.size(); ++i) {
      HeaderEntry headerEntry = (HeaderEntry)this.headers.elementAt(i);
      // With duplicate names, the earliest line wins.
      if (HeaderEntry.getName(headerEntry).equals(lowerCase)) {
        return HeaderEntry.getValue(headerEntry);
      }
    }

    return null;
  }

  public final int getIntHeader(String s) {
    s = this.getHeader(s);
    // Returns -1 when the header is absent.
    return s != null ? galaxy.Painter.toInt(s) : -1;
  }

  public static int[] parseIntList(String s) {
    if (s == null) {
      return null;
    } else {
      return galaxy.Painter.splitInts(s, ',');
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ag");
  }

  public static void staticSuperCleaningRoutine() {
  }
}

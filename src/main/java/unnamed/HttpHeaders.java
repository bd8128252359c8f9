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
  public HttpHeaders(java.lang.String str) {
    this.headers = new Vector();
    int pos = 0;
    String header = str.trim().toLowerCase();

    try {
      while (pos < header.length()) {
        // Each pass moves pos relative to the shrinking remainder, not the original string.
        header = header.substring(pos);
        int x = header.indexOf("\r\n");
        if (x == 0) {
          pos = 2;
          continue;
        }
        if (x == -1) {
          x = header.length();
        }

        String newHeader = header.substring(0, x).trim();
        // A line without "=" is no header and is skipped
        if (newHeader.indexOf("=") >= 0) {
          int eq = newHeader.indexOf("=");
          // For example, "a=12;" becomes name "a" and value "12".
          HeaderEntry headerEntry = new HeaderEntry(this, newHeader.substring(0, eq).trim(), newHeader.substring(eq + 1, newHeader.length() - 1));
          this.headers.addElement(headerEntry);
        }
        // The next line starts after this one's CRLF, whatever spaces the line had
        pos = x + 2;
      }
    } catch (Exception e) {}
  }

  /**
   * Matching ignores case, because stored names are already lowercase. The first match wins, and
   * null means the header is absent.
   */
  public final java.lang.String getHeader(java.lang.String str) {
    String lowerCase = str.toLowerCase();

    for(int i = 0; i < this.headers.size(); ++i) {
      HeaderEntry headerEntry = (HeaderEntry)this.headers.elementAt(i);
      if (HeaderEntry.getName(headerEntry).equals(lowerCase)) {
        return HeaderEntry.getValue(headerEntry);
      }
    }

    return null;
  }

  public final int getIntHeader(java.lang.String s) {
    s = this.getHeader(s);
    // -1 stands for an absent header, so it cannot be told apart from a value of -1.
    return s != null ? galaxy.Painter.toInt(s) : -1;
  }

  public static int[] parseIntList(java.lang.String s) {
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

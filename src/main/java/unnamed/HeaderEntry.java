/*
 * Holds one header name and its value, both fixed at construction. The owner argument is not
 * stored, and static getters read each field from a given entry.
 */
package unnamed;

/** One name=value pair of HttpHeaders. */
public final class HeaderEntry {
  private final String name;
  private final String value;

  public HeaderEntry(HttpHeaders owner, String name, String value) {
    this.name = name;
    this.value = value;
  }

  public static String getName(HeaderEntry entry) {
    return entry.name;
  }

  public static String getValue(HeaderEntry entry) {
    return entry.value;
  }
}

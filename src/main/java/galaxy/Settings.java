package galaxy;

/** User settings the smiley code reads: the extra smiley set and its animated strips. */
public final class Settings {
  /** Whether the extra set's smileys are replaced by their animated strips. */
  public static boolean animatedSmiles = true;
  private static boolean extraSmileSet = true;

  /** @return true when the extra smiley set ("_a" sheet, then "sm2") is loaded */
  public static boolean hasExtraSmileSet() {
    return extraSmileSet;
  }
}

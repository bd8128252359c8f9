package galaxy;

import javax.microedition.lcdui.Displayable;

/** Application resources the smiley picker reads: its return screen and the smiley texts. */
public final class Resources {
  /** Number of smiley text slots (SmileyGrid.smileIds). */
  private static final int SMILE_TEXTS = 47;
  /** The screen on show when the picker is made (a Displayable, or null for the canvas). */
  public static Object currentScreen;

  /** @return the screen the picker returns to for a current-screen value; null is the canvas */
  public static Displayable getScreen(Object screen) {
    return screen instanceof Displayable ? (Displayable) screen : null;
  }

  /** @return the default smiley texts, one a slot, numbered */
  public static String[] getSmileTexts() {
    String[] texts = new String[SMILE_TEXTS];
    for (int i = 0; i < texts.length; i++) {
      texts[i] = "" + (i + 1);
    }
    return texts;
  }

  /** @return the further codes of a smiley slot */
  public static String[] getSmileCodes(int slot) {
    return new String[0];
  }
}

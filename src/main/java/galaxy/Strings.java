/*
 * Maps label ids to their English texts: each constant is an index into the one text array, so the
 * constants and the texts must stay in the same order when labels are added.
 */
package galaxy;

/**
 * Text table: the labels the code asks for by id.
 */
public final class Strings {
  public static final int CANCEL = 0;
  public static final int ACCEPT = 1;
  public static final int SELECT = 2;
  public static final int APPLY = 3;
  public static final int MENU = 4;
  public static final int BACK = 5;
  public static final int NEXT = 6;
  public static final int SEND = 7;
  public static final int CLOSE = 8;
  public static final int CONFIRM = 9;
  public static final int OPEN = 10;
  public static final int DONE = 11;
  public static final int DELETE = 12;
  public static final int HIDE = 13;
  public static final int YES = 14;
  public static final int NO = 15;
  public static final int IDLE_SINCE = 16;
  public static final int INSERT = 17;
  public static final int PASTE = 18;

  private static final String[] TEXTS = {
    "Cancel", "Accept", "Select", "Apply", "Menu", "Back", "Next", "Send", "Close", "Confirm",
    "Open", "Done", "Delete", "Hide", "Yes", "No", "Idle since", "Insert", "Paste"
  };

  public static String get(int id) {
    // The id is used directly as an index, so it must lie from 0 to 18.
    return TEXTS[id];
  }
}

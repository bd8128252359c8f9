package unnamed;

/** Receives what the text box (InputBox) ended with. */
public interface ResultHandler {
  /** @param code 1 OK, 2 Insert, 3 Cancel; tag is the value given to InputBox.open */
  void handleResult(String text, int code, int tag);
}

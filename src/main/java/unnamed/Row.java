package unnamed;

/**
 * A table row ({@code <tr>}): starts a new line of cells. Table places it; it has no height.
 */
public final class Row extends Panel {
  public Row(Screen owner) {
    super(owner);
  }
}

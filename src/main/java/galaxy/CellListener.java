package galaxy;

/** Listener a list row can hold (UserCell.setListener); the code calls no method on it. */
public interface CellListener {
}

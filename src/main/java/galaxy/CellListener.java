package galaxy;

/** Listener a list row can hold (UserCell.setListener). */
public interface CellListener {
}

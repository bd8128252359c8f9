package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The user list widget: rows (UserCell) keyed by text, one selected and kept in view. */
public final class UserList {
  private Vector cells = new Vector();
  private final int width;
  private final int fontSlot;
  private int selected;
  private int top;

  public UserList(int width, int fontSlot) {
    this.width = width;
    this.fontSlot = fontSlot;
  }

  /** Appends a row. */
  public UserCell addItem(String text, String key) {
    UserCell cell = new UserCell(text, key, 0, cells.size(), width, fontSlot);
    cells.addElement(cell);
    return cell;
  }

  /** Puts a row first. */
  public UserCell insertItem(String text, String key) {
    UserCell cell = new UserCell(text, key, 0, 0, width, fontSlot);
    cells.insertElementAt(cell, 0);
    return cell;
  }

  /** @return the row whose key is the number n, or null */
  public UserCell findItem(int n) {
    for (int i = 0; i < cells.size(); i++) {
      if (keyOf(i) == n) {
        return (UserCell) cells.elementAt(i);
      }
    }
    return null;
  }

  public void removeItem(String key) {
    int i = indexOf(key);
    if (i >= 0) {
      cells.removeElementAt(i);
    }
  }

  public void removeAll() {
    cells.removeAllElements();
    selected = 0;
    top = 0;
  }

  public int getCount() {
    return cells.size();
  }

  /** @return the selected row's key as a number; 0 when the list is empty */
  public int getSelectedId() {
    return selected < cells.size() ? keyOf(selected) : 0;
  }

  /** Selects the row with the key; the selection stays where it is (clamped) otherwise. */
  public void selectByKey(String key) {
    int i = indexOf(key);
    select(i >= 0 ? i : selected);
  }

  /** Shows the rows of another list. */
  public void attach(UserList list) {
    cells = list.cells;
  }

  /** Up and down move the selection. */
  public void handleInput(KeyInput keys) {
    if (keys.isUp()) {
      select(selected - 1);
    } else if (keys.isDown()) {
      select(selected + 1);
    }
  }

  /** Paints the rows that fit in height from y, the selected one on the highlight colour. */
  public void paint(Graphics g, int x, int y, int height) {
    if (cells.isEmpty()) {
      return;
    }
    int rows = Math.max(1, height / ((UserCell) cells.elementAt(0)).getHeight());
    if (selected >= top + rows) {
      top = selected - rows + 1;
    }
    int py = y;
    for (int i = top; i < cells.size(); i++) {
      UserCell cell = (UserCell) cells.elementAt(i);
      if (py + cell.getHeight() > y + height) {
        break;
      }
      if (i == selected) {
        Rect.fillRect(g, x, py, width, cell.getHeight(), GuiResources.colorSelection);
        cell.updateScroll();
      }
      cell.paint(g, x, py);
      py += cell.getHeight();
    }
  }

  private void select(int index) {
    index = Math.max(0, Math.min(index, cells.size() - 1));
    if (index != selected && index >= 0) {
      ((UserCell) cells.elementAt(index)).restartScroll(true);
    }
    selected = Math.max(0, index);
    if (selected < top) {
      top = selected;
    }
  }

  private int indexOf(String key) {
    for (int i = 0; i < cells.size(); i++) {
      if (((UserCell) cells.elementAt(i)).getLabel().equals(key)) {
        return i;
      }
    }
    return -1;
  }

  private int keyOf(int index) {
    return Integer.parseInt(((UserCell) cells.elementAt(index)).getLabel());
  }
}

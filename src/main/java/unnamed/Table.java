package unnamed;

/**
 * A table ({@code <table align>}). Its rows (Row) and cells (plain panels, {@code <td w>} with
 * w in percent of the table width) follow it as siblings, getCellCount of them; the table lays
 * them out and moves them, and the parent paints them.
 */
public final class Table extends Panel {
  private int cellCount;
  /** Width in percent of each following row or cell; 0 = the rest of the line. */
  private int[] widths = new int[8];

  public Table(Screen owner) {
    super(owner);
  }

  /** Counts one more row or cell after the table. */
  public void addCell(int percent) {
    if (cellCount == widths.length) {
      int[] grown = new int[cellCount * 2];
      System.arraycopy(widths, 0, grown, 0, cellCount);
      widths = grown;
    }
    widths[cellCount++] = percent;
  }

  public int getCellCount() {
    return cellCount;
  }

  /** Tables take no selection: a tap goes on to the cells. */
  public boolean isSelectable() {
    return false;
  }

  public void selectAt(int x, int y) {
  }

  /** Moves the table and its cells. */
  public void offsetCells(int dx, int dy) {
    offsetBy(dx, dy);
    int first = indexInParent() + 1;
    for (int i = 0; i < cellCount; i++) {
      parent.children[first + i].offsetBy(dx, dy);
    }
  }

  private int indexInParent() {
    int i = 0;
    while (parent.children[i] != this) {
      i++;
    }
    return i;
  }

  /** Cells go left to right, each row below the tallest cell of the row before. */
  protected void layoutFlow(int x, int y, int width) {
    int first = indexInParent() + 1;
    int cellX = x;
    int rowY = y;
    int rowHeight = 0;
    for (int i = 0; i < cellCount; i++) {
      Panel cell = parent.children[first + i];
      if (cell instanceof Row) {
        rowY += rowHeight;
        rowHeight = 0;
        cellX = x;
        cell.bounds.setBounds(x, rowY, width, 0);
        continue;
      }
      int cellWidth = widths[i] > 0 ? width * widths[i] / 100 : x + width - cellX;
      cell.setFixedWidth(cellWidth);
      cell.layoutFlow(cellX, rowY, cellWidth);
      cellX += cellWidth;
      rowHeight = Math.max(rowHeight, cell.bounds.getHeight());
    }
    bounds.setBounds(x, y, width, rowY + rowHeight - y);
  }
}

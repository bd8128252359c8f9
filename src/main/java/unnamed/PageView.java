package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The body of a page screen (its content and scroll box): the element tree, the scroll position,
 * the focused element and the control that has the keys.
 */
public final class PageView {
  /** The part of the page on screen, in page coordinates: its top moves with the scroll. */
  public Rect viewport = new Rect();
  private Screen screen;
  Panel root;
  private int top;
  private int scroll;
  /** Presentable elements in page order. */
  private Vector focusable = new Vector();
  private int focus = -1;
  private Panel2 editing;

  public PageView(Screen screen, Panel root) {
    this.screen = screen;
    this.root = root;
  }

  /** @return true for the tree this view shows (Panel culls its rows to the viewport) */
  public boolean contains(Panel panel) {
    return panel == root;
  }

  public int getHeight() {
    return root.bounds.getHeight();
  }

  /** Lays the page out from (x, y) in the screen's width; focus goes to the first element. */
  public void layoutAt(int y, int x, boolean keepScroll) {
    top = y;
    root.layoutFlow(x + Screen.margin, y, screen.width - 2 * Screen.margin);
    if (!keepScroll) {
      scroll = 0;
    }
    viewport.setBounds(x, y + scroll, screen.width, screen.bodyHeight);
    Object focused = focus >= 0 ? focusable.elementAt(focus) : null;
    Vector all = new Vector();
    root.collectAll(all);
    focusable.removeAllElements();
    for (int i = 0; i < all.size(); i++) {
      Object p = all.elementAt(i);
      if (p instanceof Presentable && !(p instanceof ScrollBox2 && !((ScrollBox2) p).isFocusable())) {
        focusable.addElement(p);
      }
    }
    focus = focusable.indexOf(focused);
    if (focus < 0 && focusable.size() > 0 && reaches(0, 0)) {
      setFocus(0);
    }
  }

  /** Moves the page to (x, y). */
  public void setPosition(int x, int y) {
    root.offsetBy(x - root.bounds.getX(), y - root.bounds.getY());
  }

  /** Scrolls so that page line y is at the top, within the page. */
  public void scrollTo(int y) {
    scroll = Math.max(0, Math.min(y, getHeight() - viewport.getHeight()));
    viewport.setPosition(viewport.getX(), top + scroll);
  }

  /** @return true when the page is taller than its area */
  public boolean isScrolling() {
    return getHeight() > viewport.getHeight();
  }

  /** @return true while a control has the keys */
  public boolean isActive() {
    return editing != null;
  }

  /** Gives the keys to a control until it reports an action. */
  public void edit(Panel2 element) {
    editing = element;
  }

  public Presentable getFocused() {
    return focus >= 0 ? (Presentable) focusable.elementAt(focus) : null;
  }

  private void setFocus(int i) {
    if (focus >= 0) {
      ((Presentable) focusable.elementAt(focus)).unfocus();
    }
    focus = i;
    ((Presentable) focusable.elementAt(i)).focus();
    Rect b = ((Panel) focusable.elementAt(i)).bounds;
    if (b.getTop() < viewport.getTop()) {
      scrollTo(b.getTop() - top);
    } else if (b.getBottom() > viewport.getBottom()) {
      scrollTo(b.getBottom() - top - viewport.getHeight());
    }
  }

  /** @return true when element i lies on screen or within margin of its edges */
  private boolean reaches(int i, int margin) {
    Rect b = ((Panel) focusable.elementAt(i)).bounds;
    return b.getTop() < viewport.getBottom() + margin && b.getBottom() > viewport.getTop() - margin;
  }

  /**
   * Up and down move the focus to the next element within a quarter screen, else scroll by a
   * quarter screen; fire activates. @return 1 used
   */
  public int handleKeys(KeyInput input) {
    if (editing != null) {
      if (editing.handleKeys()) {
        editing = null;
      }
      return 1;
    }
    int delta = input.getScrollDelta() + input.getRepeatDelta();
    if (delta != 0) {
      int step = viewport.getHeight() / 4;
      int next = focus + delta;
      if (focus >= 0 && !reaches(focus, 0)) {
        // the focus has scrolled away: go on from the elements on screen
        next = delta > 0 ? 0 : focusable.size() - 1;
        while (next >= 0 && next < focusable.size() && !reaches(next, 0)) {
          next += delta;
        }
      }
      if (next >= 0 && next < focusable.size() && reaches(next, step)) {
        setFocus(next);
        return 1;
      }
      int old = scroll;
      scrollTo(scroll + delta * step);
      return scroll != old ? 1 : 0;
    }
    if (KeyInput.isActionKey(input.getKey()) && focus >= 0) {
      getFocused().activate();
      return 1;
    }
    return 0;
  }

  /** A tap at screen point (x, y) focuses the element there and activates it. @return 1 used */
  public int tap(int x, int y) {
    Panel p = root.findChildAt(new Rect(x, y + scroll, 1, 1));
    while (p != null && !focusable.contains(p)) {
      p = p.parent;
    }
    if (p == null) {
      return 0;
    }
    setFocus(focusable.indexOf(p));
    if (p instanceof Panel2) {
      ((Panel2) p).tap(x, y + scroll);
    } else {
      // posted as the action key, so the screen's key handling activates it
      screen.input.addFlag(KeyInput.FIRE);
    }
    return 1;
  }

  /** Lets timed elements run. @return true when something changed */
  public boolean tick() {
    return root.hasDirtyChild();
  }

  /** Stops (false) or restarts (true) the timed elements. */
  public void setRunning(boolean running) {
    Vector all = new Vector();
    root.collectAll(all);
    for (int i = 0; i < all.size(); i++) {
      if (running) {
        ((Panel) all.elementAt(i)).resume();
      } else {
        ((Panel) all.elementAt(i)).pause();
      }
    }
  }

  /** @return name and value of each element that has both, in page order */
  public Vector getValues() {
    Vector values = new Vector();
    for (int i = 0; i < focusable.size(); i++) {
      Presentable p = (Presentable) focusable.elementAt(i);
      if (p.getName() != null && p.getValue() != null) {
        values.addElement(new String[] {p.getName(), p.getValue()});
      }
    }
    return values;
  }

  public void paint(Graphics g) {
    Rect area = new Rect(viewport.getX(), top, viewport.getWidth(), viewport.getHeight());
    Rect.apply(g, area);
    g.translate(0, -scroll);
    root.paint(g);
    g.translate(0, scroll);
    area.restore(g);
  }
}

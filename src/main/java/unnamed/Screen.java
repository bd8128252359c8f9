package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;

/**
 * A screen showing a page: markup from setText, or loaded from a URL by navigate, laid out with
 * Panel in the body area (PageView), with focus, keys and pointer. The dialog AlertDialog is one.
 */
public class Screen {
  /** Space between the screen edge and the page. */
  public static int margin = 4;
  public int x;
  public int y;
  public int width;
  public int height;
  /** Top of the body area. */
  public int contentY;
  public int bodyHeight;
  public boolean focusable;
  /** The soft-key bar shown with this screen. */
  public Dialog dialog;
  public KeyInput input;
  public Pointer pointer;
  /** Hit area of the corner icon. */
  public Rect scrollBar = new Rect();
  /** The page; null before the first setText. */
  public PageView content;
  /** The same page, where Panel looks for the viewport. */
  public PageView scrollBox;
  private boolean active;
  /** Address of the page shown, against which relative links resolve. */
  private String url;
  private String pendingUrl;
  private HttpRequest request;

  public Screen(GameScreen game, KeyInput input, Pointer pointer) {
    this.input = input;
    this.pointer = pointer;
    width = GameScreen.screenWidth;
  }

  public void setPosition(int top, int height) {
    y = top;
    contentY = top;
    this.height = height;
    bodyHeight = height;
  }

  /** Shows a page written in markup, laid out in the body area. */
  public void setText(String html) {
    content = new PageView(this, parse(html));
    scrollBox = content;
    content.layoutAt(contentY, x, false);
    content.setRunning(active);
  }

  public void setActive(boolean active) {
    this.active = active;
    if (content != null) {
      content.setRunning(active);
    }
    onFocusChanged(active);
  }

  public boolean isActive() {
    return active;
  }

  public void layout() {
    if (content != null) {
      content.layoutAt(contentY, x, false);
    }
  }

  /** @return how far the screen moved */
  public int layoutCentered() {
    return 0;
  }

  public void onFocusChanged(boolean focused) {
  }

  public void dismiss() {
    setActive(false);
  }

  public void reset() {
    if (content != null) {
      content.scrollTo(0);
    }
  }

  /** Fills the body area and paints the page. @return -1 when not shown */
  public int paint(Graphics g) {
    if (!active) {
      return -1;
    }
    Rect.fillRect(g, x, contentY, width, bodyHeight, GuiResources.colorChatBackground);
    if (content != null) {
      content.paint(g);
    }
    return 0;
  }

  /** @return -1 when not shown, 1 when a key was used, else 0 */
  public int handleInput() {
    if (!active) {
      return -1;
    }
    return content == null ? 0 : content.handleKeys(input);
  }

  /** @return 1 when a press on the page was used */
  public int handlePointer() {
    if (!active || content == null || !pointer.isPressed()) {
      return 0;
    }
    int used = content.tap(pointer.getX(), pointer.getY());
    if (used != 0) {
      pointer.consume();
    }
    return used;
  }

  /** Runs the timed elements and takes a page that finished loading. @return -1 when not shown */
  public int updateCloseState() {
    if (!active) {
      return -1;
    }
    if (request != null && request.isFinished()) {
      byte[] page = request.takeResponse();
      if (!request.hasError() && page != null) {
        url = pendingUrl;
        setText(Panel.decodeUtf8(page, 0, page.length, true));
      } else {
        Log.sout("page failed: " + pendingUrl);
      }
      request = null;
    }
    if (content != null && content.tick()) {
      GameScreen.requestRepaint();
    }
    return 0;
  }

  /** @return true while a page is loading */
  public boolean isLoading() {
    return request != null;
  }

  /**
   * Loads the page at url (relative to the page shown); with form true the page's values go with
   * it as a form. The page shown stays until the new one has arrived.
   */
  public void navigate(String url, boolean form) {
    if (!url.startsWith("http://") && this.url != null) {
      url = this.url.substring(0, this.url.lastIndexOf('/') + 1) + url;
    }
    if (request != null) {
      request.cancel();
    }
    request = new HttpRequest();
    request.setUrl(url);
    // No host rotation: a missing page (404) ends the request at once.
    request.setDirect(true);
    if (form && content != null) {
      Vector values = content.getValues();
      for (int i = 0; i < values.size(); i++) {
        String[] field = (String[]) values.elementAt(i);
        request.addFormField(field[0], field[1]);
      }
      request.endBody();
    }
    pendingUrl = url;
    request.start();
  }

  /** Opens the page of a ticker box. */
  public void openCanvas(String name, String[] args) {
    navigate(name, false);
  }

  /** A button's action: the dialog's answers go to AlertDialog. */
  public void fire(String action) {
    if (this instanceof AlertDialog && "confirm_yes".equals(action)) {
      ((AlertDialog) this).chooseFirst();
    } else if (this instanceof AlertDialog && "confirm_no".equals(action)) {
      ((AlertDialog) this).chooseSecond();
    } else {
      Log.sout("action " + action);
    }
  }

  /**
   * Builds the element tree. Tags: br, space (w in spaces, h in percent of a line), hr (w, h,
   * color), a (href), button (href, action), li, view (id, w, h), check (name, value), input
   * (name, value, label), select (name, text, options), picker (name, a, b), pulse (color, w,
   * random), refresh (href, s), table (align), tr, td (w), ticker (w, h, dy, href, focus).
   */
  private Panel parse(String html) {
    Panel root = new Panel(this);
    Panel current = root;
    Stack open = new Stack();
    Stack tables = new Stack();
    int n = html.length();
    int i = 0;
    while (i < n) {
      int lt = html.indexOf('<', i);
      if (lt < 0) {
        lt = n;
      }
      if (lt > i) {
        current.addChild(new Label(this, html.substring(i, lt).replace('\n', ' ').replace('\r', ' '), 2));
      }
      int gt = html.indexOf('>', lt);
      if (gt < 0) {
        break;
      }
      String tag = html.substring(lt + 1, gt);
      String name = tag;
      for (int c = 0; c < tag.length(); c++) {
        if (tag.charAt(c) == ' ' || tag.charAt(c) == '/' && c > 0) {
          name = tag.substring(0, c);
          break;
        }
      }
      i = gt + 1;
      Panel add = null;
      if (name.equals("br")) {
        add = Separator.getInstance(this);
      } else if (name.equals("space")) {
        add = new Separator(this, number(tag, "w", 0), number(tag, "h", 100), true);
      } else if (name.equals("hr")) {
        String color = attribute(tag, "color");
        add = new Separator(this, number(tag, "w", 10000), number(tag, "h", 1), color == null ? -1 : Integer.parseInt(color, 16));
      } else if (name.equals("a") || name.equals("button")) {
        int end = html.indexOf("</" + name + ">", i);
        if (end < 0) {
          end = n;
        }
        add = new ComponentKinds(this, html.substring(i, end), name.equals("a") ? ComponentKinds.LINK : ComponentKinds.BUTTON,
            attribute(tag, "href"), attribute(tag, "action"));
        i = Math.min(n, end + name.length() + 3);
      } else if (name.equals("li")) {
        add = new Bullet(this);
      } else if (name.equals("view")) {
        add = new Spacer(this, ResourceManager.getView(number(tag, "id", 0)), number(tag, "w", 40), number(tag, "h", 40));
      } else if (name.equals("check")) {
        add = new CheckItem(attribute(tag, "name"), attribute(tag, "value"), this);
      } else if (name.equals("input")) {
        TextBox2 box = new TextBox2(input);
        box.setLabel(attribute(tag, "label") == null ? "" : attribute(tag, "label"));
        add = new Panel2(this, box, attribute(tag, "name"), attribute(tag, "value"), null);
        box.setContent(((Panel2) add).getValue());
      } else if (name.equals("select")) {
        String[] options = Painter.split(attribute(tag, "options"), ',');
        add = new Panel2(this, new TextCarousel(input, attribute(tag, "text"), options, null, true), attribute(tag, "name"), null, options);
      } else if (name.equals("picker")) {
        DualValuePicker picker = new DualValuePicker(input);
        picker.setHeadEnabled(true);
        picker.setBodyEnabled(true);
        picker.setSelection(number(tag, "a", 1), number(tag, "b", 1), false);
        add = new Panel2(this, picker, attribute(tag, "name"), null, null);
      } else if (name.equals("pulse")) {
        add = new PulsingBar(this, attribute(tag, "color"), number(tag, "w", 40), attribute(tag, "random"));
      } else if (name.equals("refresh")) {
        add = new AutoRefresh(this, attribute(tag, "href"), number(tag, "s", 5));
      } else if (name.equals("table")) {
        Table table = new Table(this);
        String align = attribute(tag, "align");
        table.setAlign("center".equals(align) ? 1 : "right".equals(align) ? 2 : 0);
        current.addChild(table);
        tables.push(table);
      } else if (name.equals("tr") && !tables.empty()) {
        current.addChild(new Row(this));
        ((Table) tables.peek()).addCell(0);
      } else if (name.equals("td") && !tables.empty()) {
        Table table = (Table) tables.peek();
        Panel cell = new Panel(this);
        cell.setAlign(table.align);
        current.addChild(cell);
        table.addCell(number(tag, "w", 0));
        open.push(current);
        current = cell;
      } else if (name.equals("ticker")) {
        ScrollBox2 box = new ScrollBox2(this, number(tag, "w", 0), number(tag, "h", 0), number(tag, "dy", 0),
            attribute(tag, "href"), attribute(tag, "focus") != null);
        current.addChild(box);
        open.push(current);
        current = box;
      } else if ((name.equals("/td") || name.equals("/ticker")) && !open.empty()) {
        current = (Panel) open.pop();
      } else if (name.equals("/table") && !tables.empty()) {
        tables.pop();
      }
      if (add != null) {
        current.addChild(add);
      }
    }
    return root;
  }

  /** @return the value of name="value" in a tag, or null */
  private static String attribute(String tag, String name) {
    int at = tag.indexOf(" " + name + "=\"");
    if (at < 0) {
      return null;
    }
    at += name.length() + 3;
    return tag.substring(at, tag.indexOf('"', at));
  }

  /** @return a whole number attribute (a trailing % is dropped), or fallback */
  private static int number(String tag, String name, int fallback) {
    String value = attribute(tag, name);
    if (value == null) {
      return fallback;
    }
    if (value.endsWith("%")) {
      value = value.substring(0, value.length() - 1);
    }
    return Integer.parseInt(value);
  }
}

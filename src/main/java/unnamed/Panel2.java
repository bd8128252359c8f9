package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import galaxy.GameScreen;

/**
 * A page element holding a control and its form value: a text field ({@code <input>}, edited in
 * the native text box), a carousel ({@code <select>}) or a picker ({@code <picker>}); the last
 * two take the keys after fire until they report an action.
 */
public final class Panel2 extends Panel implements Presentable, ResultHandler {
  private Control control;
  private String name;
  private String value;
  private String[] options;
  private boolean focused;
  private InputBox box;

  public Panel2(Screen owner, Control control, String name, String value, String[] options) {
    super(owner);
    this.control = control;
    this.name = name;
    this.value = value == null ? "" : value;
    this.options = options;
  }

  protected void layoutFlow(int x, int y, int width) {
    place(x, y, width);
    bounds.setBounds(x, y, control.width, control.height);
  }

  /** Puts the control at (x, y), at most width wide. */
  private void place(int x, int y, int width) {
    int line = FontRegistry.getLineHeight(3) + 4;
    if (control instanceof TextBox2) {
      ((TextBox2) control).layout(Math.min(width, 160), line);
      control.setPosition(x, y);
    } else if (control instanceof TextCarousel) {
      control.setBounds(x, y, Math.min(width, 200), line);
    } else {
      control.setBounds(x, y, Math.min(width, 120), 120);
      ((DualValuePicker) control).refresh();
    }
  }

  public void paint(Graphics g) {
    // Panel moves the bounds after layout; the control follows here.
    if (control.x != bounds.getX() || control.y != bounds.getY()) {
      place(bounds.getX(), bounds.getY(), bounds.getWidth());
    }
    if (control instanceof TextBox2) {
      ((TextBox2) control).paint(g, focused);
      return;
    }
    if (focused) {
      Rect.drawRect(g, bounds.getX() - 2, bounds.getY() - 2, bounds.getWidth() + 4, bounds.getHeight() + 4,
          screen.content.isActive() ? GuiResources.colorHighlight : GuiResources.colorOutline);
    }
    control.paint(g);
  }

  /** The carousel scrolls its text; a text box that has an answer hands it over. */
  public boolean hasDirtyChild() {
    if (box != null) {
      box.notifyHandler();
    }
    if (control instanceof TextCarousel) {
      ((TextCarousel) control).tick();
      return true;
    }
    return false;
  }

  /** A tap: the picker's arrows and parts, the carousel's next option, the text box opens. */
  public void tap(int x, int y) {
    if (control instanceof DualValuePicker) {
      control.handlePointer(x, y);
    } else if (control instanceof TextCarousel) {
      ((TextCarousel) control).nextOption();
    } else {
      activate();
    }
  }

  /** @return true when the control gave back the keys */
  public boolean handleKeys() {
    return control.handleKeys() != 0;
  }

  public void focus() {
    focused = true;
  }

  public void unfocus() {
    focused = false;
  }

  /** Fire: the text field opens the text box; the others take the keys. */
  public void activate() {
    if (control instanceof TextBox2) {
      box = new InputBox(null, null);
      box.configure(name, value, 255, TextField.ANY);
      box.open(this, 0);
    } else {
      screen.content.edit(this);
    }
  }

  /** The text box's answer: 1 OK keeps the text, 3 cancel drops it; both come back here. */
  public void handleResult(String text, int code, int tag) {
    if (code == 1) {
      value = text;
      ((TextBox2) control).setContent(text);
    }
    if (code != 2) {
      box = null;
      GameScreen.show(null);
    }
  }

  public String getName() {
    return name;
  }

  /** @return the text, the option shown, or the picker's two values as "head,body" */
  public String getValue() {
    if (control instanceof TextCarousel) {
      int i = ((TextCarousel) control).getIndex();
      return options != null ? options[i] : String.valueOf(i);
    }
    if (control instanceof DualValuePicker) {
      DualValuePicker picker = (DualValuePicker) control;
      return picker.getHead() + "," + picker.getBody();
    }
    return value;
  }
}

/*
 * Tests the page screen. A Screen with its own KeyInput and Pointer is filled from markup, either
 * set directly or fetched through the local web server. The test drives it with handleInput and
 * updateCloseState, because the controller's loop owns the other input objects. A capture context
 * on the same server records the method, path and body of the last request and counts hits, so
 * links, posts and refreshes can be checked. Field values come from the content's name/value
 * pairs, and page text is every Label collectAll finds, joined.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import galaxy.Emulator;
import galaxy.GameScreen;

public class PageTest {
  static HttpServer http;
  static GameScreen game;
  /** What the capture context last got: method, path and body. */
  static volatile String captured;
  /**
   * volatile, like captured, because the server's handler thread writes both and the test thread
   * reads them.
   */
  static volatile int hits;

  @BeforeClass
  public static void startServer() throws Exception {
    game = Emulator.start();
    http = server.Server.start(new File("stubs/server/www"), 0);
    http.createContext("/localhost/capture/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = exchange.getRequestBody()) {
        for (int b; (b = in.read()) != -1; ) {
          body.write(b);
        }
      }
      captured = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body;
      hits++;
      byte[] page = "Captured.".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, page.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(page);
      }
    });
    GameScreen.hosts = new String[] {"localhost:" + http.getAddress().getPort()};
    HttpRequest.setGateway("http://" + GameScreen.hosts[0] + "/");
  }

  @AfterClass
  public static void stopServer() {
    http.stop(0);
  }

  /** A page screen of its own keys and pointer (the controller's loop has the others). */
  static Screen screen() {
    Screen page = new Screen(game, new KeyInput(), new Pointer());
    page.setPosition(0, 200);
    page.setActive(true);
    return page;
  }

  /** Ticks the screen until its page has loaded (at most 5 s). */
  static void load(Screen page) throws InterruptedException {
    // updateCloseState is the tick this helper uses to move loading on; 100 rounds of 50 ms bound
    // the wait to 5 s before the assertion fails.
    for (int i = 0; i < 100 && page.isLoading(); i++) {
      Thread.sleep(50);
      page.updateCloseState();
    }
    assertFalse(page.isLoading());
  }

  /** Presses one key and lets the screen take it. */
  static void press(Screen page, int key) {
    // The key goes down and up before handleInput, and clear leaves nothing for the next call.
    page.input.press(key);
    page.input.release(key);
    page.handleInput();
    page.input.clear();
  }

  static String value(Screen page, String name) {
    // Each value is a String pair of name then value; the first pair with the name wins, and null
    // means none.
    Vector values = page.content.getValues();
    for (int i = 0; i < values.size(); i++) {
      String[] field = (String[]) values.elementAt(i);
      if (field[0].equals(name)) {
        return field[1];
      }
    }
    return null;
  }

  /** @return the text of the page shown */
  static String text(Screen page) {
    Vector all = new Vector();
    // Labels are joined in collectAll order with no separator, so 'Captured.' is the whole page
    // text.
    page.content.root.collectAll(all);
    String text = "";
    for (int i = 0; i < all.size(); i++) {
      if (all.elementAt(i) instanceof Label) {
        text += ((Label) all.elementAt(i)).getText();
      }
    }
    return text;
  }

  @Test
  public void pageOfEveryElementLoadsLaysOutAndPaints() throws Exception {
    Screen page = screen();
    // The elements page must give at least one panel of each listed kind. Every panel must keep
    // its right edge within margin plus page width, unless it is inside a ScrollBox2 or has no
    // parent. The second panel collected is taken as the first text and the next-to-last as the
    // send button, which must be a block item lying below it. paint must then return 0.
    page.navigate("http://localhost/pages/elements.html", false);
    load(page);
    Vector all = new Vector();
    page.content.root.collectAll(all);
    Class[] kinds = {Label.class, ComponentKinds.class, Separator.class, Table.class, Row.class, Bullet.class,
        Spacer.class, CheckItem.class, Panel2.class, PulsingBar.class, ScrollBox2.class};
    for (int k = 0; k < kinds.length; k++) {
      boolean found = false;
      for (int i = 0; i < all.size(); i++) {
        Panel p = (Panel) all.elementAt(i);
        found |= kinds[k].isInstance(p);
        // within the screen, except the text a ticker box drifts (and the page that holds it)
        assertTrue(p.bounds.getRight() <= Screen.margin + page.width || p.parent instanceof ScrollBox2 || p.parent == null);
      }
      assertTrue(kinds[k].getName(), found);
    }
    // rows go down the page: the send button at the end lies below the first text
    Panel first = (Panel) all.elementAt(1);
    Panel send = (Panel) all.elementAt(all.size() - 2);
    assertTrue(ComponentKinds.isBlockItem(send));
    assertTrue(send.bounds.getTop() > first.bounds.getBottom());
    assertEquals(0, page.paint(Image.createImage(GameScreen.screenWidth, 200).getGraphics()));
  }

  @Test
  public void checkBoxTogglesItsValueOnceAPress() {
    Screen page = screen();
    page.setText("<check name=\"agree\" value=\"0\" /> I agree");
    // FIRE stays down while input.tick runs ten times; the value must be 1 after every tick, so a
    // repeat never toggles it back. A fresh press after the release returns it to 0.
    page.input.press(KeyInput.FIRE);
    // held past the repeat delay, ticked as the controller's loop does
    for (int i = 0; i < 10; i++) {
      page.input.tick();
      page.handleInput();
      page.input.clear();
      assertEquals("1", value(page, "agree"));
    }
    page.input.release(KeyInput.FIRE);
    press(page, KeyInput.FIRE);
    assertEquals("0", value(page, "agree"));
  }

  @Test
  public void carouselAndPickerStepWhileTheyHaveTheKeys() {
    Screen page = screen();
    // FIRE gives the select the keys, LEFT goes from the first option to the last (blue), and FIRE
    // hands the keys back. DOWN moves to the picker and FIRE takes it, then RIGHT, DOWN and LEFT
    // turn a=2, b=3 into '3,2'.
    page.setText("<select name=\"c\" text=\"Colour\" options=\"red,green,blue\" /><br><picker name=\"look\" a=\"2\" b=\"3\" />");
    press(page, KeyInput.FIRE);
    assertTrue(page.content.isActive());
    press(page, KeyInput.LEFT);
    assertEquals("blue", value(page, "c"));
    press(page, KeyInput.FIRE);
    assertFalse(page.content.isActive());
    press(page, KeyInput.DOWN);
    press(page, KeyInput.FIRE);
    press(page, KeyInput.RIGHT);
    press(page, KeyInput.DOWN);
    press(page, KeyInput.LEFT);
    assertEquals("3,2", value(page, "look"));
  }

  /** Chooses a command of the text box a text field opened and lets the page tick take the answer. */
  static void answer(Screen page, String text, String command) throws Exception {
    // The box belongs to the focused field, in its private field 'box'; updateCloseState then lets
    // the page take the answer.
    InputBox box = (InputBox) field(page.content.getFocused(), "box");
    box.setString(text);
    box.commandAction((Command) field(box, command), box);
    page.updateCloseState();
  }

  static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  @Test
  public void textFieldTakesTheTextBoxTextUnlessCancelled() throws Exception {
    Screen page = screen();
    // FIRE opens the box; OK stores Ann, and a second opening cancelled with Bob leaves Ann.
    page.setText("<input name=\"nick\" value=\"guest\" label=\"Name\" />");
    press(page, KeyInput.FIRE);
    answer(page, "Ann", "okCommand");
    assertEquals("Ann", value(page, "nick"));
    press(page, KeyInput.FIRE);
    answer(page, "Bob", "cancelCommand");
    assertEquals("Ann", value(page, "nick"));
  }

  @Test
  public void linkGetsItsPageAndFormPostsItsValues() throws Exception {
    Screen page = screen();
    // The relative 'sent.html' resolves against the page loaded last, capture/next.html, so the
    // post reaches the capture context. DOWN moves focus from the check box to the button, and the
    // posted body must hold the agree part with value 1.
    page.navigate("http://localhost/pages/form.html", false);
    load(page);
    page.setText("<a href=\"http://localhost/capture/next.html\">next</a>");
    press(page, KeyInput.FIRE);
    load(page);
    assertEquals("GET /localhost/capture/next.html ", captured);
    assertEquals("Captured.", text(page));
    page.setText("<check name=\"agree\" value=\"1\" /><button href=\"sent.html\">Send</button>");
    press(page, KeyInput.DOWN);
    press(page, KeyInput.FIRE);
    load(page);
    assertTrue(captured, captured.startsWith("POST /localhost/capture/sent.html "));
    assertTrue(captured, captured.contains("name=\"agree\"\r\n\r\n1"));
  }

  @Test
  public void autoRefreshNavigatesOnce() throws Exception {
    Screen page = screen();
    page.setText("<refresh href=\"http://localhost/capture/again.html\" s=\"0\" />Wait");
    // hits rising by exactly one shows that the refresh ticked five times still requested only
    // once.
    int before = hits;
    // the page stays until the next one has loaded, so its refresh is ticked again meanwhile
    for (int i = 0; i < 5; i++) {
      page.updateCloseState();
    }
    load(page);
    assertEquals(before + 1, hits);
    assertEquals("Captured.", text(page));
  }

  @Test
  public void dialogWhoseFirstTextFailsStillTakesKeys() {
    // Only that DOWN is taken without an exception and that content stays null matter here.
    AlertDialog dialog = new AlertDialog(0, 200, game, new KeyInput(), new Pointer(), GameScreen.infoPanel);
    dialog.setState(2);
    dialog.showDialogHtml("Grey line <hr color=\"grey\" />");
    dialog.setActive(true);
    press(dialog, KeyInput.DOWN);
    assertNull(dialog.content);
  }

  @Test
  public void pageThatFailsToLoadLeavesThePreviousOne() throws Exception {
    Screen page = screen();
    // missing.html, resolved against index.html, fails, and content must remain the very same
    // object.
    page.navigate("http://localhost/pages/index.html", false);
    load(page);
    PageView shown = page.content;
    page.navigate("missing.html", false);
    load(page);
    assertSame(shown, page.content);
  }
}

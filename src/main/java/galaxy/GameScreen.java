package galaxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.CharMath;
import unnamed.ChatView;
import unnamed.ClientConnection;
import unnamed.Dialog;
import unnamed.FontRegistry;
import unnamed.GuiResources;
import unnamed.HttpRequest;
import unnamed.ImageCache;
import unnamed.InputBox;
import unnamed.KeyInput;
import unnamed.Pointer;
import unnamed.ResourceManager;
import unnamed.ResultHandler;
import unnamed.SceneObject;
import unnamed.SmileyGrid;
import unnamed.UserInfo;
import unnamed.UserList;
import unnamed.UserListManager;
import unnamed.Html;
import unnamed.Screen;
import unnamed.AlertDialog;

/**
 * The controller canvas: screen size and orientation, the tick and repaint loop, keys and pointer
 * to what is on screen, the input lock and the loading progress. At start it loads the skin, the
 * fonts and the bundled images and puts up the soft-key bar.
 */
public class GameScreen extends Canvas implements Runnable, ResultHandler {
  /** Milliseconds a tick. */
  private static final int TICK = 50;
  /** Font slots filled from the bundled bitmap font. */
  private static final int[] FONT_SLOTS = {1, 2, 3, 4};
  /** Room scene: space above it for its frame, and pixels a scroll key moves it. */
  private static final int SCENE_TOP = 20;
  private static final int SCROLL_STEP = 40;

  /** Server line words: the first word of a line names the room scene (CharMath) parser. */
  static final String ADD_PLAYER = "add";
  static final String ADD_PLAYERS = "players";
  static final String WALK = "walk";
  static final String LEVELS = "levels";
  static final String LEAVE = "leave";
  static final String ACTION = "action";
  static final String PLAYER_NAME = "name";
  static final String COUNTS = "counts";
  static final String LOOK = "look";
  static final String MODE = "mode";
  static final String CLAN = "clan";
  static final String OVERLAY = "overlay";
  static final String BACKGROUND = "background";
  static final String SPRITES = "sprites";
  static final String ADD_OBJECT = "object";
  static final String PLACE_OBJECT = "place";
  static final String FLY_OBJECT = "fly";
  static final String OBJECT_STOPS = "stops";
  static final String OBJECT_SPEED = "speed";
  static final String MOVE_OBJECT = "glide";
  static final String OWNER_NAME = "owner";
  static final String OBJECT_SETTINGS = "objects";
  /**
   * Server line words for the chat and the user list: "msg colour(hex, -1 none) sender text", a user
   * who joins or is present "join|status id type name" (type 3, 4: type icons), who leaves "part id".
   */
  static final String MESSAGE = "msg";
  static final String JOIN = "join";
  static final String PART = "part";
  static final String PRESENT = "status";
  /** Server line words for pages and the dialog: open a page (its URL), a notice, a yes/no question; the answer sent back. */
  static final String PAGE = "page";
  static final String NOTICE = "notice";
  static final String QUESTION = "ask";
  static final String ANSWER = "answer";
  /** Keys the bar's four-button row stands for: user list, smiley picker, none, text box. */
  private static final int[] ROW_KEYS = {KeyInput.SOFT_RIGHT, KeyInput.KEY_STAR, 0, KeyInput.SOFT_LEFT};
  /** What lies above the bar: the room with the chat, the smiley picker or the user list. */
  private static final int SHOW_ROOM = 0;
  private static final int SHOW_PICKER = 1;
  private static final int SHOW_USERS = 2;

  public static int screenWidth;
  public static int screenHeight;
  public static boolean landscape;
  /** Seed of the mixing routine. */
  public static int mixSeed;
  public static boolean iconVisibleDefault = true;
  public static String pasteText = "";
  public static boolean largeFonts;
  public static boolean loadCustomImages = true;
  public static int bytesTotal = 1;
  public static String[] hosts;
  public static int hostIndex;
  public static String sessionId = "";
  /** The soft-key bar; its body width is the width the scene gives the clan subtitle. */
  public static Dialog infoPanel;
  static GameScreen instance;
  private static boolean inputLocked;
  private static int progressTotal;
  private static int progressDone;

  private final Midlet midlet;
  public final KeyInput keys = new KeyInput();
  public final Pointer pointer = new Pointer();
  private volatile Thread loop;
  boolean loaded;
  /** The room scene, above the chat. */
  CharMath scene;
  /** Bottom of the room scene; the chat lies below it. */
  int sceneBottom;
  /** The middle of the scene while scroll keys move it. */
  private int scrollCenter;
  /** The chat line connection to the server. */
  public static ClientConnection connection;
  ChatView chat;
  UserListManager users;
  /** The list the user list screen shows (bound to the manager's). */
  UserList userList;
  SmileyGrid picker;
  InputBox textBox;
  private int showing;
  /** True when the picker was opened from the text box's Insert, false from the bar. */
  private boolean pickerFromBox;
  /** The name sent as the sender of this user's messages. */
  private String userName;
  /** The server page and the dialog (message, question, waiting) over everything. */
  Screen page;
  AlertDialog dialog;

  public GameScreen(Midlet midlet) {
    this.midlet = midlet;
    instance = this;
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    landscape = screenWidth > screenHeight;
  }

  /** @return a MIDlet property, or else a system property, or else the default */
  public static String getSetting(String name, String fallback) {
    String value = instance.midlet.getAppProperty(name);
    if (value == null) {
      value = System.getProperty(name);
    }
    return value == null ? fallback : value;
  }

  public void start() {
    if (loop == null) {
      loop = new Thread(this);
      loop.start();
    }
  }

  public void stop() {
    loop = null;
  }

  public void run() {
    if (!loaded) {
      load();
    }
    while (loop == Thread.currentThread()) {
      keys.tick();
      for (String line; loaded && (line = connection.pollMessage()) != null; ) {
        handleLine(line);
      }
      if (loaded) {
        connection.flushOutgoing();
        scene.update(true);
      }
      handleKeys();
      keys.clear();
      ResourceManager.processDownload();
      requestRepaint();
      Painter.sleep(TICK);
    }
  }

  /** Loads the stores, the bundled images, the skin and the fonts, and puts up the bar. */
  private void load() {
    String server = getSetting("Server-Host", "localhost");
    hosts = new String[] {server + ":" + getSetting("Http-Port", "8080")};
    HttpRequest.setGateway("http://" + hosts[0] + "/");
    new ImageCache();
    ResourceManager.loadDefaultResources();
    new GuiResources(true);
    new FontRegistry();
    String[] names = new String[FONT_SLOTS.length];
    for (int i = 0; i < names.length; i++) {
      names[i] = "font";
    }
    FontRegistry.initFonts(FONT_SLOTS, names, "/res/fonts/");
    infoPanel = new Dialog(screenWidth, screenHeight, false);
    infoPanel.showPreset(2);
    scene = new CharMath(this);
    sceneBottom = (screenHeight - infoPanel.getHeight()) / 2;
    scene.layout(0, sceneBottom, screenWidth, sceneBottom - SCENE_TOP);
    connection = new ClientConnection();
    connection.connect(server + ":" + getSetting("Chat-Port", "8081"), null, 0);
    connection.start();
    initChat();
    initPages();
    loaded = true;
  }

  private void handleKeys() {
    if (!loaded) {
      return;
    }
    if (handlePage()) {
      return;
    }
    if (pointer.isPressed()) {
      int button = infoPanel.buttonAt(pointer.getX(), pointer.getY());
      pointer.consume();
      if (button == 0) {
        keys.addFlag(KeyInput.SOFT_LEFT);
      } else if (button == 1) {
        keys.addFlag(KeyInput.SOFT_RIGHT);
      } else if (button > 1) {
        keys.addFlag(ROW_KEYS[button - 2]);
      } else if (showing != SHOW_ROOM || pointer.getY() >= sceneBottom) {
        tapChat(pointer.getX(), pointer.getY());
      } else if (scene.contains(pointer.getX(), pointer.getY())) {
        scrollTo(scene.selectAt(pointer.getX(), pointer.getY()));
      }
    }
    if (tickChat()) {
      return;
    }
    if (keys.isLeft() || keys.isRight()) {
      SceneObject before = scene.getSelected();
      SceneObject now = keys.isLeft() ? scene.selectPrevious() : scene.selectNext();
      if (now == before) {
        scene.showOverlay();
      }
      scrollTo(now);
    } else if ((keys.getKey() & (2 | 8)) != 0) {
      scrollCenter += (keys.getKey() & 2) != 0 ? -SCROLL_STEP : SCROLL_STEP;
      scene.setAutoScroll(false);
      scene.scrollTo(scrollCenter);
    }
  }

  protected void paint(Graphics g) {
    g.setColor(GuiResources.colorChatBackground);
    g.fillRect(0, 0, screenWidth, screenHeight);
    if (!loaded) {
      paintProgress(g);
      return;
    }
    scene.paintScene(g, true);
    scene.paintPlanets(g);
    scene.paintSubtitle(g);
    paintChat(g);
    paintPage(g);
    infoPanel.paint(g);
  }

  private void paintProgress(Graphics g) {
    int barWidth = screenWidth * 2 / 3;
    int x = (screenWidth - barWidth) / 2;
    int y = screenHeight / 2;
    g.setColor(GuiResources.colorHighlight);
    g.drawRect(x, y, barWidth, 8);
    if (progressTotal > 0) {
      g.fillRect(x, y, barWidth * Math.min(progressDone, progressTotal) / progressTotal, 8);
    }
  }

  protected void keyPressed(int keyCode) {
    keys.press(toKey(keyCode));
  }

  protected void keyReleased(int keyCode) {
    keys.release(toKey(keyCode));
  }

  /** Maps a device key code to its KeyInput bit. */
  private int toKey(int keyCode) {
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      return 1 << (keyCode - KEY_NUM0);
    }
    switch (keyCode) {
      case KEY_STAR:
        return KeyInput.KEY_STAR;
      case -6:
        return KeyInput.SOFT_LEFT;
      case -7:
        return KeyInput.SOFT_RIGHT;
      case -8:
        return KeyInput.CLEAR;
      default:
        break;
    }
    switch (getGameAction(keyCode)) {
      case UP:
        return KeyInput.UP;
      case DOWN:
        return KeyInput.DOWN;
      case LEFT:
        return KeyInput.LEFT;
      case RIGHT:
        return KeyInput.RIGHT;
      case FIRE:
        return KeyInput.FIRE;
      default:
        return 0;
    }
  }

  /** Keys released while another screen was shown never reach the canvas: none stays held. */
  protected void hideNotify() {
    keys.release(-1);
  }

  protected void pointerPressed(int x, int y) {
    pointer.press(x, y);
  }

  protected void pointerReleased(int x, int y) {
    if (loaded) {
      infoPanel.releaseButtons();
    }
  }

  protected void sizeChanged(int w, int h) {
    screenWidth = w;
    screenHeight = h;
    landscape = w > h;
  }

  /** @return a new user list as wide as the screen, in font slot 1 */
  public UserList createUserList(Object owner) {
    return new UserList(screenWidth, 1);
  }

  /** Centres the scene on a picked object again; scroll keys then move on from it. */
  private void scrollTo(SceneObject picked) {
    if (picked != null) {
      scene.resumeAutoScroll();
      scrollCenter = picked.getX();
    }
  }

  /** Hands one server line to the part it is for by its first word; a line that fails changes nothing more. */
  void handleLine(String line) {
    int space = line.indexOf(' ');
    String word = space < 0 ? line : line.substring(0, space);
    String s = line.substring(space + 1);
    try {
      if (word.equals(ADD_PLAYER)) {
        scene.addPlanetFromString(s);
      } else if (word.equals(ADD_PLAYERS)) {
        scene.parsePlanets(s);
      } else if (word.equals(WALK)) {
        scene.updatePlanet(s);
      } else if (word.equals(LEVELS)) {
        scene.setPlanetLevels(s);
      } else if (word.equals(LEAVE)) {
        scene.removePlanetFromString(s);
      } else if (word.equals(ACTION)) {
        scene.startPlanetAction(s);
      } else if (word.equals(PLAYER_NAME)) {
        CharMath.setPlanetName(s, line);
      } else if (word.equals(COUNTS)) {
        scene.setPlanetCounts(s);
      } else if (word.equals(LOOK)) {
        scene.updatePlanetImages(s);
      } else if (word.equals(MODE)) {
        scene.applyPlanetMode(s, Painter.toInt(Painter.split(s)[1]));
      } else if (word.equals(CLAN)) {
        scene.setPlanetTitle(s);
      } else if (word.equals(OVERLAY)) {
        scene.applyOverlayMode(s);
      } else if (word.equals(BACKGROUND)) {
        scene.loadBackgroundGradient(s);
      } else if (word.equals(SPRITES)) {
        scene.loadSprites(s);
      } else if (word.equals(ADD_OBJECT)) {
        scene.addFleet(s, null);
      } else if (word.equals(PLACE_OBJECT)) {
        scene.setFleetPosition(s);
      } else if (word.equals(FLY_OBJECT)) {
        scene.flyFleet(s);
      } else if (word.equals(OBJECT_STOPS)) {
        scene.setFleetStops(s);
      } else if (word.equals(OBJECT_SPEED)) {
        scene.setFleetSpeed(s);
      } else if (word.equals(MOVE_OBJECT)) {
        scene.setFleetMove(s);
      } else if (word.equals(OWNER_NAME)) {
        CharMath.setFleetName(s, line);
      } else if (word.equals(OBJECT_SETTINGS)) {
        CharMath.loadFleetSettings(s);
      } else if (word.equals(PAGE)) {
        openPage(s);
      } else if (word.equals(NOTICE)) {
        showDialog(2, s + "<br>" + Html.format("OK", null, "confirm_yes"));
      } else if (word.equals(QUESTION)) {
        dialog.setPosition(0, screenHeight / 2);
        dialog.showConfirm(s, null, null, null, null, true);
        dialog.setActive(true);
      } else if (word.equals(MESSAGE)) {
        chat.addMessage(Painter.split(s)[1], -1, after(s, 2), 1,
            Painter.parseColor(Painter.split(s)[0]));
      } else if (word.equals(JOIN) || word.equals(PRESENT)) {
        users.addUser(new UserInfo(Painter.toInt(Painter.split(s)[0]), after(s, 2),
            Painter.toInt(Painter.split(s)[1])), word.equals(JOIN) ? 1 : 3);
      } else if (word.equals(PART)) {
        users.addUser(users.findUser(Painter.toInt(s)), 2);
      }
    } catch (RuntimeException e) {
      Log.sout("line not understood: " + line);
    }
  }

  /** Makes the page screen above the bar and the dialog. */
  private void initPages() {
    page = new Screen(this, keys, pointer);
    page.setPosition(0, screenHeight - infoPanel.getHeight());
    dialog = new AlertDialog(0, screenHeight / 2, this, keys, pointer, infoPanel);
    dialog.width = screenWidth - 20;
  }

  /** Shows the page at url once it has loaded. */
  void openPage(String url) {
    page.setActive(true);
    page.navigate(url, false);
  }

  /** Shows the dialog: state 2 a message, 3 the waiting animation. */
  private void showDialog(int state, String html) {
    dialog.setPosition(0, screenHeight / 2);
    dialog.setState(state);
    dialog.showDialogHtml(html);
    dialog.layout();
    dialog.reset();
    dialog.setActive(true);
  }

  /**
   * Runs the dialog (waiting while a page loads; a question's answer goes to the server), else the
   * page; back closes the page. @return true when one of them took the keys
   */
  boolean handlePage() {
    page.updateCloseState();
    if (page.isLoading() && !dialog.isActive()) {
      showDialog(3, "");
    } else if (!page.isLoading() && dialog.isActive() && dialog.getState() == 3) {
      dialog.dismiss();
    }
    if (dialog.isActive()) {
      dialog.updateCloseState();
      dialog.handlePointer();
      if (dialog.handleInput() == 2) {
        if (dialog.getState() == 4) {
          connection.queueMessage(ANSWER + (dialog.getOutcome() == 1 ? " yes" : " no"));
        }
        dialog.dismiss();
      }
      return true;
    }
    if (!page.isActive()) {
      return false;
    }
    // a press beside the page's elements may be the bar's right (back) button
    if (page.handlePointer() == 0 && pointer.isPressed() && infoPanel.buttonAt(pointer.getX(), pointer.getY()) == 1) {
      keys.addFlag(KeyInput.SOFT_RIGHT);
    }
    pointer.consume();
    if (page.handleInput() == 0 && KeyInput.isBackKey(keys.getKey())) {
      page.setActive(false);
    }
    return true;
  }

  /** The page over the room, the dialog over both. */
  private void paintPage(Graphics g) {
    page.paint(g);
    if (dialog.isActive()) {
      dialog.paint(g);
    }
  }

  /** @return the text after the first n words */
  private static String after(String s, int n) {
    int at = 0;
    for (int i = 0; i < n; i++) {
      at = s.indexOf(' ', at) + 1;
    }
    return s.substring(at);
  }

  /** Makes the text box, the smiley picker (before any smiley lookup), the chat and the user list. */
  private void initChat() {
    userName = getSetting("User-Name", "guest");
    textBox = new InputBox(null, this);
    textBox.setInsertVisible(true);
    Resources.currentScreen = textBox;
    picker = new SmileyGrid(keys, screenWidth, screenHeight);
    picker.layout();
    chat = new ChatView(keys);
    chat.setBounds(screenWidth, infoPanel.getY() - sceneBottom);
    chat.setHeights(infoPanel.getY() - sceneBottom, infoPanel.getY());
    chat.refresh();
    chat.reset();
    users = new UserListManager(this);
    userList = createUserList(null);
    users.bindList(userList);
    infoPanel.showPreset(6);
  }

  /**
   * A tick of the chat part: the text box's result, then the keys for the picker or the user list
   * (true: taken), or in the room the bar's keys and the chat's scrolling; the idle notice and the
   * user list timeouts.
   */
  boolean tickChat() {
    textBox.notifyHandler();
    chat.update();
    users.checkTimeouts();
    int key = keys.getKey();
    if (showing == SHOW_PICKER) {
      int state = picker.handleInput();
      if (KeyInput.isBackKey(key)) {
        closePicker(null);
      } else if (state != 0) {
        closePicker(picker.getSelectedCode());
      }
      return true;
    }
    if (showing == SHOW_USERS) {
      userList.handleInput(keys);
      if (KeyInput.isBackKey(key)) {
        showing = SHOW_ROOM;
        users.resume();
        infoPanel.showPreset(6);
      }
      return true;
    }
    if (KeyInput.isMenuKey(key)) {
      pasteText = chat.getSelectedText();
      textBox.configure(null, "", 255, TextField.ANY);
      textBox.open(this, 0);
    } else if (KeyInput.isBackKey(key)) {
      showing = SHOW_USERS;
      users.pause();
      infoPanel.showPreset(11);
    } else if ((key & KeyInput.KEY_STAR) != 0) {
      openPicker(false);
    } else {
      chat.handleInput();
    }
    return false;
  }

  private void openPicker(boolean fromBox) {
    pickerFromBox = fromBox;
    showing = SHOW_PICKER;
    infoPanel.showPreset(4);
    show(null);
  }

  /** Closes the picker; a chosen code goes into the text box (a new one when opened from the bar). */
  private void closePicker(String code) {
    showing = SHOW_ROOM;
    infoPanel.showPreset(6);
    if (!pickerFromBox) {
      if (code == null) {
        return;
      }
      textBox.configure(null, "", 255, TextField.ANY);
    }
    if (code != null) {
      textBox.insertText(code);
    }
    textBox.open(this, 0);
  }

  /** The text box ended: OK sends the text as this user's message, Insert opens the picker, Cancel returns. */
  public void handleResult(String text, int code, int tag) {
    if (code == 1 && text.length() > 0) {
      connection.queueMessage(MESSAGE + " -1 " + userName + " " + text);
    }
    if (code == 2) {
      openPicker(true);
    } else {
      show(null);
    }
  }

  /** A tap above the bar: on the picker, or on the chat (press and release select a line). */
  private void tapChat(int x, int y) {
    if (showing == SHOW_PICKER) {
      if (picker.handleTap(x, y) == 1) {
        closePicker(picker.getSelectedCode());
      }
    } else if (showing == SHOW_ROOM) {
      int top = infoPanel.getY() - chat.getHeight();
      chat.onPointerPressed(x, y - top);
      chat.onPointerReleased(x, y - top);
    }
  }

  /** Paints the chat above the bar, or the picker or the user list over the room. */
  private void paintChat(Graphics g) {
    int barTop = infoPanel.getY();
    if (showing == SHOW_ROOM) {
      int top = barTop - chat.getHeight();
      g.translate(0, top);
      chat.paint(g);
      g.translate(0, -top);
      return;
    }
    g.setColor(GuiResources.colorChatBackground);
    g.fillRect(0, 0, screenWidth, barTop);
    if (showing == SHOW_PICKER) {
      picker.paint(g);
    } else {
      userList.paint(g, 0, 0, barTop);
    }
  }

  public static void requestRepaint() {
    if (instance != null) {
      instance.repaint();
    }
  }

  /** Makes a screen current; null brings back the canvas. */
  public static void show(Displayable screen) {
    Display.getDisplay(instance.midlet).setCurrent(screen == null ? instance : screen);
  }

  public static boolean isInputLocked() {
    return inputLocked;
  }

  public static void setInputLocked(boolean locked) {
    inputLocked = locked;
  }

  public static boolean isTouchScreen() {
    return instance != null && instance.hasPointerEvents();
  }

  /** @return the vertical centre of the screen a view is shown on */
  public static int centerY(Object view) {
    return screenHeight / 2;
  }

  /** Called during long work on the loop thread; does nothing. */
  public static void tick() {
  }

  public static boolean isJarStorageEnabled() {
    return false;
  }

  public static boolean isJarFallbackEnabled() {
    return false;
  }

  public static void setTotal(int total) {
    progressTotal = total;
    progressDone = 0;
    requestRepaint();
  }

  public static void advance(int steps) {
    progressDone += steps;
    requestRepaint();
  }

  /** Shows the progress so far. */
  public static void finishStep() {
    requestRepaint();
  }
}

/*
 * Exercises image and view downloads against a local web server that serves stubs/server/www on a
 * free port. That server is set as the only host and as the HTTP gateway. Downloads finish on the
 * controller's tick, so waitFor polls for up to 5 s and then asserts. Colours are checked by
 * painting onto a fresh 100 by 100 mutable white image and reading single pixels without alpha.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import galaxy.Emulator;
import galaxy.GameScreen;

public class ImageStoreTest {
  static HttpServer http;

  @BeforeClass
  public static void startServer() throws Exception {
    Emulator.start();
    http = server.Server.start(new File("stubs/server/www"), 0);
    GameScreen.hosts = new String[] {"localhost:" + http.getAddress().getPort()};
    HttpRequest.setGateway("http://" + GameScreen.hosts[0] + "/");
  }

  @AfterClass
  public static void stopServer() {
    http.stop(0);
  }

  /** Waits up to 5 s (the controller's tick finishes downloads). */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  /** @return the colour of one pixel */
  static int pixel(Image img, int x, int y) {
    int[] rgb = new int[1];
    img.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** A new mutable image, which MIDP makes white. */
  static Image white() {
    return Image.createImage(100, 100);
  }

  @Test
  public void pictureDownloadsIsDrawnAndAfterARestartComesFromRms() throws Exception {
    // Right after construction the sprite's image has type 3; once loaded it paints the colour
    // 0x3366CC at (12,12) when drawn at (10,10).
    SceneSprite sprite = new SceneSprite("sample", true);
    assertEquals(3, sprite.getImage().getType());
    waitFor(sprite::isLoaded);
    Image img = white();
    sprite.paint(img.getGraphics(), 10, 10);
    assertEquals(0x3366CC, pixel(img, 12, 12));

    // With the server stopped, the ResourceManager and ImageCache static calls, a new ImageCache
    // and loadDefaultResources act as a restart, so a loaded entry can only have come from RMS.
    http.stop(0);
    try {
      ResourceManager.staticSuperCleaningRoutine();
      ImageCache.staticSuperCleaningRoutine();
      ResourceManager.staticClinitSuperClone();
      ImageCache.staticClinitSuperClone();
      new ImageCache();
      ResourceManager.loadDefaultResources();
      // Loaded at once with the server down: read from RMS, not downloaded.
      GuiImage stored = ResourceManager.getImageEntry("sample");
      assertTrue(stored.isLoaded());
      assertEquals(16, stored.getWidth());
    } finally {
      // http was stopped above, so a new server is started on a new port, with hosts and gateway
      // pointed at it for the later tests.
      startServer();
    }
  }

  @Test
  public void viewScriptOfEachTypeBuildsItsViewEntry() throws Exception {
    // Indexed by type, slot 0 unused. Types are requested from 5 down to 1, so type 1 is queued
    // last.
    ViewEntry[] views = new ViewEntry[6];
    for (int type = 5; type >= 1; type--) {
      views[type] = ResourceManager.getView(type);
    }
    // One download at a time in order: the first view's sprites are there once all five are.
    waitFor(() -> views[1].getSpriteCount() == 2);
    assertEquals(1, views[1].getDepth());
    views[2].updateAnimation();
    Image img = white();
    Graphics g = img.getGraphics();
    // Drawn at (50,60), view 1 shows one colour at y 50 and another at y 30, both above that y.
    views[1].paint(g, 50, 60);
    assertEquals(0x6080A0, pixel(img, 50, 50));
    assertEquals(0xE0C0A0, pixel(img, 50, 30));
    img = white();
    views[2].paint(img.getGraphics(), 10, 10);
    assertEquals(0x00C000, pixel(img, 12, 12));
    img = white();
    views[3].paint(img.getGraphics(), 0, 0);
    assertEquals(0xA0A0A0, pixel(img, 15, 15));
    assertEquals(0xFFFFFF, pixel(img, 13, 15));
    img = white();
    views[4].paint(img.getGraphics(), 0, 0);
    assertEquals(0xCC3333, pixel(img, 39, 19));
    assertEquals(0, views[4].getFirstSpriteWidth());
    img = white();
    // View 5 is drawn on black, and only some non-black pixel in the top-left 40 by 20 area is
    // asked for, not a set colour.
    g = img.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 100, 100);
    views[5].paint(g, 0, 0);
    boolean inked = false;
    for (int x = 0; x < 40 && !inked; x++) {
      for (int y = 0; y < 20 && !inked; y++) {
        inked = pixel(img, x, y) != 0;
      }
    }
    assertTrue(inked);
  }

  @Test
  public void scriptLinesWithSpacesAreRead() {
    ViewEntry view = new ViewEntry();
    view.load("type=4;\r\nw=40;      \r\nh=20;".getBytes());
    assertEquals(40, view.getWidth());
    assertEquals(20, view.getHeight());
  }

  @Test
  public void viewInATextLineTakesItsWidthThere() throws Exception {
    ViewEntry rectangle = ResourceManager.getView(4);
    waitFor(() -> rectangle.getWidth() > 0);
    TextLayout line = new TextLayout(0, 100, 0);
    line.addView(rectangle, "");
    assertEquals(100 - rectangle.getWidth(), line.getRemaining());
    assertTrue(rectangle.getWidth() != rectangle.getHeight());
  }

  @Test
  public void failedDownloadTakesTheFallback() throws Exception {
    // The missing name fails, so the entry loads the fallback instead: its name turns into
    // sample.png, it is 16 wide, and nothing is kept under 'missing'.
    GuiImage entry = ResourceManager.getImageEntry("missing");
    // A fallback key no other test stores, so it is downloaded in place of the missing one.
    entry.setFallbackName("sample.png");
    waitFor(entry::isLoaded);
    assertEquals("sample.png", entry.getName());
    assertEquals(16, entry.getWidth());
    assertFalse(ResourceManager.hasImage("missing"));
  }

  @Test
  public void undecodablePictureFailsAndTheNextDownloadRuns() throws Exception {
    // A text file asked for as an image ends with type 5; a view asked for afterwards must still
    // load, so the failure did not stop the queue.
    GuiImage text = ResourceManager.getImageEntry("http://content.example/obj_view/1.txt");
    waitFor(() -> text.getType() == 5);
    ViewEntry next = ResourceManager.getView(4);
    waitFor(() -> next.getWidth() > 0);
  }

  @Test
  public void bodyShorterThanItsLengthIsAnError() throws Exception {
    // The server announces 100 bytes, writes 5 and closes. With the gateway null the direct
    // request goes straight to it and must end with an error and no response. finally restores the
    // gateway for other tests.
    HttpServer cut = HttpServer.create(new InetSocketAddress(0), 0);
    cut.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 100);
      exchange.getResponseBody().write("short".getBytes());
      exchange.close();
    });
    cut.start();
    HttpRequest request = new HttpRequest();
    request.setUrl("http://localhost:" + cut.getAddress().getPort() + "/page");
    request.setDirect(true);
    HttpRequest.setGateway(null);
    try {
      request.start();
      waitFor(request::isFinished);
    } finally {
      HttpRequest.setGateway("http://" + GameScreen.hosts[0] + "/");
      cut.stop(0);
    }
    assertTrue(request.hasError());
    assertNull(request.takeResponse());
  }

  @Test
  public void rmsUrlClearsTheCache() throws Exception {
    // After sample has loaded, flushStorage must remove it from memory and from ImageCache, while
    // the image under key 104 is still present.
    GuiImage entry = ResourceManager.getImageEntry("sample");
    waitFor(entry::isLoaded);
    ResourceManager.flushStorage();
    waitFor(() -> !ResourceManager.hasImage("sample"));
    assertNull(ImageCache.loadImage("sample"));
    assertTrue(ResourceManager.hasImage("104"));
  }
}

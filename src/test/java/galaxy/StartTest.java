/*
 * Checks that the emulated controller has loaded and is on screen, then paints it into an
 * offscreen image and compares pixels. The middle of the top row must show the chat background
 * colour, and the middle of the row two pixels above the bottom, inside the info bar, must not.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GuiResources;

public class StartTest {
  /** Paints the controller into an image and returns its pixels. */
  static int[] shoot(GameScreen screen) {
    // At screen size, row r starts at r*screenWidth in the array getRGB fills; the 0xFFFFFF masks
    // drop alpha.
    Image shot = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
    Graphics g = shot.getGraphics();
    screen.paint(g);
    int[] rgb = new int[GameScreen.screenWidth * GameScreen.screenHeight];
    shot.getRGB(rgb, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    return rgb;
  }

  @Test
  public void startShowsTheCanvasWithTheSoftKeyBar() throws Exception {
    GameScreen screen = Emulator.start();
    assertTrue(screen.loaded);
    assertTrue(screen.isShown());
    int[] rgb = shoot(screen);
    int w = GameScreen.screenWidth;
    int barTop = GameScreen.infoPanel.getY();
    assertTrue(barTop > 0 && barTop < GameScreen.screenHeight);
    assertEquals(GuiResources.colorChatBackground & 0xFFFFFF, rgb[w / 2] & 0xFFFFFF);
    int bar = rgb[(GameScreen.screenHeight - 2) * w + w / 2] & 0xFFFFFF;
    assertNotEquals(GuiResources.colorChatBackground & 0xFFFFFF, bar);
  }
}

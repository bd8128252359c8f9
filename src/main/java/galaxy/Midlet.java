package galaxy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the controller canvas, makes it current and stops it on pause or exit.
 */
public class Midlet extends MIDlet {
  private GameScreen screen;

  protected void startApp() {
    if (screen == null) {
      screen = new GameScreen(this);
    }
    Display.getDisplay(this).setCurrent(screen);
    screen.start();
  }

  protected void pauseApp() {
    screen.stop();
  }

  protected void destroyApp(boolean unconditional) {
    if (screen != null) {
      screen.stop();
    }
  }

  public static boolean fnIsVersionKCell() {
    return false;
  }
}

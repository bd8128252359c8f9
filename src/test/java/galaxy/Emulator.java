package galaxy;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a window, with record stores in memory, and
 * waits until the controller has loaded.
 */
public final class Emulator {
  private Emulator() {
  }

  public static synchronized GameScreen start() throws InterruptedException {
    if (GameScreen.instance == null) {
      System.setProperty("java.awt.headless", "true");
      Thread boot = new Thread() {
        public void run() {
          Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "galaxy.Midlet"});
        }
      };
      boot.setDaemon(true);
      boot.start();
    }
    for (int i = 0; i < 600 && (GameScreen.instance == null || !GameScreen.instance.loaded); i++) {
      Thread.sleep(50);
    }
    return GameScreen.instance;
  }
}

package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.KeyInput;

/** The dialog as the controller shows it, with the controller's loop stopped. */
public class DialogTest {
  static GameScreen screen;

  @BeforeClass
  public static void stopLoop() throws Exception {
    screen = Emulator.start();
    screen.stop();
    Thread.sleep(200);
  }

  @AfterClass
  public static void startLoop() {
    screen.start();
  }

  static void press(int key) {
    screen.keys.addFlag(key);
    screen.handlePage();
    screen.keys.clear();
  }

  @Test
  public void questionLineAsksAndSendsYesOrNo() throws Exception {
    Field f = GameScreen.connection.getClass().getDeclaredField("outgoing");
    f.setAccessible(true);
    Vector outgoing = (Vector) f.get(GameScreen.connection);
    screen.handleLine("ask Play again?");
    assertTrue(screen.dialog.isActive());
    press(KeyInput.FIRE);
    assertEquals("answer yes", outgoing.lastElement());
    assertFalse(screen.dialog.isActive());
    screen.handleLine("ask Play again?");
    press(KeyInput.DOWN);
    press(KeyInput.FIRE);
    assertEquals("answer no", outgoing.lastElement());
  }
}

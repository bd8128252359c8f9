/*
 * Drives the chat screen of the single emulated controller by hand. Class setup stops the
 * controller's loop, so each test feeds protocol lines through handleLine and keys through
 * tickChat or handlePage itself, and the loop is restarted after the last test. Each test then
 * checks the chat entries, the text box, the user list or the connection's outgoing queue, reading
 * private state such as entries, outgoing and showing by reflection. The key helpers clear the key
 * state after their single tick, so no key carries into the next call.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GuiResources;
import unnamed.InputBox;
import unnamed.KeyInput;
import unnamed.SmileyGrid;

/** Chat, text box, user list, smiley picker and dialog, driven with the controller's loop stopped. */
public class ChatTest {
  static GameScreen screen;

  /**
   * With the loop stopped, the tests are the only callers of the tick methods; the pause lets any
   * tick already under way end before the first test touches screen state.
   */
  @BeforeClass
  public static void stopLoop() throws Exception {
    screen = Emulator.start();
    screen.stop();
    Thread.sleep(200);
  }

  /**
   * Emulator.start hands every later class this same instance, so the loop is started again for
   * them.
   */
  @AfterClass
  public static void startLoop() {
    screen.start();
  }

  /**
   * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
   * throws NoSuchFieldException here.
   */
  static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** Chooses a command of the text box by its field name and hands the result to the controller. */
  static void choose(String command) throws Exception {
    // The command object is read from the box's private field and fired as the platform would;
    // notifyHandler is then called by hand to pass the result to the controller.
    InputBox box = screen.textBox;
    box.commandAction((Command) field(box, command), box);
    box.notifyHandler();
  }

  /**
   * Raises the key flag for exactly one tickChat and clears it after, so it counts once.
   */
  static void press(int key) {
    screen.keys.addFlag(key);
    screen.tickChat();
    screen.keys.clear();
  }

  /** A short press of a key on the keypad (not a tap). */
  static void hit(int key) {
    // Down and up both happen before the tick, so the tick sees a key pressed and released within
    // one frame.
    screen.keys.press(key);
    screen.keys.release(key);
    screen.tickChat();
    screen.keys.clear();
  }

  @Test
  public void chatLineWithSmileyCodeShowsTheSmiley() throws Exception {
    // The ':)' line must put the smiley frame 1000 object itself into some item of some chat
    // entry, while the selected line still keeps the raw text 'bob: hi :) there'.
    screen.handleLine("msg -1 bob hi :) there");
    Object smiley = SmileyGrid.getFrameItem(1000);
    boolean found = false;
    for (Object line : (Vector) field(screen.chat, "entries")) {
      for (Object item : (Vector) field(line, "items")) {
        found |= field(item, "view") == smiley;
      }
    }
    assertTrue(found);
    assertTrue(screen.chat.getSelectedText().endsWith("bob: hi :) there"));
  }

  @Test
  public void okQueuesTheMessageCancelDoesNot() throws Exception {
    // The outgoing queue is read directly; the left soft key first brings up the text box that the
    // command is chosen in.
    Vector outgoing = (Vector) field(GameScreen.connection, "outgoing");
    press(KeyInput.SOFT_LEFT);
    screen.textBox.setString("hello :)");
    choose("okCommand");
    assertEquals("msg -1 guest hello :)", outgoing.lastElement());
    // Cancel is judged by queue size, since a queued line would change it.
    int queued = outgoing.size();
    choose("cancelCommand");
    assertEquals(queued, outgoing.size());
  }

  @Test
  public void heldSoftKeyOpensTheUserListOnce() throws Exception {
    // The key goes down once and is never released inside the loop, so only repeat could act on it
    // again.
    screen.keys.press(KeyInput.SOFT_RIGHT);
    // held past the repeat delay, ticked as the loop does
    for (int i = 0; i < 10; i++) {
      screen.keys.tick();
      screen.tickChat();
      screen.keys.clear();
      // Checked on every round, so a repeat that toggled the list and back would be caught on the
      // tick it happened.
      assertEquals(2, field(screen, "showing"));
    }
    screen.keys.release(KeyInput.SOFT_RIGHT);
    // After the release, a fresh short press toggles showing back to 0, proving the held press
    // acted once.
    hit(KeyInput.SOFT_RIGHT);
    assertEquals(0, field(screen, "showing"));
  }

  @Test
  public void upSelectsTheChatLineBeforeDownTheOneAfter() {
    // Two lines arrive in order; UP must reach the earlier one and DOWN come back to the later.
    screen.handleLine("msg -1 ann one");
    screen.handleLine("msg -1 ann two");
    hit(KeyInput.UP);
    assertTrue(screen.chat.getSelectedText().endsWith("ann: one"));
    hit(KeyInput.DOWN);
    assertTrue(screen.chat.getSelectedText().endsWith("ann: two"));
  }

  @Test
  public void joinedUserHasTheJoinIconPartedIsRemovedAfterItsTimeout() throws Exception {
    // User 7 appears as a row keyed -7 whose icon is the join sprite object itself; after the part
    // line it is the part sprite. Backdating the private timestamp by 30000 ms lets checkTimeouts
    // remove the row at once, without waiting.
    screen.handleLine("join 7 0 ann");
    assertSame(GuiResources.getSprite(GuiResources.spriteJoinIcon), screen.userList.findItem(-7).getIconData());
    screen.handleLine("part 7");
    assertSame(GuiResources.getSprite(GuiResources.spritePartIcon), screen.userList.findItem(-7).getIconData());
    Field stamp = screen.users.findUser(7).getClass().getDeclaredField("timestamp");
    stamp.setAccessible(true);
    stamp.setLong(screen.users.findUser(7), System.currentTimeMillis() - 30000);
    screen.users.checkTimeouts();
    assertNull(screen.userList.findItem(-7));
  }

  @Test
  public void insertPutsThePickedCodeIntoTheTextBox() throws Exception {
    // The left soft key opens the text box holding 'hi'; insert opens the smiley picker, one step
    // right and FIRE pick a code. The result has 4 characters: 'hi' plus the 2-character ':]'.
    press(KeyInput.SOFT_LEFT);
    screen.textBox.setString("hi");
    choose("insertCommand");
    press(KeyInput.RIGHT);
    press(KeyInput.FIRE);
    String text = screen.textBox.getString();
    assertTrue(text, text.length() == 4 && text.indexOf(":]") >= 0 && text.indexOf("hi") >= 0);
  }

  @Test
  public void questionLineAsksAndSendsYesOrNo() throws Exception {
    // FIRE answers the first question yes and closes the dialog. A second ask line opens a fresh
    // one, where DOWN moves to the other choice and FIRE sends 'answer no'.
    Vector outgoing = (Vector) field(GameScreen.connection, "outgoing");
    screen.handleLine("ask Play again?");
    assertTrue(screen.dialog.isActive());
    int[] keys = {KeyInput.FIRE, KeyInput.DOWN, KeyInput.FIRE};
    for (int i = 0; i < keys.length; i++) {
      screen.keys.addFlag(keys[i]);
      screen.handlePage();
      screen.keys.clear();
      // Checked after the first key only, before the question is asked again for the remaining two
      // keys.
      if (i == 0) {
        assertEquals("answer yes", outgoing.lastElement());
        assertFalse(screen.dialog.isActive());
        screen.handleLine("ask Play again?");
      }
    }
    assertEquals("answer no", outgoing.lastElement());
  }
}

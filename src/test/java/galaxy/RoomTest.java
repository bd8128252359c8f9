/*
 * Checks how the scene of the shared emulated controller reacts to server lines and to keys and
 * taps. One test streams lines through a real relay socket to a ClientConnection that it puts in
 * as the controller's connection; the others call handleLine directly. waitFor polls every 50 ms
 * for at most 5 s, since the controller's loop takes the lines and keys. It returns without
 * failing, so the assertions after it report a timeout.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;

import server.ChatRelay;
import unnamed.CharMath;
import unnamed.ClientConnection;
import unnamed.KeyInput;
import unnamed.Player;

public class RoomTest {
  private static void waitFor(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 100 && !done.call(); i++) {
      Thread.sleep(50);
    }
  }

  @Test
  public void serverLinesAddChangeMoveAndRemovePlayersAndObjects() throws Exception {
    GameScreen screen = Emulator.start();
    // One more than the current count is expected: Alice stays, while Bob is added and then taken
    // away by 'leave 8'.
    String added = String.valueOf(Integer.parseInt(screen.scene.getCounterText()) + 1);
    // Port 0 lets the system pick a free port; the game client and a second socket, the typist,
    // both join the relay, so the typist's lines reach the game.
    ServerSocket relay = ChatRelay.start(0);
    ClientConnection game = new ClientConnection();
    game.connect("localhost:" + relay.getLocalPort(), null, 0);
    game.start();
    GameScreen.connection = game;
    Socket typist = new Socket("localhost", relay.getLocalPort());
    OutputStream out = typist.getOutputStream();
    // One write sends every newline-ended line: two adds, object 30 owned by 7, clan, levels and
    // mode for 7, a place line moving object 30 to x 180, and Bob leaving.
    out.write(("add Alice Red 7 1 3 5 100 ff0000 00ff00 0000ff\n"
        + "add Bob Blue 8 1 4 6 200 ff0000 00ff00 0000ff\n"
        + "object 30 7 150 0 0 1 104 100 0 0\n"
        + "clan 7 Green\nlevels 7 5\nmode 7 4\nplace 30 180 10\n"
        + "leave 8 0 0 0 0\n").getBytes(StandardCharsets.UTF_8));
    CharMath scene = screen.scene;
    // The wait is for both the counter and the fleet, because the lines are handled later on
    // another thread.
    waitFor(() -> added.equals(scene.getCounterText()) && CharMath.findFleetByOwner(7) != null);
    Player alice = scene.getPlanetById(7);
    assertEquals("Green", alice.getClanName());
    assertEquals(5, alice.getLevel());
    assertEquals(4, alice.getMode());
    assertNull(scene.getPlanetById(8));
    assertEquals(180, CharMath.findFleetByOwner(7).getX());
    // A glide ends the object's flight; the finished object leaves the scene.
    out.write("glide 30 180 -10 300 0 0\n".getBytes(StandardCharsets.UTF_8));
    // The counter is still the added value after the object goes, so objects do not change it.
    waitFor(() -> CharMath.findFleetByOwner(7) == null);
    assertNull(CharMath.findFleetByOwner(7));
    assertEquals(added, scene.getCounterText());
    typist.close();
    relay.close();
  }

  @Test
  public void keysAndTapsSelectPlayers() throws Exception {
    GameScreen screen = Emulator.start();
    CharMath scene = screen.scene;
    // Carol at x 1000 and Dave at x 1060; with Carol selected, RIGHT must move the selection to
    // Dave, and a tap 60 px left of the screen middle, just above sceneBottom, must select Carol
    // again.
    screen.handleLine("add Carol Red 21 1 3 5 1000 ff0000 00ff00 0000ff");
    screen.handleLine("add Dave Red 22 1 3 5 1060 ff0000 00ff00 0000ff");
    Player carol = scene.selectPlanetById(21);
    // The flag is left set for the running loop to take; the wait ends once the selection has left
    // Carol.
    screen.keys.addFlag(KeyInput.RIGHT);
    waitFor(() -> scene.getSelected() != carol);
    assertSame(scene.getPlanetById(22), scene.getSelected());
    screen.pointer.press(GameScreen.screenWidth / 2 - 60, screen.sceneBottom - 5);
    waitFor(() -> scene.getSelected() == carol);
    assertSame(carol, scene.getSelected());
  }

  @Test
  public void malformedLinesLeaveTheSceneAsItWas() throws Exception {
    GameScreen screen = Emulator.start();
    CharMath scene = screen.scene;
    // A non-numeric level, an object line short of fields and a players batch with only a name and
    // colour must each change nothing: level 0, no fleet for 41, counter unchanged.
    screen.handleLine("add Erin Red 41 1 3 5 3000 ff0000 00ff00 0000ff");
    String count = scene.getCounterText();
    screen.handleLine("levels 41 high");
    screen.handleLine("object 42 41 3000 0 0 5 104");
    screen.handleLine("players Fay Red");
    assertEquals(0, scene.getPlanetById(41).getLevel());
    assertNull(CharMath.findFleetByOwner(41));
    assertEquals(count, scene.getCounterText());
  }

  @Test
  public void playerBatchStepsOverCustomImages() throws Exception {
    GameScreen screen = Emulator.start();
    CharMath scene = screen.scene;
    // Gus's entry carries two extra groups ('a 0 0 0 0', 'b 0 0 0 0') that Hal's lacks; reading
    // Hal's name and x 5100 right shows the parser stepped over them.
    screen.handleLine("players Gus Red 51 -2 a 0 0 0 0 b 0 0 0 0 5000 Hal Red 52 3 5 5100");
    assertEquals("Hal", scene.getPlanetById(52).getName());
    assertEquals(5100, scene.getPlanetById(52).getX());
  }
}

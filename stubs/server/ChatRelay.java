/*
 * Stand-in for the game's chat server, line socket side: relays each client's lines to all
 * clients and sends lines typed on standard input to all clients. No game logic.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat line socket of the stand-in server. */
public final class ChatRelay {
  private final List<OutputStream> clients = new CopyOnWriteArrayList<>();

  private ChatRelay() {
  }

  /** Listens on the port (0 = any free port) and relays standard input; returns the socket. */
  public static ServerSocket start(int port) throws IOException {
    ChatRelay relay = new ChatRelay();
    ServerSocket server = new ServerSocket(port);
    daemon(() -> {
      while (!server.isClosed()) {
        try {
          Socket client = server.accept();
          relay.clients.add(client.getOutputStream());
          daemon(() -> relay.relay(client.getInputStream(), client.getOutputStream()));
        } catch (IOException e) {
          return;
        }
      }
    });
    daemon(() -> relay.relay(System.in, null));
    System.out.println("Chat lines on port " + server.getLocalPort());
    return server;
  }

  /** Sends every line read from in to all clients; drops the client when its stream ends. */
  private void relay(InputStream in, OutputStream client) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null; ) {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : clients) {
          try {
            out.write(bytes);
            out.flush();
          } catch (IOException e) {
            clients.remove(out);
          }
        }
      }
    } catch (IOException e) {
      // the client went away
    }
    clients.remove(client);
  }

  private interface Task {
    void run() throws IOException;
  }

  private static void daemon(Task task) {
    Thread thread = new Thread(() -> {
      try {
        task.run();
      } catch (IOException e) {
        // the socket closed
      }
    });
    thread.setDaemon(true);
    thread.start();
  }
}

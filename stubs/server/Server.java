/*
 * Stand-in for the game's server, HTTP side: serves pictures, view scripts and pages from a
 * folder. No game logic. Usage: java server.Server (HTTP on 8080 from stubs/server/www, chat
 * lines on 8081).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/** The stand-in server: HTTP from a folder, then the chat line socket. */
public final class Server {
  public static void main(String[] args) throws IOException {
    start(new File("stubs/server/www"), 8080);
    System.out.println("HTTP on port 8080");
    ChatRelay.start(8081);
  }

  /** Serves the folder on the port (0 = any free port) until stopped. */
  public static HttpServer start(File root, int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
    http.createContext("/", exchange -> {
      File file = map(root, exchange.getRequestURI());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        if (body != null) {
          out.write(body);
        }
      }
    });
    http.start();
    return http;
  }

  /**
   * Requests come as gateway + URL without "http://", so the first path segment is the host the
   * client named: it is dropped. View scripts (get_obj_view.php?id=N) are obj_view/N.txt.
   */
  static File map(File root, URI uri) {
    String path = uri.getPath().substring(uri.getPath().indexOf('/', 1) + 1);
    if (path.endsWith("get_obj_view.php") && uri.getQuery() != null) {
      path = "obj_view/" + uri.getQuery().substring(uri.getQuery().indexOf('=') + 1) + ".txt";
    }
    return new File(root, path);
  }
}

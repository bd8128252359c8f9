package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A text line connection over a plain socket (javax.microedition.io socket://): writes text in the
 * given encoding and hands back each received line without its line end, never blocking on reads.
 */
public final class TextSocket {
  private final String encoding;
  private final ByteArrayOutputStream line;
  private SocketConnection connection;
  private InputStream in;
  private OutputStream out;

  public TextSocket(String encoding, int bufferSize) {
    this.encoding = encoding;
    this.line = new ByteArrayOutputStream(bufferSize);
  }

  /**
   * Connects to address ("host:port") and sends request as the first line unless it is null.
   * @return null when open, else the error text
   */
  public String open(String address, String request) {
    try {
      connection = (SocketConnection) Connector.open("socket://" + address);
      in = connection.openInputStream();
      out = connection.openOutputStream();
    } catch (IOException e) {
      shutdown();
      return e.toString();
    }
    return request == null ? null : transfer(request + "\r\n");
  }

  public boolean isOpen() {
    return connection != null;
  }

  /** @return null when sent, else the error text */
  public String transfer(String s) {
    if (out == null) {
      return "not connected";
    }
    try {
      out.write(s.getBytes(encoding));
      out.flush();
      return null;
    } catch (IOException e) {
      return e.toString();
    }
  }

  /** True while received bytes wait to be read. */
  public boolean hasPending() {
    try {
      return in != null && in.available() > 0;
    } catch (IOException e) {
      return false;
    }
  }

  /** @return the next whole line received, or null while only part of one has come */
  public String readPending() {
    try {
      while (in.available() > 0) {
        int b = in.read();
        if (b == '\n' || b < 0) {
          String text = new String(line.toByteArray(), encoding);
          line.reset();
          return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
        }
        line.write(b);
      }
    } catch (IOException e) {
      return null;
    }
    return null;
  }

  public void shutdown() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
    }
    connection = null;
  }
}

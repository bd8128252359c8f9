package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** HTTP/1.1 over a raw socket: the request is written by hand, the reply body read back. */
public final class HttpSession {
  private final String charset;
  private final int bufferSize;
  private String address;
  private StreamConnection connection;
  private InputStream in;
  private OutputStream out;
  private int sent;

  public HttpSession(String charset, int bufferSize) {
    this.charset = charset;
    this.bufferSize = bufferSize;
  }

  public void connect(String host, String port) {
    address = "socket://" + host + ":" + port;
  }

  /** @return false when the socket cannot be opened */
  public boolean open() {
    try {
      connection = (StreamConnection) Connector.open(address);
      out = connection.openOutputStream();
      in = connection.openInputStream();
      return true;
    } catch (Exception e) {
      close();
      return false;
    }
  }

  public void writeHeader(String header) {
    try {
      writeBody(header.getBytes(charset));
    } catch (Exception e) {
      close();
    }
  }

  public void writeBody(byte[] body) {
    try {
      out.write(body);
      out.flush();
      sent += body.length;
    } catch (Exception e) {
      close();
    }
  }

  public int getSentCount() {
    return sent;
  }

  /** @return the body of a 200 reply (Content-Length bytes, or up to the end), else null */
  public byte[] readResponse() {
    try {
      String status = readLine();
      int length = -1;
      String line;
      while ((line = readLine()).length() > 0) {
        if (line.toLowerCase().startsWith("content-length:")) {
          length = Integer.parseInt(line.substring(15).trim());
        }
      }
      if (status.indexOf(" 200") < 0) {
        return null;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[bufferSize];
      int n;
      while (length != 0 && (n = in.read(buf, 0, length < 0 || length > buf.length ? buf.length : length)) > 0) {
        body.write(buf, 0, n);
        length -= length < 0 ? 0 : n;
      }
      return body.toByteArray();
    } catch (Exception e) {
      return null;
    }
  }

  /** Reads one header line without its CRLF; throws at the end of the stream. */
  private String readLine() throws Exception {
    StringBuffer line = new StringBuffer();
    int c;
    while ((c = in.read()) != '\n') {
      if (c < 0) {
        throw new java.io.EOFException();
      }
      if (c != '\r') {
        line.append((char) c);
      }
    }
    return line.toString();
  }

  public void close() {
    try {
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }
    in = null;
    out = null;
    connection = null;
  }

  /** Closes the socket from another thread, so a blocked read returns. */
  public void abort() {
    close();
  }

  /** @return the text as UTF-8 bytes */
  public static byte[] encode(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (Exception e) {
      return s.getBytes();
    }
  }
}

/*
 * Performs one HTTP GET or POST on a worker thread and keeps the response for polling. A caller
 * may build a multipart body with addFormField, addFileField and endBody, then sets the url and
 * calls start. run tries HttpConnection first, then falls back to a hand-written request over
 * HttpSession to the Server-Host setting. After a failed non-direct attempt, run rewrites the url
 * to another entry of GameScreen.hosts and runs again. The caller polls isFinished, then reads
 * takeResponse and hasError. The byte counters and the gateway are static and shared by all
 * instances, and cancel may be called from another thread while run works.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.MultiME;

public final class HttpRequest implements Runnable {
  private String url;
  private Thread thread;
  /**
   * 0 means success; otherwise it holds a non-200 HTTP status, -1 when the raw session did not
   * open, or 1 for a failed read or an exception.
   */
  private int responseCode;
  private byte[] responseData;
  private ByteArrayOutputStream postBuffer;
  private boolean finished;
  /**
   * Direct requests get no host rotation and no retry, and a GET fallback for them rewrites the
   * url to the Server-Host setting.
   */
  private boolean direct;
  /**
   * Number of retries run has made within this start; it is capped by GameScreen.hosts.length.
   */
  private int retryCount;
  private static int totalBytes;
  private static int totalSent;
  /**
   * Counts raw-session fallbacks, whether they succeed or not, and is reset only when an
   * HttpConnection call returns data; once it is above 5, run skips HttpConnection.
   */
  private int failCount;
  private boolean cancelled;
  private int requestCount;
  private boolean connectionEnabled;
  private static String gateway;
  private HttpSession session;
  private static String crlf;
  /**
   * Set by appendRandomParam and read by httpGet right after, to decide whether to send the p2
   * header.
   */
  private boolean randomized;
  public static int randomSuffix;
  /**
   * Largest read per call in the fixed-length read loops, so cancel is checked between chunks.
   */
  private static int bufferSize;
  /**
   * Set by startBody; stays null for a request without a body.
   */
  private String boundary = null;

  static {
    MultiME.classLoaded("af");
    crlf = "\r\n";
    randomSuffix = 0;
    bufferSize = 64;
  }

  public final String getUrl() {
    return this.url;
  }

  public final void setUrl(String value) {
    this.url = value;
  }

  public final void setDirect(boolean newDirect) {
    this.direct = newDirect;
  }

  public final Thread start() { return this.startWithConnection(true); }

  /**
   * Each start resets retryCount, so host rotation in run() only begins after a failure within
   * this start. With useConnection false, the HttpConnection path is skipped and only the raw
   * session is tried.
   */
  public final Thread startWithConnection(boolean useConnection) {
    this.retryCount = 0;
    this.finished = false;
    this.cancelled = false;
    this.requestCount++;
    this.connectionEnabled = useConnection;
    // A new thread is made for each start; finish compares against this field to tell the current
    // worker from an abandoned one.
    this.thread = new Thread(this);
    this.thread.start();
    return this.thread;
  }

  public final boolean isFinished() { return this.finished; }

  public final byte[] takeResponse() {
    byte[] data = this.responseData;
    // Hands the bytes over once: a second call returns null until another request completes.
    this.responseData = null;
    return data;
  }

  private static String rebuildUrl(String original,
                                   String host) {
    int pathStart = original.indexOf("/", "http://".length() + 1);
    return new StringBuffer()
        .append("http://")
        .append(host)
        .append(original.substring(pathStart))
        .toString();
  }

  public static void setGateway(String newGateway) {
    gateway = newGateway;
    Log.sout(new StringBuffer()
                    .append("set getway url = ")
                    .append(newGateway)
                    .toString());
  }

  /**
   * Marks the request done and clears cancelled. Only the current worker does so: one still
   * running after cancel() and a new start leaves the new request alone.
   */
  private void finish() {
    if (thread != Thread.currentThread()) {
      return;
    }
    finished = true;
    thread = null;
    cancelled = false;
  }

  // Core request pipeline: optional rms shortcut, host rotation after a
  // failure, gateway prefix, then POST or GET over HttpConnection with a raw
  // session fallback, retrying on the next host when the request failed.
  public final void run() {
    responseCode = 0;
    // A url ending in "rms" makes no network call; it only clears the image cache and leaves
    // responseData untouched.
    if (url != null && url.endsWith("rms")) {
      ResourceManager.clearImageCache();
      finish();
      return;
    }
    // Rotation happens only on retries: the first attempt of a start uses the url as given.
    if (!direct && GameScreen.hosts != null && retryCount > 0) {
      String current = url;
      String host = GameScreen.hosts[GameScreen.hostIndex %
                                          GameScreen.hosts.length];
      String rebuilt;
      if (host.equals(current.substring(7, current.indexOf("/", 8)))) {
        if (GameScreen.hosts.length == 1) {
          // With a single host there is nowhere to rotate: url becomes null, the request block is
          // skipped and run finishes with no response.
          rebuilt = null;
        } else {
          host = GameScreen.hosts[(GameScreen.hostIndex + 1) %
                                       GameScreen.hosts.length];
          GameScreen.hostIndex++;
          rebuilt = rebuildUrl(current, host);
        }
      } else {
        GameScreen.hostIndex++;
        rebuilt = rebuildUrl(current, host);
      }
      url = rebuilt;
    }

    if (url != null) {
      String current = url;
      String urlUsed;
      if (gateway != null && gateway.length() != 0) {
        String gatewayUrl = new StringBuffer()
                                .append(gateway)
                                .append(current.substring(7))
                                .toString();
        Log.sout(new StringBuffer()
                        .append("URL with getway = ")
                        .append(gatewayUrl)
                        .toString());
        urlUsed = gatewayUrl;
      } else {
        urlUsed = current;
      }
      url = urlUsed;

      // cancel() may drop postBuffer from another thread, so the worker keeps its own reference.
      ByteArrayOutputStream post = this.postBuffer;
      // Without a body, the request is a GET.
      if (post != null) {
        String postText = new String(
            post.toByteArray());
        Log.sout(
            new StringBuffer().append("postData = ").append(postText).toString());

        totalSent += post.size();
        // Either connectionEnabled being false or more than five fallbacks since the last
        // HttpConnection success sends the request straight to the raw session.
        if (connectionEnabled && failCount <= 5) {
          responseData = httpPost(url, post.toByteArray());
          if (responseData != null) {
            failCount = 0;
          }
        } else {
          responseData = null;
        }
        // Fall back to a raw session when the HttpConnection request failed
        if (responseCode != 404 && responseData == null && !cancelled) {
          // Only a 404 or a cancel skips this fallback; any other failure, including a thrown
          // exception, tries the raw session.
          String urlInner = this.url;
          byte[] body = post.toByteArray();
          String port = "121";
          if (urlInner.startsWith("http")) {
            urlInner = urlInner.substring(7);
          }
          String requestPath = urlInner.substring(
              urlInner.indexOf("/"));
          responseCode = 0;
          session = new HttpSession("UTF-8", 1024);
          session.connect(GameScreen.getSetting("Server-Host", "localhost"), port);
          byte[] received;
          if (!session.open()) {
            // -1 marks a session that failed to open.
            responseCode = -1;
            received = null;
          } else {
            // The raw POST carries the same custom headers and boundary as httpPost, with
            // Connection: close and a Content-Length taken from the body bytes.
            String header =
                new StringBuffer()
                    .append("POST ")
                    .append(requestPath)
                    .append(" HTTP/1.1")
                    .append(crlf)
                    .append("Host: ").append(GameScreen.getSetting("Server-Host", "localhost"))
                    .append(crlf)
                    .append("KBversion: ")
                    .append("102")
                    .append(crlf)
                    .append("Connection: close")
                    .append(crlf)
                    .append("w: ")
                    .append(GameScreen.screenWidth)
                    .append(crlf)
                    .append("p1: ")
                    .append(DeviceInfo.getPlatformId())
                    .append(crlf)
                    .append("Content-Type: multipart/form-data, boundary=")
                    .append(boundary)
                    .append(crlf)
                    .append("Content-Length: ")
                    .append(body.length)
                    .append(crlf)
                    .append(crlf)
                    .toString();

            session.writeHeader(header);
            session.writeBody(body);
            totalSent += session.getSentCount();
            byte[] reply = session.readResponse();
            // A cancel during the exchange discards whatever arrived.
            if (cancelled) {
              reply = null;
            }

            if (reply == null) {
              // 1 marks a null reply, whether from the session or from a cancel.
              responseCode = 1;
            }
            session.close();
            session = null;
            received = reply;
          }

          responseData = received;
          // Incremented after every fallback, even one that returned data.
          failCount++;
        }
      } else {
        if (connectionEnabled && failCount <= 5) {
          responseData = httpGet(url);
          if (responseData != null) {
            failCount = 0;
          }
        } else {
          responseData = null;
        }
        // Fall back to a raw session when the HttpConnection request failed
        if (responseCode != 404 && responseData == null && !cancelled) {
          // A direct url is sent to the configured server host instead of its own host.
          if (direct) {
            url = rebuildUrl(url, GameScreen.getSetting("Server-Host", "localhost"));
          }

          String port = "121";
          // Unlike the POST fallback, the GET fallback adds the rand checksum to the path.
          String urlInner = appendRandomParam(this.url);
          if (urlInner.startsWith("http")) {
            urlInner = urlInner.substring(7);
          }
          String requestPath = urlInner.substring(
              urlInner.indexOf("/"));
          responseCode = 0;
          session = new HttpSession("UTF-8", 1024);
          session.connect(GameScreen.getSetting("Server-Host", "localhost"), port);
          byte[] received;
          if (!session.open()) {
            responseCode = -1;
            received = null;
          } else {
            // Differs from the raw POST: it uses keep-alive, sends p1 fixed at 0 and has no body.
            String header =
                new StringBuffer()
                    .append("GET ")
                    .append(requestPath)
                    .append(" HTTP/1.1")
                    .append(crlf)
                    .append("Host: ").append(GameScreen.getSetting("Server-Host", "localhost"))
                    .append(crlf)
                    .append("KBversion: ")
                    .append("102")
                    .append(crlf)
                    .append("Connection: keep-alive")
                    .append(crlf)
                    .append("w: ")
                    .append(GameScreen.screenWidth)
                    .append(crlf)
                    .append("p1: 0")
                    .append(crlf)
                    .append("Content-Length: 0")
                    .append(crlf)
                    .append(crlf)
                    .toString();

            session.writeHeader(header);
            byte[] reply = session.readResponse();
            if (cancelled) {
              reply = null;
            }

            if (reply == null) {
              responseCode = 1;
            }
            session.close();
            session = null;
            received = reply;
          }

          responseData = received;
          failCount++;
        }
      }
      // The gateway form is for this attempt only: a retry or a next start begins from the url
      // without it.
      url = current;

      if (responseData != null) {
        totalBytes += responseData.length;
      } else if (!direct && !cancelled) {
        ++retryCount;
        if (GameScreen.hosts != null &&
            retryCount <= GameScreen.hosts.length) {
          run();
          return;
        }
      }
    }

    // Clearing the body means a later start with no new fields sends a GET.
    this.postBuffer = null;
    finish();
  }

  public final void addSystemProperty(String key) {
    // A null property is sent as the text "null", because addFormField appends the value to a
    // StringBuffer.
    addFormField(key, System.getProperty(key));
  }

  // Appends a checksum of the "?rand=" part to the url
  private String appendRandomParam(String urlIn) {
    // Reset on each call, so a url without "?rand=" leaves p2 off.
    randomized = false;
    int rand = urlIn.indexOf("?rand=");
    // rand > 0 also ignores a match at index 0.
    if (rand > 0) {
      randomSuffix = 0;
      String arg = urlIn.substring(rand);

      for (int i = 0; i < arg.length(); i++) {
        randomSuffix += arg.charAt(i);
      }

      randomSuffix = urlIn.length() - rand + 2 + randomSuffix;
      urlIn = new StringBuffer()
                  .append(urlIn)
                  .append("")
                  .append(randomSuffix)
                  .toString();
      randomized = true;
    }

    return urlIn;
  }

  private byte[] httpGet(String urlIn) {
    try {
      HttpConnection conn = null;
      InputStream in = null;
      ByteArrayOutputStream out = null;
      byte[] result = null;
      responseCode = 0;

      try {
        // The checksum is added here too, so HttpConnection GETs also carry it.
        String requestUrl = appendRandomParam(urlIn);
        conn = (HttpConnection)Connector.open(requestUrl);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("KBversion", "102");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty(
            "w", new StringBuffer()
                     .append("")
                     .append(GameScreen.screenWidth)
                     .toString());
        conn.setRequestProperty(
            "p1", new StringBuffer()
                      .append("")
                      .append(DeviceInfo.getPlatformId())
                      .toString());
        if (randomized) {
          conn.setRequestProperty(
              "p2", new StringBuffer()
                        .append("")
                        .append(GameScreen.sessionId)
                        .toString());
        }

        // A non-200 status stays in responseCode; run treats 404 as final and any other status as
        // a reason to use the raw fallback.
        responseCode = conn.getResponseCode();
        if (responseCode != 200) {
          Log.sout(new StringBuffer()
                          .append("response code = ")
                          .append(responseCode)
                          .append(", url = ")
                          .append(requestUrl)
                          .toString());
          return null;
        }

        responseCode = 0;
        // getLength gives -1 when no length is sent; that case and 0 both use the read-to-end loop
        // below.
        int length = (int)conn.getLength();
        in = conn.openInputStream();
        if (length > 0) {
          int pos = 0;
          byte[] data = new byte[length];
          int read = 0;

          // Example: a length of 150 is read as 64, 64 and then 22 bytes.
          while (pos != length && read != -1 && !cancelled) {
            int chunk = length - pos;
            if (chunk > bufferSize) {
              chunk = bufferSize;
            }

            read = in.read(data, pos, chunk);
            // On -1, pos goes back one, but the loop ends and the check below rejects the data.
            pos += read;
          }

          // A stream that ends before the announced length is an error, not a short body.
          if (read != -1) {
            result = data;
          } else {
            responseCode = 1;
          }
        } else {
          out = new ByteArrayOutputStream();
          int ch;
          // Without a length, bytes are read one at a time until end of stream or cancel.
          while ((ch = in.read()) != -1 && !cancelled) {
            out.write(ch);
          }

          if (!cancelled) {
            out.flush();
            result = out.toByteArray();
          }
        }
        // A cancel seen after reading still discards the result.
        if (cancelled) {
          result = null;
        }
        if (result != null) {
          totalBytes += result.length;
        }
      } catch (Exception e) {
        // Any exception, including a failed open, gives null with code 1.
        result = null;
        responseCode = 1;
      } finally {
        // The streams close even on the early non-200 return; an exception from close reaches the
        // outer catch.
        if (in != null) {
          in.close();
        }

        if (conn != null) {
          conn.close();
        }

        if (out != null) {
          out.close();
        }
      }

      return result;
    } catch (Throwable thrown) {
      // Rethrown unchecked, because the close calls in finally can throw IOException.
      throw rethrow(thrown);
    }
  }

  // POST transport with multipart boundary.
  private byte[] httpPost(String urlIn, byte[] postDataIn) {
    try {
      HttpConnection conn = null;
      InputStream in = null;
      OutputStream out = null;
      byte[] result = null;
      responseCode = 0;

      try {
        conn = (HttpConnection)Connector.open(urlIn);
        conn.setRequestMethod("POST");
        // Must match the boundary written into the body by startBody, so fields are added before
        // start.
        conn.setRequestProperty("Content-Type",
                                new StringBuffer()
                                    .append("multipart/form-data, boundary=")
                                    .append(boundary)
                                    .toString());
        conn.setRequestProperty("KBversion", "102");
        conn.setRequestProperty(
            "w", new StringBuffer()
                     .append("")
                     .append(GameScreen.screenWidth)
                     .toString());
        conn.setRequestProperty(
            "p1", new StringBuffer()
                      .append("")
                      .append(DeviceInfo.getPlatformId())
                      .toString());
        conn.setRequestProperty("Content-Length",
                                String.valueOf(postDataIn.length));
        conn.setRequestProperty("Connection", "close");
        out = conn.openOutputStream();
        out.write(postDataIn);
        // The body is written and closed before the status is read; out is set to null so finally
        // does not close it a second time.
        out.close();
        out = null;
        responseCode = conn.getResponseCode();
        // Unlike httpGet, a non-200 status is not logged.
        if (responseCode != 200) {
          return null;
        }

        responseCode = 0;
        int length = (int)conn.getLength();
        in = conn.openInputStream();
        // Same reading rules as httpGet: a known length is read in bufferSize chunks, otherwise
        // the stream is read to its end.
        if (length > 0) {
          int pos = 0;
          byte[] data = new byte[length];
          int read = 0;

          while (pos != length && read != -1 && !cancelled) {
            int chunk = length - pos;
            if (chunk > bufferSize) {
              chunk = bufferSize;
            }

            read = in.read(data, pos, chunk);
            pos += read;
          }

          if (read != -1) {
            result = data;
          } else {
            responseCode = 1;
          }
        } else {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          int ch;
          while ((ch = in.read()) != -1 && !cancelled) {
            bos.write(ch);
          }

          if (!cancelled) {
            bos.flush();
            result = bos.toByteArray();
          }
        }

        if (cancelled) {
          result = null;
        }

        if (result != null) {
          totalBytes += result.length;
        }
      } catch (Exception e) {
        result = null;
        responseCode = 1;
      } finally {
        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }

        if (conn != null) {
          conn.close();
        }
      }

      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public final boolean hasError() {
    // True for any non-zero code: a non-200 status, -1 or 1.
    return responseCode != 0;
  }

  private void startBody() {
    postBuffer = new ByteArrayOutputStream();
    // The boundary is the current time in milliseconds, so each new body gets its own.
    boundary = String.valueOf(System.currentTimeMillis());
    String start =
        new StringBuffer().append("--").append(boundary).append("\r\n").toString();

    try {
      // Write errors are swallowed.
      postBuffer.write(start.getBytes());
    } catch (Exception e) {
    }
  }

  public final void addFormField(String key, String value) {
    String separator = "";
    // The first field opens the body with no separator; each later one starts with CRLF, "--" and
    // the boundary. Example with boundary 123 and fields a and b:
    // "--123\r\n…name=\"a\"\r\n\r\n<a>\r\n--123\r\n…name=\"b\"…".
    if (postBuffer == null) {
      startBody();
    } else {
      separator = new StringBuffer()
                      .append("\r\n--")
                      .append(boundary)
                      .append("\r\n")
                      .toString();
    }

    String part = new StringBuffer()
                      .append(separator)
                      .append("content-disposition: form-data; name=\"")
                      .append(key)
                      .append("\"")
                      .append("\r\n")
                      .append("\r\n")
                      .toString();

    try {
      postBuffer.write(part.getBytes());
      // The value goes through HttpSession.encode; file data in addFileField is written raw.
      postBuffer.write(HttpSession.encode(new StringBuffer().append("").append(value).toString()));
    } catch (Exception e) {
    }
  }

  /**
   * Like addFormField: the first field opens the body, later ones are preceded by CRLF and the
   * boundary line.
   */
  public final void addFileField(String key,
                                 String fileName, byte[] data) {
    String name = new StringBuffer().append("").append(key).toString();
    String file = new StringBuffer().append("").append(fileName).toString();
    int length = data.length;
    if (data.length < length) {
      length = data.length;
    }

    String separator = "";
    if (postBuffer == null) {
      startBody();
    } else {
      separator = new StringBuffer().append("\r\n--").append(boundary).append("\r\n").toString();
    }

    // Each file part carries the field name, the filename and an octet-stream content type.
    String part = new StringBuffer()
                      .append(separator)
                      .append("content-disposition: form-data; name=\"")
                      .append(name)
                      .append("\"; filename=\"")
                      .append(file)
                      .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                      .toString();

    try {
      postBuffer.write(part.getBytes());
      // Raw bytes, not passed through HttpSession.encode.
      postBuffer.write(data, 0, length);
    } catch (Exception e) {
    }
  }

  public final void endBody() {
    // Writes the closing "--boundary--" line, and nothing when no field was added. run never adds
    // it, so callers call this before start.
    if (postBuffer != null) {
      String end =
          new StringBuffer()
              .append("\r\n--")
              .append(boundary)
              .append("--")
              .append("\r\n")
              .toString();

      try {
        postBuffer.write(end.getBytes());
      } catch (Exception e) {
      }
    }
  }

  public final void cancel() {
    // Set first, so the worker's loops and checks drop what they read from this point on.
    this.cancelled = true;
    if (this.session != null) {
      this.session.abort();
    }

    if (this.thread != null) {
      this.thread = null;
    }

    // Callers see the request as done at once, with no response, while the worker may still be
    // running.
    this.finished = true;
    this.responseData = null;
    this.postBuffer = null;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("af");
    crlf = "\r\n";
    randomSuffix = 0;
    bufferSize = 64;
  }

  /**
   * Afterwards staticClinitSuperClone has to restore crlf and bufferSize: until then raw headers
   * would contain "null", and fixed-length reads would ask for zero bytes per call.
   */
  public static void staticSuperCleaningRoutine() {
    totalBytes = 0;
    totalSent = 0;
    gateway = null;
    crlf = null;
    randomSuffix = 0;
    bufferSize = 0;
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Returning RuntimeException lets callers write "throw rethrow(x)", so the compiler sees the
    // method end.
    throw (T) thrown;
  }
}

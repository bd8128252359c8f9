package unnamed;

import galaxy.Log;

import java.util.Vector;

import multime.MultiME;

/**
 * <p> Simple text client.
 */
public final class TextClient extends Thread {
  private TextSocket connection;
  private boolean stopRequested;
  private String response;
  private Vector incoming;
  private Vector outgoing;

  static {
    MultiME.classLoaded("ad");
  }

  /**
   * Connect to net server.
   *
   * @param address server address ("host:port")
   * @param request line sent first, unless null
   * @param pass    ignored
   * @return <code>true</code> if successfully connect
   */
  public boolean connect(String address, String request, int pass) {
    // The queues exist only after connect. Before that, readMessage returns null, hasMessages
    // returns false and send drops its message.
    this.incoming = new Vector();
    this.outgoing = new Vector();
    this.connection = new TextSocket("UTF-8", 2048);
    String message = this.connection.
                     open(address, request);
    // The server message is kept whether or not the connect succeeded.
    this.response = message;
    return this.connection.isOpen();
  }

  /**
   * Stop connection process.
   */
  private void disconnect() {
    if (this.connection != null) {
      this.connection.shutdown();
      this.connection = null;
      // The stop flag is cleared only if a connection was open.
      this.stopRequested = false;
    }
  }

  /**
   * Retrieve message from buffer of income.
   *
   * @return first message in buffer
   */
  public String readMessage() {
    if (this.incoming == null) {
      return null;
    }
    String message = null;
    synchronized (this.incoming) {
      if (!this.incoming.isEmpty()) {
        message = (String) this.incoming.
                  firstElement();
        this.incoming.removeElementAt(0);
      }
    }
    return message;
  }

  /**
   * @return <code>true</code> if buffer not empty
   */
  public boolean hasMessages() {
    if (this.incoming == null) {
      return false;
    }
    boolean state = false;
    synchronized (this.incoming) {
      if (this.incoming.isEmpty()) {
        state = false;
      } else {
        state = true;
      }
    }
    return state;
  }

  /**
   * Add message to outgoing queue.
   *
   * @param message message string
   */
  public void send(String message) {
    if (this.outgoing == null) {
      return;
    }
    synchronized (this.outgoing) {
      this.outgoing.addElement(message);
      Log.sout(
          "client: " + message);
    }
  }

  /**
   * Send queued requests.  A send error is kept as response and closes
   * the connection.
   */
  public void flush() {
    synchronized (this.outgoing) {
      while (!this.outgoing.isEmpty()) {
        // The queue is first-in first-out, and each line gets a CRLF terminator.
        String message = (String) this.outgoing.
                         firstElement() +
                         "\r\n";
        if (this.connection != null) {
          message = this.connection.
                    transfer(message);
          // A non-null result from transfer is taken as an error: it becomes the response and the
          // connection is closed.
          if (message != null) {
            this.response = message;
            disconnect();
          }
        }
        // The message is removed even when it was not sent, so after an error the rest of the
        // queue is discarded.
        this.outgoing.removeElementAt(0);
      }
    }
  }

  /**
   * Poll the connection for incoming lines until stopped.
   */
  public void run() {
    for (;;) {
      // Lines are polled every 500 ms, so requestStop takes effect within one sleep.
      galaxy.Painter.sleep(500L);
      if (this.stopRequested) {
        break;
      }
      TextSocket socket = this.connection;
      if (socket != null) {
        // The field is read once because flush on another thread may disconnect and null it.
        while (socket.hasPending()) {
          String message = socket.
                           readPending();
          // A null line ends only this drain pass; polling continues.
          if (message == null) {
            break;
          }

          if (this.incoming != null) {
            synchronized (this.incoming) {
              this.incoming.addElement(
                  message);
            }
          }
        }
      }
    }
    disconnect();
  }

  /**
   * @return state of connection
   */
  public boolean isConnected() {
    if (this.connection == null) {
      return false;
    }
    return this.connection.isOpen();
  }

  /**
   * Stop loop and disconnect.
   */
  public void requestStop() {
    // Only sets the flag; run closes the connection when it next wakes.
    this.stopRequested = true;
  }

  /**
   * @return server response
   */
  public String getResponse() {
    return this.response;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ad");
  }

  public static void staticSuperCleaningRoutine() {}
}

/*
 * Runs a background thread that polls a TextSocket every half second and queues each ready line in
 * an inbox, which nextLine and hasLines read. send queues outgoing lines in an outbox, and
 * flushOutbox writes them out on the caller's thread. connect must run first, because it creates
 * both queues and the socket. Each queue is locked on its own Vector, because the polling thread
 * and callers both touch it. requestStop sets a flag that the loop checks after each sleep before
 * closing the socket.
 */
package unnamed;

import galaxy.Log;
import galaxy.Painter;

import java.util.Vector;

import multime.MultiME;

public final class LineClient extends Thread {
   private TextSocket connection;
   private Vector inbox;
   private Vector outbox;
   private String lastResponse;
   /**
    * Set by requestStop and read by run after each sleep; it is not volatile or locked.
    */
   private boolean stopped;

   static {
      MultiME.classLoaded("bp");
   }

   /**
    * Builds new queues on each call, so lines queued by an earlier connection are dropped. The
    * result of open is kept as lastResponse.
    */
   public final boolean connect(String address, String request, int port) {
      this.inbox = new Vector();
      this.outbox = new Vector();
      this.connection = new TextSocket("UTF-8", 2048);
      this.lastResponse = this.connection.open(address, request);
      return this.connection.isOpen();
   }

   /**
    * After this, isConnected returns false and the polling loop skips reading.
    */
   private void closeStream() {
      if (this.connection != null) {
         this.connection.shutdown();
         this.connection = null;
         this.stopped = false;
      }

   }

   public final String nextLine() {
      if (this.inbox == null) {
         return null;
      } else {
         synchronized(this.inbox) {
            String line;
            // Returns null both when the inbox is empty and before connect, so callers cannot tell
            // these cases apart.
            if ((line = this.inbox.isEmpty() ? null : (String)this.inbox.firstElement()) != null) {
               this.inbox.removeElementAt(0);
            }

            return line;
         }
      }
   }

   public final boolean hasLines() {
      if (this.inbox == null) {
         return false;
      } else {
         synchronized(this.inbox) {
            return !this.inbox.isEmpty();
         }
      }
   }

   public final void send(String line) {
      if (this.outbox != null) {
         synchronized(this.outbox) {
            this.outbox.addElement(line);
            Log.sout("client: " + line);
         }

      }
   }

   /**
    * Must follow connect, since the outbox is locked here. Each line gets CRLF. A non-null reply
    * from transfer is kept in lastResponse and closes the stream, after which the remaining lines are
    * removed unsent.
    */
   public final void flushOutbox() {
      synchronized(this.outbox) {
         while(!this.outbox.isEmpty()) {
            String line = (String)this.outbox.firstElement() + "\r\n";
            if (this.connection != null) {
               String response = this.connection.transfer(line);
               if (response != null) {
                  this.lastResponse = response;
                  this.closeStream();
               }
            }

            this.outbox.removeElementAt(0);
         }

      }
   }

   /**
    * Wakes every 500 ms, so requestStop can take up to that long to act. Each wake drains every ready
    * line.
    */
   public final void run() {
      while(true) {
         Painter.sleep(500L);
         if (this.stopped) {
            this.closeStream();
            return;
         }

         String line;
         // Reading the field once means a closeStream from flushOutbox, which nulls the field,
         // cannot swap the socket out in the middle of a drain.
         TextSocket socket = this.connection;
         if (socket != null) {
            while((line = socket.hasPending() ? socket.readPending() : null) != null) {
               if (this.inbox != null) {
                  synchronized(this.inbox) {
                     this.inbox.addElement(line);
                  }
               }
            }
         }
      }
   }

   public final boolean isConnected() {
      return this.connection == null ? false : this.connection.isOpen();
   }

   public final void requestStop() {
      this.stopped = true;
   }

   public final String getLastResponse() {
      return this.lastResponse;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("bp");
   }

   public static void staticSuperCleaningRoutine() {
   }
}

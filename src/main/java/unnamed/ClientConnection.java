/*
 * Runs a thread that moves incoming text from a socket into a received queue while callers queue
 * outgoing lines and send them on demand. connect must run first, since it creates both queues and
 * flushOutgoing uses outgoing unchecked. Each queue is locked around every access, as run fills
 * received from its own thread.
 */
package unnamed;

import java.util.Vector;

import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

public final class ClientConnection extends Thread {

	private TextSocket connection;
	private boolean stopRequested;
	private String lastResult;
	private Vector received;
	private Vector outgoing;

	/**
	 * Replaces both queues and the socket on every call; the open result is kept in lastResult.
	 */
	public final boolean connect(String address, String request, int timeout) {
		received = new Vector();
		outgoing = new Vector();
		connection = new TextSocket("UTF-8", 2048);
		lastResult = connection.open(address, request);
		return connection.isOpen();
	}

	private void close() {
		if (connection != null) {
			connection.shutdown();
			connection = null;
			stopRequested = false;
		}
	}

	/**
	 * Returns and removes the oldest chunk, or null when none arrived or before connect.
	 */
	public final String pollMessage() {
		if (received == null)
			return null;
		synchronized (received) {
			if (received.isEmpty())
				return null;
			String first = (String)received.firstElement();
			received.removeElementAt(0);
			return first;
		}
	}

	public final boolean hasMessage() {
		if (received == null)
			return false;
		synchronized (received) {
			return !received.isEmpty();
		}
	}

	public final void queueMessage(String message) {
		if (outgoing == null)
			return;
		synchronized (outgoing) {
			outgoing.addElement(message);
			Log.sout("client: " + message);
		}
	}

	/**
	 * Appends CRLF to each message in order; a non-null transfer result is kept and closes the
	 * socket, so the rest of the queue is then removed unsent.
	 */
	public final void flushOutgoing() {
		synchronized (outgoing) {
			while (!outgoing.isEmpty())  {
				String payload = (String)outgoing.firstElement() + "\r\n";
				if (connection != null) {
					String result = connection.transfer(payload);
					if (result != null) {
						lastResult = result;
						close();
					}
				}
				outgoing.removeElementAt(0);
			}
		}
	}

	/**
	 * Every 500 ms, exits after closing if stop was requested, else drains all pending socket
	 * chunks into received.
	 */
	public final void run() {
		while (true) {
			Painter.sleep(500L);
			if (stopRequested) {
				close();
				return;
			}
			TextSocket socket = connection;
			if (socket != null) {
				String chunk;
				// Reads the field once, because close on another thread can null it between reads.
				while ((chunk = socket.hasPending() ? socket.readPending() : null) != null) {
					if (received != null) {
						synchronized (received) {
							received.addElement(chunk);
						}
					}
				}
			}
		}
	}

	public final boolean isConnected() {
		if (connection == null)
			return false;
		return connection.isOpen();
	}

	public final void requestStop() {
		stopRequested = true;
	}

	public final String getLastResult() {
		return lastResult;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bn");
	}
	public static void staticSuperCleaningRoutine() {}
    static {MultiME.classLoaded("bn");}


}

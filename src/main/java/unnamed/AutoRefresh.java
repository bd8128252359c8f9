/*
 * Navigates its screen once to a stored URL after a delay in seconds, timed by polls of
 * hasDirtyChild; pause stops the timer, resume restarts it.
 */
package unnamed;

import galaxy.Log;
import multime.MultiME;

public final class AutoRefresh extends Panel {

	private String pendingUrl;
	private long lastTime;
	private long intervalMs;

	public AutoRefresh(Screen display, String url, int seconds) {
		super(display);
		pendingUrl = url;
		intervalMs = seconds * 1000;
	}

	/**
	 * Negative lastTime means paused, zero starts the clock at this poll; clearing the URL limits
	 * the refresh to one.
	 */
	public final boolean hasDirtyChild() {
		if (lastTime < 0L)
			return false;
		if (lastTime == 0L)
			lastTime = System.currentTimeMillis();
		if (System.currentTimeMillis() - lastTime >= intervalMs && pendingUrl != null) {
			Log.sout("do refresh");
			screen.navigate(pendingUrl, false);
			pendingUrl = null;
		}
		return false;
	}

	public final void pause() {
		lastTime = -1L;
		Log.sout("pause");
	}

	public final void resume() {
		lastTime = 0L;
		Log.sout("resume");
	}

	static {
		MultiME.classLoaded("bo");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bo");
	}

	public static void staticSuperCleaningRoutine() {}
}

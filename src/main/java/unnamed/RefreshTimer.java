/*
 * Waits intervalMillis from the first tick and then makes the owning screen navigate to url once,
 * with pause and resume controlling the timer.
 */
package unnamed;

import galaxy.Log;

import multime.MultiME;

public final class RefreshTimer extends Panel {
	private String url;
	private long startTime;
	private long intervalMillis;

	public RefreshTimer(Screen screen, String url, int intervalSeconds) {
		super(screen);
		this.url = url;
		this.intervalMillis = intervalSeconds * 1000;
	}

	public boolean tick() {
		// -1 marks paused, 0 restarts timing on the next tick.
		if (this.startTime < 0) {
			return false;
		}
		if (startTime == 0) {
			this.startTime = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - this.startTime >= this.intervalMillis && this.url != null) {
			Log.sout("do refresh");
			this.screen.navigate(this.url, false);
			// Clearing url keeps the refresh from firing again.
			this.url = null;
		}
		return false;
	}

	public void pause() {
		this.startTime = -1;
		Log.sout("pause");
	}

	public void resume() {
		this.startTime = 0;
		Log.sout("resume");
	}

	static {
		MultiME.classLoaded("ad");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ad");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

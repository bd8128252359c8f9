package unnamed;

import galaxy.Log;

import multime.MultiME;

/**
 * <p> Screen refreshing task.
 */
public final class RefreshTask extends Panel {
  private String url;
  private long lastRefreshTime;
  private long intervalMillis;

  static {
    MultiME.classLoaded("ae");
  }

  /**
   * Create new page refresher.
   *
   * @param screen screen which requires refreshing
   * @param url    page url
   * @param secs   refreshing interval
   */
  public RefreshTask(Screen screen, String url, int secs) {
    super(screen);
    this.url = url;
    this.intervalMillis = secs * 1000;
  }

  /**
   * Refresh page if need.
   *
   * @return <code>false</code> always
   */
  public boolean checkRefresh() {
    // A negative time means paused; zero means start the interval on this check.
    if (this.lastRefreshTime < 0L) {
      return false;
    }
    if (this.lastRefreshTime == 0L) {
      this.lastRefreshTime = System.currentTimeMillis();
    }
    // The refresh is one-shot: url is cleared afterwards, so later intervals do nothing.
    if (System.currentTimeMillis() -
        this.lastRefreshTime >= this.intervalMillis) {
      if (this.url != null) {
        Log.sout("do refresh");
        this.screen.navigate(this.url, false);
        this.url = null;
      }
    }
    return false;
  }

  /**
   * Stop refreshing.
   */
  public void onPause() {
    this.lastRefreshTime = -1L;
    Log.sout("pause");
  }

  /**
   * Start refreshing.
   */
  public void onResume() {
    // Resuming restarts the full interval from the next check.
    this.lastRefreshTime = 0L;
    Log.sout("resume");
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ae");
  }

  public static void staticSuperCleaningRoutine() {}
}

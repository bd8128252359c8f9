/*
 * Navigates its screen to a stored URL once, after a fixed interval has passed since the clock
 * started, when polled through refreshIfDue. pause stops the checks, and resume restarts the clock
 * on the next poll.
 */
package unnamed;

import galaxy.Log;

import multime.MultiME;

public final class AutoRefreshTimer
  extends Panel
{
  /**
   * A negative value means paused. Zero means the clock starts on the next refreshIfDue call. Any
   * other value is that start time in milliseconds.
   */
  private long lastRefreshTime;
  private String url;
  private long intervalMs;
  
  public AutoRefreshTimer(Screen screen, String url, int intervalSeconds)
  {
    super(screen);
    this.url = url;
    intervalMs = (intervalSeconds * 1000);
  }
  
  public final boolean refreshIfDue()
  {
    if (lastRefreshTime < 0L) {
      return false;
    }
    if (lastRefreshTime == 0L) {
      lastRefreshTime = System.currentTimeMillis();
    }
    // With 5 seconds, intervalMs is 5000, so navigation happens on the first poll at least 5000 ms
    // after the clock started; every path returns false.
    if (System.currentTimeMillis() - lastRefreshTime >= intervalMs)
    {
      if (url != null)
      {
        Log.sout("do refresh");
        
        screen.navigate(url, false);
        // Clearing the URL limits navigation to one time; later due polls find nothing to load.
        url = null;
      }
    }
    return false;
  }
  
  public final void pause()
  {
    lastRefreshTime = -1L;
    Log.sout("pause");
  }
  
  public final void resume()
  {
    lastRefreshTime = 0L;
    Log.sout("resume");
  }
  
  public static void staticSuperCleaningRoutine() {}
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bq");
  }
  
  static
  {
    MultiME.classLoaded("bq");
  }
}

package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the Android main thread. The main looper is looked up only when work is posted,
 * so loading Task does not need one.
 */
public final class AndroidExecutors {

  /**
   * A new Handler per post. The work runs on a later turn of the main loop, never inline, even
   * when posted from the main thread.
   */
  private static final Executor UI_THREAD = r -> new Handler(Looper.getMainLooper()).post(r);

  private AndroidExecutors() {
  }

  public static Executor uiThread() {
    return UI_THREAD;
  }
}

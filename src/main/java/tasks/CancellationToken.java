package tasks;

import java.util.concurrent.CancellationException;

/**
 * Tells work that has not started yet that it should not run. Once cancelled it stays cancelled.
 */
public class CancellationToken {

  /**
   * volatile, so a cancel on one thread is seen by the next check on another.
   */
  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public void throwIfCancellationRequested() throws CancellationException {
    if (cancelled) {
      throw new CancellationException();
    }
  }
}

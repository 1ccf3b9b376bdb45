package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors tasks run on: a shared background pool and one that runs on the calling thread.
 */
public final class TaskExecutors {

  /**
   * Daemon threads never keep the JVM from exiting. The cached pool reuses idle threads and
   * creates new ones as needed.
   */
  private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "task-background");
    t.setDaemon(true);
    return t;
  });

  private TaskExecutors() {
  }

  public static Executor background() {
    return BACKGROUND;
  }

  public static Executor immediate() {
    // Runs the work on the calling thread before execute returns.
    return Runnable::run;
  }
}

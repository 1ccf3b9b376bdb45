package tasks;

/**
 * Producer side of a {@link Task}: completes it once with a result, an error or a cancellation.
 */
public class TaskCompletionSource<TResult> {

  private final Task<TResult> task = new Task<>();

  public Task<TResult> getTask() {
    return task;
  }

  /**
   * Each setter throws if the task was already completed by any of the three setters.
   */
  public void setResult(TResult result) {
    if (!task.trySetResult(result)) {
      throw new IllegalStateException("Cannot set the result of a completed task.");
    }
  }

  public void setError(Exception error) {
    if (!task.trySetError(error)) {
      throw new IllegalStateException("Cannot set the error on a completed task.");
    }
  }

  public void setCancelled() {
    if (!task.trySetCancelled()) {
      throw new IllegalStateException("Cannot cancel a completed task.");
    }
  }
}

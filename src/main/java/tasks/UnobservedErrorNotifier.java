package tasks;

/**
 * Reports a task's error to the unobserved exception handler if the task is collected before
 * the error was read.
 */
class UnobservedErrorNotifier {

  private Task<?> task;

  public UnobservedErrorNotifier(Task<?> task) {
    this.task = task;
  }

  @Override
  protected void finalize() {
    // Runs on the finalizer thread at collection time. Calling setObserved before then clears the
    // task, so nothing is reported.
    Task<?> faulted = task;
    Task.UnobservedExceptionHandler handler = Task.getUnobservedExceptionHandler();
    if (faulted != null && handler != null) {
      handler.unobservedException(faulted, new UnobservedTaskException(faulted.getError()));
    }
  }

  public void setObserved() {
    task = null;
  }
}

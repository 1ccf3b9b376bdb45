package tasks;

/**
 * An executor refused to run a task's work. The refusal is the cause.
 */
public class ExecutorException extends RuntimeException {

  /**
   * Wraps the executor's refusal in an unchecked exception with a fixed message.
   */
  public ExecutorException(Exception e) {
    super("An exception was thrown by an Executor", e);
  }
}

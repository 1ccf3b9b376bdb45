package tasks;

/**
 * Work to run after a task completes. It receives the antecedent task whatever its outcome.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
  /**
   * May throw any Exception, checked or unchecked.
   */
  TContinuationResult then(Task<TTaskResult> task) throws Exception;
}

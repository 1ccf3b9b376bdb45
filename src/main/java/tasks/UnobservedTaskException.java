package tasks;

/**
 * Handed to the unobserved exception handler for a task error nobody read.
 */
public class UnobservedTaskException extends RuntimeException {

  /**
   * Carries the unread task error as its cause, and the message is taken from that cause.
   */
  public UnobservedTaskException(Throwable cause) {
    super(cause);
  }
}

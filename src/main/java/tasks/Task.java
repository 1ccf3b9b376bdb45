package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Represents an asynchronous operation.
 * <p>
 * A task completes once, with a result, an error or a cancellation. Continuations added
 * before completion are run when the task completes.
 */
public class Task<TResult> {

  private static final Executor IMMEDIATE_EXECUTOR;
  private static Task<?> COMPLETED_NULL;
  private static Task<Boolean> COMPLETED_TRUE;
  private static Task<Boolean> COMPLETED_FALSE;
  private static volatile UnobservedExceptionHandler unobservedExceptionHandler;
  /**
   * Guards every field below. Continuations run while it is held, and synchronized is reentrant,
   * so a continuation can read this task on the same thread.
   */
  private final Object lock = new Object();
  private boolean isCompleted;
  private boolean isCancelled;
  private TResult result;
  private Exception error;
  private boolean errorObserved;
  private UnobservedErrorNotifier unobservedHandler;
  /**
   * Set to null once the task completes. After that, continueWithExecutor never adds to it,
   * because it sees the task as completed.
   */
  private List<Continuation<TResult, Void>> continuations = new ArrayList<>();

  static {
    TaskExecutors.background();
    IMMEDIATE_EXECUTOR = TaskExecutors.immediate();
    AndroidExecutors.uiThread();
    // Shared instances that forResult hands out for null, true and false, so those results are not
    // distinct objects.
    COMPLETED_NULL = new Task<>(null);
    COMPLETED_TRUE = new Task<>(Boolean.TRUE);
    COMPLETED_FALSE = new Task<>(Boolean.FALSE);
    new Task<>(true);
  }



  public interface UnobservedExceptionHandler {
    void unobservedException(Task<?> task, UnobservedTaskException exception);
  }


  Task() {
  }

  /**
   * Completes at construction, so a later trySetResult on it returns false.
   */
  private Task(TResult result) {
    trySetResult(result);
  }

  /**
   * true yields a cancelled task, and false a task completed with a null result.
   */
  private Task(boolean cancelled) {
    if (cancelled) {
      trySetCancelled();
    } else {
      trySetResult(null);
    }
  }

  public static <TResult> Task<TResult> callAsync(final Callable<TResult> callable, Executor executor) {
    return callAsyncCancellable(callable,executor,null);
  }

  public static <TResult> Task<TResult> callAsyncCancellable(final Callable<TResult> callable,Executor executor,final CancellationToken cancellationToken){
    final TaskCompletionSource<TResult> source=new TaskCompletionSource<>();
    // If the executor refuses the runnable, the task fails with that exception wrapped in
    // ExecutorException.
    try {
     executor.execute(new Runnable() {
       @Override
       public void run() {
         try {
         if (cancellationToken != null){
           cancellationToken.throwIfCancellationRequested();
         }
         // A CancellationException from the callable cancels the task. Any other exception becomes
         // its error.
           source.setResult(callable.call());
         }catch (CancellationException ce){
           source.setCancelled();
         }catch (Exception e){
           source.setError(e);
         }
       }
     });
    }catch (Exception e){
      source.setError(new ExecutorException(e));
    }
    return source.getTask();
  }

  private static <TContinuationResult,TResult> void runContinuation(final TaskCompletionSource<TContinuationResult> source,
      final Continuation<TResult,TContinuationResult> continuation,
      final Task<TResult> task,Executor executor,final CancellationToken cancellationToken){
    try {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try{
          if (cancellationToken != null){
            cancellationToken.throwIfCancellationRequested();
          }
            // The continuation receives the antecedent task whatever its outcome, and must check
            // it for error or cancellation itself.
            TContinuationResult result = continuation.then(task);
            source.setResult(result);
          }catch (CancellationException ce){
            source.setCancelled();
          }catch (Exception e){
            source.setError(e);
          }
        }
      });
    }catch (Exception e){
      source.setError(new ExecutorException(e));
    }
  }

  public static <TResult> Task<TResult> forError(Exception error){
    TaskCompletionSource<TResult> source=new TaskCompletionSource<>();
    source.setError(error);
    return source.getTask();
  }

  /**
   * null and Boolean results return shared completed tasks. Anything else gets a new one.
   */
  public static <TResult> Task<TResult> forResult(TResult result){
    if (result == null){
      return (Task<TResult>) COMPLETED_NULL;
    }
    if (result instanceof Boolean){
      return ((Boolean) result).booleanValue() ? (Task<TResult>) COMPLETED_TRUE:(Task<TResult>)COMPLETED_FALSE;
    }

    TaskCompletionSource<TResult> source=new TaskCompletionSource<>();
    source.setResult(result);
    return source.getTask();
  }

  /**
   * Gets the registered handler for task errors that are not observed via {@link #getError}.
   */
   public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
    return unobservedExceptionHandler;
  }

  private void runContinuations() {
    synchronized (lock) {
       // Runs in registration order on the completing thread, with the lock held. An exception
       // escapes and skips the continuations after it.
       for (Continuation<TResult, Void> continuation : continuations) {
        try {
          continuation.then(this);
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
      continuations = null;
    }
  }

  public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult,TContinuationResult> continuation){
    return continueWithExecutor(continuation,IMMEDIATE_EXECUTOR,null);
  }

  /**
   * Adds a continuation to this task.
   *
   * @param executor   The executor which will be used for the continuation.
   * @param continuation The continuation to run when the task completes.
   * @param <TContinuationResult> The result type of the continuation
   * @return The task that the continuation will be run on.
   */
  public <TContinuationResult> Task<TContinuationResult> continueWithExecutor(final Continuation<TResult,TContinuationResult> continuation, final Executor executor, final CancellationToken cancellationToken){
    final TaskCompletionSource<TContinuationResult> source=new TaskCompletionSource<>();
    boolean completed;
    // The completion check and the add share one lock, so each continuation is either queued or
    // run below, never both or neither.
    synchronized (lock){
      completed=isCompleted();
      if (!completed){
        continuations.add(new Continuation<TResult, Void>() {
          @Override
          public Void then(Task<TResult> task) {
            runContinuation(source,continuation,task,executor,cancellationToken);
            return null;
          }
        });
      }
    }
    // Runs outside the lock, and only when the task had already completed.
    if (completed){
      runContinuation(source,continuation,this,executor,cancellationToken);
    }
    return source.getTask();
  }

  /**
   * Returns the error that caused the task to fail, or null if there was no error. Marks a
   * returned error as "observed", so this should only be called if you are inspecting the error.
   * @return returns the Exception that caused the task to fail
   */
  public Exception getError() {
    synchronized (lock){
      // Only a non-null error counts as observed. A task without an error leaves the flags
      // untouched.
      if (error != null){
        errorObserved=true;
        if (unobservedHandler != null){
          unobservedHandler.setObserved();
          unobservedHandler=null;
        }
      }
      return error;
    }
  }

  /**
   * Returns the result of the asynchronous operation.
   * @return The result of the operation or null if none has been specified.
   */
  public TResult getResult() {
    synchronized (lock){
      return result;
    }
  }

  public boolean isCancelled() {
    synchronized (lock){
      return isCancelled;
    }
  }

  public boolean isCompleted() {
    synchronized (lock){
      return isCompleted;
    }
  }

  public boolean isFaulted() {
    synchronized (lock){
      // Goes through getError, so asking isFaulted also marks the error observed.
      return getError() != null;
    }
  }

  boolean trySetCancelled() {
    synchronized (lock){
      // The first completion wins. Later trySet calls return false and change nothing.
      if (isCompleted){
        return false;
      }
      isCompleted=true;
      isCancelled=true;
      // Wakes any thread waiting on lock before the continuations run.
      lock.notifyAll();
      runContinuations();
      return true;
    }
  }

  boolean trySetError(Exception error){
    synchronized (lock){
      if (isCompleted){
        return false;
      }
      isCompleted=true;
      this.error=error;
      // Continuations run next. One that calls getError sets this back to true, and then no
      // notifier is created.
      this.errorObserved=false;
      lock.notifyAll();
      runContinuations();
      if (!errorObserved && Task.getUnobservedExceptionHandler() != null){
        // A notifier exists only if a global handler is registered at completion time.
        unobservedHandler=new UnobservedErrorNotifier(Task.this);
      }
      return true;
    }
  }

  boolean trySetResult(TResult result) {
    synchronized (lock){
      if (isCompleted){
        return false;
      }
      isCompleted=true;
      this.result=result;
      lock.notifyAll();
      runContinuations();
      return true;
    }
  }
}

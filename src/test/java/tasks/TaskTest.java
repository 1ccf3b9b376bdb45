/*
 * Checks how Task completes. Results and errors from callAsync on the background executor must
 * reach continuations added before completion. A CancellationToken that was cancelled beforehand
 * must stop both the work and later continuations. Tasks made by forResult and forError must run a
 * continuation before continueWith returns.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class TaskTest {

    /** Waits (briefly) until the task has completed, through a continuation added now. */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.continueWith(t -> {
            done.countDown();
            return null;
        });
        assertTrue("task never completed", done.await(5, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void callAsyncDeliversResultOrErrorToWaitingContinuation() throws Exception {
        // The callable blocks on this gate, so the continueWith below is surely added before the
        // task completes.
        CountDownLatch gate = new CountDownLatch(1);
        Task<Integer> ok = Task.callAsync(() -> {
            gate.await();
            return 42;
        }, TaskExecutors.background());
        // Added while the callable still waits, so the continuation is queued and run on completion.
        Task<String> next = ok.continueWith(t -> "got " + t.getResult());
        gate.countDown();
        // next is awaited, not ok, because it completes only after the continuation has run: "got
        // " + 42 gives "got 42".
        assertEquals("got 42", await(next).getResult());

        IOException boom = new IOException("boom");
        Task<Integer> bad = await(Task.callAsync(() -> {
            throw boom;
        }, TaskExecutors.background()));
        // The error is the very exception thrown, not a wrapper, and a failure does not count as
        // cancellation.
        assertSame(boom, bad.getError());
        assertFalse(bad.isCancelled());
    }

    @Test
    public void cancellationTokenLetsLiveWorkRunAndCancelsTheRest() throws Exception {
        // A token that is never cancelled lets the work run and return 7.
        Task<Integer> live = await(Task.callAsyncCancellable(() -> 7, TaskExecutors.background(),
                new CancellationToken()));
        assertEquals(7, (int) live.getResult());

        CancellationToken cancelled = new CancellationToken();
        // The token is cancelled before submission, so the callable never runs (ran stays false)
        // and the task ends cancelled, not failed.
        cancelled.cancel();
        AtomicBoolean ran = new AtomicBoolean();
        Task<Integer> stopped = await(Task.callAsyncCancellable(() -> {
            ran.set(true);
            return 1;
        }, TaskExecutors.background(), cancelled));
        assertTrue(stopped.isCancelled());
        assertFalse(ran.get());

        // Even though live has already completed, the cancelled token makes the continuation's
        // task cancelled instead of running it.
        Task<String> after = await(live.continueWithExecutor(t -> "no", TaskExecutors.background(), cancelled));
        assertTrue(after.isCancelled());
    }

    @Test
    public void completedTasksRunLateContinuations() {
        Task<String> done = Task.forResult("x");
        assertTrue(done.isCompleted());
        // forResult is complete at once, so the continuation's result can be read without waiting:
        // "x" + "!" is "x!".
        assertEquals("x!", done.continueWith(t -> t.getResult() + "!").getResult());

        Exception e = new IllegalStateException();
        Task<Object> failed = Task.forError(e);
        assertTrue(failed.isCompleted());
        // A failed task still runs its continuation, which returns the error e as its own result.
        assertSame(e, failed.continueWith(Task::getError).getResult());
    }
}

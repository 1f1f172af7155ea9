/*
 * Runs queued runnables on a scheduled thread pool with two time limits per task. dispatch waits a
 * short time for the result, and a separate scheduled check cancels the task if it is still
 * running after its expiry delay. execute queues a task and calls dispatch, which starts at most
 * one queued task per call. Each finished task decrements running and calls dispatch again, so the
 * queue drains one task per completion.
 */
package app.task;

import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimeoutTaskExecutor {
    public final ScheduledExecutorService scheduler;
    public final int maxThreads;
    public final Queue<TimedTask> pending = new LinkedBlockingQueue<>();
    public volatile int running;

    public TimeoutTaskExecutor(int poolSize) {
        scheduler = Executors.newScheduledThreadPool(poolSize);
        maxThreads = poolSize;
        running = 0;
    }

    public void execute(Runnable runnable) {
        // Tasks from execute are waited on for 5 ms in dispatch and are cancelled after 1 minute,
        // with no expiry callback.
        TimedTask task = new TimedTask(runnable, null, 5L, TimeUnit.MILLISECONDS, null, 1L, TimeUnit.MINUTES);
        pending.offer(task);
        dispatch();
    }

    public final synchronized void dispatch() {
        // After shutdown, queued tasks stay in pending and are not started.
        if (scheduler.isShutdown()) return;

        final int threadsLeft = maxThreads - running;
        // A task starts only while more than one thread is free. With a pool size of 4, tasks
        // start at running values 0, 1 and 2, so at most 3 run at once.
        if (threadsLeft > 1) {
            final TimedTask timed = pending.poll();
            if (timed == null) return;
            running++;
            final Future<?> future = scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        timed.task.run();
                    } finally {
                        // Under the same lock as the increment in dispatch, so no update is lost.
                        synchronized (TimeoutTaskExecutor.this) {
                            running--;
                        }
                        dispatch();
                    }
                }
            });

            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // A task that has already finished is not expired.
                    if (future.isDone()) return;
                    // cancel(true) interrupts the worker, so the task stops early only if its code
                    // responds to the interrupt.
                    future.cancel(true);
                    if (timed.onExpire != null && !scheduler.isShutdown()) {
                        timed.onExpire.run();
                    }
                }
            }, timed.expireDelay, timed.expireDelayUnit);

            try {
                // The wait happens while holding this object's lock. A timeout only stops the
                // waiting; the task keeps running until it ends or expires.
                future.get(timed.timeout, timed.timeoutUnit);
            } catch (TimeoutException e) {
                if (timed.onTimeout != null) {
                    timed.onTimeout.run();
                }
            } catch (CancellationException e) {
                // Reached when the expiry check has cancelled the task before this wait ended.
                if (timed.onExpire != null && !scheduler.isShutdown()) {
                    timed.onExpire.run();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public static class TimedTask {
        public Runnable task;
        public Runnable onTimeout;
        public long timeout;
        public TimeUnit timeoutUnit;
        public Runnable onExpire;
        public long expireDelay;
        public TimeUnit expireDelayUnit;

        public TimedTask(Runnable task,
                         Runnable onTimeout,
                         long timeout,
                         TimeUnit timeoutUnit,
                         Runnable onExpire,
                         long expireDelay,
                         TimeUnit expireDelayUnit) {
            this.task = task;
            this.onTimeout = null;
            this.timeout = timeout;
            this.timeoutUnit = timeoutUnit;
            this.onExpire = onExpire;
            this.expireDelay = expireDelay;
            this.expireDelayUnit = expireDelayUnit;
        }
    }
}

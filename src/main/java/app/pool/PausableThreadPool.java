/*
 * A thread pool whose workers can be held back before each task: beforeExecute waits on the
 * unpaused condition for as long as paused is true.
 */
package app.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPool extends ThreadPoolExecutor {
    public boolean paused;
    public ReentrantLock pauseLock = new ReentrantLock();
    public Condition unpaused = pauseLock.newCondition();

    public PausableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop, rather than a single await, rechecks paused after every wakeup, including
            // spurious ones.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // An interrupt ends the wait. Restoring the flag lets the task see the interrupt, and
            // the task still runs.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }
}

package app.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHolder {
    public PausableThreadPool executor;
    public LinkedBlockingQueue<Runnable> workQueue;

    public ThreadPoolHolder() {
        int cores = Runtime.getRuntime().availableProcessors();
        workQueue = new LinkedBlockingQueue<Runnable>();
        // More than 10 cores makes the core size exceed the maximum, and the constructor throws.
        executor = new PausableThreadPool(cores, 10, 10, TimeUnit.SECONDS, workQueue);
    }
}

package app.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHolder {
    public PausableThreadPool pool;
    public LinkedBlockingQueue<Runnable> workQueue;

    public ThreadPoolHolder() {
        int cores = Runtime.getRuntime().availableProcessors();
        workQueue = new LinkedBlockingQueue<Runnable>();
        // The core size may not exceed the maximum of 10, or the constructor throws.
        cores = Math.min(cores, 10);
        pool = new PausableThreadPool(cores, 10, 10, TimeUnit.SECONDS, workQueue);
    }
}

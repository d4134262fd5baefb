package com.torrorio.httpcanary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncJobs {

    /**
     * A SynchronousQueue holds no tasks, so a busy pool starts a new thread per job. Eight threads
     * stay alive; extra threads end after 600 idle seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(8, Integer.MAX_VALUE,
            600L, TimeUnit.SECONDS, new SynchronousQueue<>(),
            r -> newThread(r));

    private static Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "AsyncJob");
        thread.setDaemon(false);
        return thread;
    }

    public static void execute(Job job) {
        executor.submit(job::doOnBackground);
    }

    public interface Job {
        void doOnBackground();
    }
}

/*
 * Runs background work on a shared pool or on a fresh thread; both paths build non-daemon threads
 * named AsyncJob through createThread.
 */
package com.torrorio.httpcanary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncJobs {

    /**
     * The SynchronousQueue holds no tasks, so each submission goes to an idle thread or a newly
     * created one; threads beyond the first eight exit after 600 idle seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(8, Integer.MAX_VALUE,
            600L, TimeUnit.SECONDS, new SynchronousQueue<>(),
            r -> createThread(r));

    private static Thread createThread(Runnable r) {
        Thread thread = new Thread(r, "AsyncJob");
        thread.setDaemon(false);
        return thread;
    }

    /** Runs the work on a thread of its own, started now. */
    public static void newThread(Runnable r) {
        createThread(r).start();
    }

    public static void execute(Job job) {
        executor.submit(job::doOnBackground);
    }

    public interface Job {
        void doOnBackground();
    }
}

package com.torrorio.httpcanary.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncJobsTest {

    @Test
    public void newThreadRunsTheWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncJobs.newThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}

/*
 * Gives every subclass an @After step that reaches into the app's nohttp request queue by
 * reflection, waits for its worker and then removes anything the queue has posted to the main
 * thread.
 */
package com.ralrevel.android;

import android.os.Handler;

import com.yolanda.nohttp.RequestQueue;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * What every test against the stand-in shares: once a test ends, the requests it left in flight
 * finish and their answers are dropped, so that none reaches the main looper of the next test.
 */
public abstract class StandInTest {

    @After
    public void dropLateAnswers() throws Exception {
        // The queue, its worker executor and its main-thread handler are private, so reflection is
        // the only way to reach them.
        RequestQueue queue = ReflectionHelpers.getField(com.fu.baseframe.http.RequestManager.getInstance(), "requestQueue");
        ExecutorService worker = ReflectionHelpers.getField(queue, "worker");
        // Blocks until an empty task has run on the worker, for at most 10 seconds, after which
        // get throws and the teardown fails.
        worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Removes every pending callback and message from the queue's main-thread handler, which
        // is where finished requests post their answers.
        ReflectionHelpers.<Handler>getField(queue, "main").removeCallbacksAndMessages(null);
    }
}

/*
 * Stand-in for NoHttp (com.yolanda.nohttp): runs requests one after another on a worker thread and
 * hands each answer to its listener on the main looper.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    /**
     * One worker thread runs requests strictly one after another. A queue from
     * NoHttp.newRequestQueue() runs several requests at once on its own pool of threads.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        listener.onStart(what);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                Response<T> response = null;
                Exception error = null;
                try {
                    response = request.execute();
                } catch (Exception e) {
                    error = e;
                }
                final Response<T> answer = response;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null && answer.isSucceed()) {
                            listener.onSucceed(what, answer);
                        } else {
                            listener.onFailed(what, request.url(), null, failure,
                                    answer == null ? -1 : answer.responseCode(),
                                    System.currentTimeMillis() - start);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }
}

/*
 * Wraps the shared queue in one eagerly made instance: addRequest raises the pending count and
 * queues the request with a listener that lowers the count and then calls onSuccess with the
 * parsed result or onFailure with the response code.
 */
package com.ralrevel.android.net.http;

import com.yolanda.nohttp.Response;

import com.fu.baseframe.http.ResponseListener;

/**
 * Queues ApiRequests on the shared NoHttp queue of com.fu.baseframe.http.RequestManager and hands
 * each answer to the request's ResponseCallback on the main thread.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();
    private int pending;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** True while a request has not had its answer handed on. */
    public boolean hasPending() {
        return pending > 0;
    }

    public <T> void addRequest(final ApiRequest<T> request) {
        pending++;
        // Every request uses what 0; the loading dialog gets the request's context only when
        // showLoading is set, and null otherwise.
        com.fu.baseframe.http.RequestManager.getInstance().add(request.context, 0, request,
                new ResponseListener<T>() {
                    @Override
                    public void onSucceed(int what, Response<T> response) {
                        // Lowered before the callback, so a callback that starts another request
                        // sees the new one counted and the finished one not.
                        pending--;
                        request.callback.onSuccess(response.get());
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, Exception exception,
                                         int responseCode, long networkMillis) {
                        pending--;
                        request.callback.onFailure(responseCode);
                    }
                }, request.showLoading ? request.context : null, true);
    }
}

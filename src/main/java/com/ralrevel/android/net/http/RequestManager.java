package com.ralrevel.android.net.http;

import com.yolanda.nohttp.Response;

import com.fu.baseframe.http.ResponseListener;

/**
 * Queues ApiRequests on the shared NoHttp queue of com.fu.baseframe.http.RequestManager and hands
 * each answer to the request's ResponseCallback on the main thread.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public <T> void addRequest(final ApiRequest<T> request) {
        com.fu.baseframe.http.RequestManager.getInstance().add(request.context, 0, request,
                new ResponseListener<T>() {
                    @Override
                    public void onSucceed(int what, Response<T> response) {
                        request.callback.onSuccess(response.get());
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, Exception exception,
                                         int responseCode, long networkMillis) {
                        request.callback.onFailure(responseCode);
                    }
                }, request.showLoading ? request.context : null, true);
    }
}

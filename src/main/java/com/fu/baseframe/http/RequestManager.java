/*
 * Process-wide singleton that owns one NoHttp request queue. add enqueues each request under its
 * what code and wraps the listener, dialog context and cancel-on-stop flag in a RequestCallback,
 * which the queue reports to.
 */
package com.fu.baseframe.http;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;

public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;


    private RequestManager() {
        // The queue is created once, together with the singleton, and reused for every add.
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two queues.
     */
    synchronized public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * @param what                 请求标识码
     * @param request              请求参数
     * @param responseListener     请求响应监听器
     * @param <T>                  解析为对象
     */
    public <T> void add(Context context, int what, Request<T> request,
                        ResponseListener<T> responseListener,
                        Context dialogContext, boolean shouldCancelWhenStop) {
        requestQueue.add(what, request,
                new RequestCallback<>(context, request, responseListener,
                        dialogContext, shouldCancelWhenStop));
    }
}

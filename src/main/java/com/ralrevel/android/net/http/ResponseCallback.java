/*
 * RequestManager.addRequest calls onSuccess from the queue's success path and onFailure from its
 * failure path; subclasses supply both.
 */
package com.ralrevel.android.net.http;

/**
 * The answer to an ApiRequest: the parsed response (null when the body was empty or not JSON of
 * the response class), or the HTTP status of a failed request (-1 when none arrived).
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(int status);
}

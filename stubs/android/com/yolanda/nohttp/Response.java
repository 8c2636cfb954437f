/*
 * Stand-in for NoHttp (com.yolanda.nohttp): one answer, parsed by its request.
 */
package com.yolanda.nohttp;

public class Response<T> {
    private final int responseCode;
    private final T result;

    Response(int responseCode, T result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return responseCode;
    }

    public boolean isSucceed() {
        return responseCode >= 200 && responseCode < 300;
    }
}

/*
 * Stand-in for NoHttp (com.yolanda.nohttp): what a queue can run.
 */
package com.yolanda.nohttp;

public interface Request<T> {
    String url();

    T parseResponse(String url, Headers headers, byte[] body);

    Response<T> execute();
}

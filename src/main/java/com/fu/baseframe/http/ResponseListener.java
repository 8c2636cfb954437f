/*
 * Callback pair that reports a request's parsed response or its failure details, keyed by the what
 * code.
 */
package com.fu.baseframe.http;

import com.yolanda.nohttp.Response;

public interface ResponseListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception,
                  int responseCode, long networkMillis);
}

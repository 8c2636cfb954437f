/*
 * Adapts the app's call style to the base JsonRequest: the constructor picks the HTTP method,
 * copies params into the request, and keeps context, callback and showLoading for
 * RequestManager.addRequest to read.
 */
package com.ralrevel.android.net.http;

import android.content.Context;

import com.fu.baseframe.http.JsonRequest;
import com.yolanda.nohttp.RequestMethod;

import java.util.Map;

/**
 * A request to the app's server whose JSON answer Gson parses into responseClass. method is
 * "GET" or "POST"; showLoading shows the loading dialog while it runs.
 */
public class ApiRequest<T> extends JsonRequest<T> {

    final Context context;
    final ResponseCallback<T> callback;
    final boolean showLoading;

    public ApiRequest(Context context, String url, ResponseCallback<T> callback, Class<T> responseClass,
                      Map<String, ?> params, String method, boolean showLoading) {
        // Only "POST", in any case, gives POST; null, "get" or any other text gives GET.
        super(url, "POST".equalsIgnoreCase(method) ? RequestMethod.POST : RequestMethod.GET, responseClass);
        this.context = context;
        this.callback = callback;
        this.showLoading = showLoading;
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Values become text with String.valueOf, so 5 gives "5" and 1.5 gives "1.5"; a
                // null value is passed on as null.
                addParam(param.getKey(), param.getValue() == null ? null : String.valueOf(param.getValue()));
            }
        }
    }

    public void addParam(String key, String value) {
        add(key, value);
    }
}

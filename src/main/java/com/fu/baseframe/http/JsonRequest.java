/*
 * NoHttp request that turns a response body into an object of a class given at construction. The
 * body is decoded to a string, logged and parsed with Gson. An empty body or any exception during
 * parsing yields null instead of throwing, so listeners must handle a null result. The Accept
 * header asks for JSON.
 */
package com.fu.baseframe.http;

import android.text.TextUtils;

import com.fu.baseframe.log.Logger;
import com.google.gson.Gson;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RestRequest;
import com.yolanda.nohttp.StringRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonRequest<T> extends RestRequest<T> {

    Class<?> responseClass;
    public JsonRequest(String url, RequestMethod requestMethod, Class<?> responseClass) {
        super(url, requestMethod);
        this.responseClass = responseClass;
        // Only logs the type arguments of the generic superclass for debugging; parsing uses
        // responseClass, not T.
        Type superClass = JsonRequest.class.getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) superClass)
                    .getActualTypeArguments();
            for (int i = 0; i < params.length; i++) {
                Logger.debug(params[i].toString());
                Logger.debug(params[i].getClass().toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
        String result = StringRequest.parseResponseString(url, responseHeaders, responseBody);
        Logger.debug("HTTP Response Result = " + result);
        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            } else {

                Gson gson = new Gson();
                // responseClass decides the parsed type; the cast to T is unchecked, so T must
                // match responseClass.
                return (T) gson.fromJson(result, responseClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getAccept() {
        return "application/json;q=1";

    }
}

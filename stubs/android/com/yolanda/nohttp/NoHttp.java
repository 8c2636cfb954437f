/*
 * Stand-in for NoHttp (com.yolanda.nohttp). Setting: when the system property nohttp.server is set
 * (e.g. http://127.0.0.1:8089), every request's scheme, host and port are replaced by it, path and
 * query kept; this is how runs and tests point the app at the stand-in server on this machine.
 */
package com.yolanda.nohttp;

import android.content.Context;

public class NoHttp {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /** The url with scheme, host and port taken from nohttp.server when it is set. */
    static String target(String url) {
        // This redirect through the nohttp.server property exists only in this stub. NoHttp itself
        // sends each request to its URL as given.
        String server = System.getProperty("nohttp.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "/" : url.substring(path);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}

/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry serves: a small working replacement
 * written from the app's callers. HTTP methods a request can use.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}

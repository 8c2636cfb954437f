/*
 * Base for every response class here: it holds a numeric status code and a message.
 */
package com.ralrevel.android.entity.net.responseBean;

public class BaseResponse {
    public int statusCode;
    public String message;
}

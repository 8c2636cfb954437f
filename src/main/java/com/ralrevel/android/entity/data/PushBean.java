/*
 * Getters only; the payload in data is still JSON text and needs its own parse, chosen by
 * pushType.
 */
package com.ralrevel.android.entity.data;

/**
 * A push message's extras as parsed by Gson: its type and a JSON string payload.
 */
public class PushBean {
    private String pushType;
    private String data;

    public String getPushType() {
        return pushType;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Shows both fields, for logging.
        return "PushBean{pushType='" + pushType + "', data='" + data + "'}";
    }
}

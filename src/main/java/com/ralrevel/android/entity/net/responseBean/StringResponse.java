/*
 * Carries a String in data, the same shape as RunningImeResponse.
 */
package com.ralrevel.android.entity.net.responseBean;

public class StringResponse extends BaseResponse {
    public String data;
}

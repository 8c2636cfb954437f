/*
 * Carries a String in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

public class RunningImeResponse extends BaseResponse {
    public String data;
}

/*
 * Carries a double in data, zero by default, with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

public class UnlockInfoResponse extends BaseResponse{
    public double data;
}

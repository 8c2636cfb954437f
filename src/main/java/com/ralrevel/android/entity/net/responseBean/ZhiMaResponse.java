/*
 * Carries an int in data, zero by default, with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

public class ZhiMaResponse extends BaseResponse{
    public int data;
}

/*
 * Carries an untyped Object in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

public class AlipayResponse extends BaseResponse{
    public Object data;
}

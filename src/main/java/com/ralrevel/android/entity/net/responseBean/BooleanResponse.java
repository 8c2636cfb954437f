/*
 * Carries a boolean in data, false by default, with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

public class BooleanResponse extends BaseResponse{
    public boolean data;
}

/*
 * Carries a single Limit in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.Limit;

public class LimitResponse extends BaseResponse{
    public Limit data;
}

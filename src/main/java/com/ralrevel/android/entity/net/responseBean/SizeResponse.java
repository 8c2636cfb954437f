/*
 * Carries a single SizeBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.SizeBean;

public class SizeResponse extends BaseResponse{
    public SizeBean data;
}

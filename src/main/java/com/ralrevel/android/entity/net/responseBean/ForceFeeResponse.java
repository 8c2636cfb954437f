/*
 * Carries a single ForceFee in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ForceFee;

public class ForceFeeResponse extends BaseResponse{
    public ForceFee data;
}

/*
 * Carries a single ChongConfigbean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ChongConfigbean;

public class ChongResponse extends BaseResponse{
    public ChongConfigbean data;
}

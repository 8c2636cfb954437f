/*
 * Carries a single ChongConfig in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ChongConfig;

public class ChongConfigResponse extends BaseResponse{
    public ChongConfig data;
}

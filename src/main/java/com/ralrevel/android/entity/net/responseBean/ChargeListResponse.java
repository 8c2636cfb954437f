/*
 * Carries a list of ChongZhiBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ChongZhiBean;

import java.util.List;

public class ChargeListResponse extends BaseResponse{
    public List<ChongZhiBean> data;
}

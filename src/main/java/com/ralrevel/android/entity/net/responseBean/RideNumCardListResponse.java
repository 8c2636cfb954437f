/*
 * Carries a list of RideNumBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.RideNumBean;

import java.util.List;

public class RideNumCardListResponse  extends BaseResponse{
    public List<RideNumBean> data;
}

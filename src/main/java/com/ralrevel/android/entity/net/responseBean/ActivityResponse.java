/*
 * Carries a list of AdBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.AdBean;

import java.util.List;

public class ActivityResponse extends BaseResponse{
    public List<AdBean> data;
}

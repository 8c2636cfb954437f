/*
 * Carries a list of ActivityBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ActivityBean;

import java.util.List;

public class ActivityListResponse extends BaseResponse {
    public List<ActivityBean> data;
}

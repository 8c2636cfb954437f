/*
 * Carries a single MonthBean in data, not a list, with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MonthBean;

public class MonthListResponse extends BaseResponse {
    public MonthBean data;
}

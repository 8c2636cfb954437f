/*
 * Carries a single MonthUsefulBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MonthUsefulBean;

public class MonthUsefulBeanResponse extends BaseResponse{
    public MonthUsefulBean data;
}

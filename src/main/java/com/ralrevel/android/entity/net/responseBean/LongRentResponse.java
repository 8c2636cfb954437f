/*
 * Carries a list of LongRentBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.LongRentBean;

import java.util.List;

public class LongRentResponse extends BaseResponse{
    public List<LongRentBean> data;
}

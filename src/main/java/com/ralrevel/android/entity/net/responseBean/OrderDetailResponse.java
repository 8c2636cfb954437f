/*
 * Carries a single OrderDetail in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.OrderDetail;

public class OrderDetailResponse extends BaseResponse{
    public OrderDetail data;
}

/*
 * Carries a single OrderInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.OrderInfo;

public class OrderResponse extends BaseResponse {
    public OrderInfo data;
}

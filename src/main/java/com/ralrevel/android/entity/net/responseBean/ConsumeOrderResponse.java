/*
 * Carries a list of ConsumeOrder in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ConsumeOrder;

import java.util.List;

public class ConsumeOrderResponse extends BaseResponse{
    public List<ConsumeOrder> data;
}

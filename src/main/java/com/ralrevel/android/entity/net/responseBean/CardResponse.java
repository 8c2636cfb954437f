/*
 * Carries a single CardBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.CardBean;

public class CardResponse extends BaseResponse{
    public CardBean data;
}

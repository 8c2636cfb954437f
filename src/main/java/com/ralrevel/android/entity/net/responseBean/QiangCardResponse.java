/*
 * Carries a single QiangCard in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.QiangCard;

public class QiangCardResponse extends BaseResponse{
    public QiangCard data;
}

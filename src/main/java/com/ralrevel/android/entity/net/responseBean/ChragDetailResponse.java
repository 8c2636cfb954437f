/*
 * Carries a single ChragDetail in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ChragDetail;

public class ChragDetailResponse extends BaseResponse{
    public ChragDetail data;
}

/*
 * Carries a single BikeDetailInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.BikeDetailInfo;

public class BikeDetailResponse extends BaseResponse {
    public BikeDetailInfo data;
}

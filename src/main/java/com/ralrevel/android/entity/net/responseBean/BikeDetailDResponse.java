/*
 * Carries a single BikeDetailDeatil in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.BikeDetailDeatil;

public class BikeDetailDResponse extends BaseResponse{
    public BikeDetailDeatil data;
}

/*
 * Carries a single CarInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.CarInfo;

public class CarInfoResponse extends BaseResponse{
    public CarInfo data;
}

/*
 * Carries a single Bike in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.Bike;

public class BikeResponse extends BaseResponse {
    public Bike data;
}

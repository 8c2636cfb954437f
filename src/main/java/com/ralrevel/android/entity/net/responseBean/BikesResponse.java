/*
 * Carries a list of Bike in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.Bike;

import java.util.List;

public class BikesResponse extends BaseResponse {
    public List<Bike> data;
}

/*
 * Carries a single ControlCar in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ControlCar;

public class ControlCarResponse extends BaseResponse{
    public ControlCar data;
}

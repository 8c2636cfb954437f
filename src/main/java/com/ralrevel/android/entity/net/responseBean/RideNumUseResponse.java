/*
 * Carries a single RideNumRecord in data; RideNumRecordResponse carries a list of them instead.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.RideNumRecord;

public class RideNumUseResponse extends BaseResponse {
    public RideNumRecord data;
}

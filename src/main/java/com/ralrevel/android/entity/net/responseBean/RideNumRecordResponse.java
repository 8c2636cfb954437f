/*
 * Carries a list of RideNumRecord in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.RideNumRecord;

import java.util.List;

public class RideNumRecordResponse extends BaseResponse {
    public List<RideNumRecord> data;
}

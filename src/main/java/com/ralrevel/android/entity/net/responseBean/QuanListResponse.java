/*
 * Carries a single QuanData in data, not a list, with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.QuanData;

public class QuanListResponse extends BaseResponse{
    public QuanData data;
}

/*
 * Carries a list of ChrgInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ChrgInfo;

import java.util.List;

public class ChrgResponse extends BaseResponse {
    public List<ChrgInfo> data;
}

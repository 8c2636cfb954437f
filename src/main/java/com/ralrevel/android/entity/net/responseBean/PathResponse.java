/*
 * Carries a list of PathInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.PathInfo;

import java.util.List;

public class PathResponse extends BaseResponse{
    public List<PathInfo> data;
}

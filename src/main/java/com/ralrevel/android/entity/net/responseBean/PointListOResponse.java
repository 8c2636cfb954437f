/*
 * Carries a list of PointListO in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.PointListO;

import java.util.List;

public class PointListOResponse extends BaseResponse{
    public List<PointListO> data;
}

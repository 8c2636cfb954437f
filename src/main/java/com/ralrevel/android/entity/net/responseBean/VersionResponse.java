/*
 * Carries a single VersionBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.VersionBean;

public class VersionResponse extends BaseResponse{
    public VersionBean data;
}

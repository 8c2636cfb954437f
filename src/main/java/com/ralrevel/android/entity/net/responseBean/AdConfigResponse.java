/*
 * Carries a single AdConfig in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.AdConfig;

public class AdConfigResponse extends BaseResponse{

    public AdConfig data;
}

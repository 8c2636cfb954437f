/*
 * Carries a single ShareBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ShareBean;

public class ShareResponse extends BaseResponse{
    public ShareBean data;
}

/*
 * Carries a single ShareSuccess in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ShareSuccess;

public class ShareSuccessResponse extends BaseResponse{
    public ShareSuccess data;
}

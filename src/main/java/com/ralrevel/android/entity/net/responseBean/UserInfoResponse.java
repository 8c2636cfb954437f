/*
 * Carries a single UserInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.UserInfo;

public class UserInfoResponse extends BaseResponse {
    public UserInfo data;
}

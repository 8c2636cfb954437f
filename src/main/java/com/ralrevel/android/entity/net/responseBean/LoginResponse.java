/*
 * Carries a single LoginUserInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.LoginUserInfo;

public class LoginResponse extends BaseResponse {
    public LoginUserInfo data;
}

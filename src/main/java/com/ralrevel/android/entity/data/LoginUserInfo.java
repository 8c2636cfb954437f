/*
 * Groups the account, access token, bound device id and profile details of a logged-in user.
 */
package com.ralrevel.android.entity.data;

public class LoginUserInfo {
    public Account account;
    public String accessToken;
    public String deviceIdBound;

    public String fullName;
    public String idNo;
    public String mobileNo;
    public String profileImageId;
    //真实姓名
    public String realName;
}

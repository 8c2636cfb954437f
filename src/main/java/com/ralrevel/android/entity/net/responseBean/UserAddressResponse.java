/*
 * Carries a single UserAddress in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.UserAddress;

public class UserAddressResponse extends BaseResponse{
    public UserAddress data;
}

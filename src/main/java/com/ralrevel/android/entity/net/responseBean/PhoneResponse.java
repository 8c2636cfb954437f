/*
 * Carries a list of PhoneBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.PhoneBean;

import java.util.List;

public class PhoneResponse extends  BaseResponse{
    public List<PhoneBean> data;
}

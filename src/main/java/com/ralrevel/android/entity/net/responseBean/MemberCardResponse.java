/*
 * Carries a list of MemberCardBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MemberCardBean;

import java.util.List;

public class MemberCardResponse extends BaseResponse {
    public List<MemberCardBean> data;
}

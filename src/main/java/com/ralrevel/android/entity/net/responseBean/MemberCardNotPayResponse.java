/*
 * Carries a single MemberCardNotPay in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MemberCardNotPay;

public class MemberCardNotPayResponse extends BaseResponse {
    public MemberCardNotPay data;
}

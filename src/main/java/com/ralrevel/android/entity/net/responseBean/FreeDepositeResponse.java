/*
 * Carries a list of FreeDepositBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.FreeDepositBean;

import java.util.List;

public class FreeDepositeResponse extends BaseResponse {
    public List<FreeDepositBean> data;
}

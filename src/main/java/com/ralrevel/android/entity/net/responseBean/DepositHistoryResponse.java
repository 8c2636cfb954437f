/*
 * Carries a list of DepositCardInfo in data, the same shape as DepositCardInfoResponse.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.DepositCardInfo;

import java.util.List;

public class DepositHistoryResponse extends BaseResponse {
    public List<DepositCardInfo> data;
}

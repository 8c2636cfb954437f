/*
 * Carries a list of DepositCardInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.DepositCardInfo;

import java.util.List;

public class DepositCardInfoResponse extends  BaseResponse{
    public List<DepositCardInfo> data;
}

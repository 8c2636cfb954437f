/*
 * List of credit changes returned by the server, read straight from the public field.
 */
package com.ralrevel.android.entity.data;

import com.ralrevel.android.entity.net.responseBean.BaseResponse;

import java.util.List;

/**
 * Adds the credit history list on top of BaseResponse; data is null until assigned.
 */
public class CreditHistoryRespense extends BaseResponse {
    public List<CreditInfo> data;
}

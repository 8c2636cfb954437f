/*
 * Carries a list of NoticeBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.NoticeBean;

import java.util.List;

public class NoticeResponse extends BaseResponse {
    public List<NoticeBean> data;
}

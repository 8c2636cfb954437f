/*
 * Carries a single NoticeBean in data; NoticeResponse carries a list of them instead.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.NoticeBean;

public class NewNoticeResponse extends BaseResponse {
    public NoticeBean data;
}

/*
 * Carries a list of MsgInfo in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MsgInfo;

import java.util.List;

public class MsgResponse extends BaseResponse {
    public List<MsgInfo> data;
}

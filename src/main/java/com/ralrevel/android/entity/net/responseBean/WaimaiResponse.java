/*
 * Carries a list of WaimaiBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.WaimaiBean;

import java.util.List;

public class WaimaiResponse extends BaseResponse {
    public List<WaimaiBean> data;
}

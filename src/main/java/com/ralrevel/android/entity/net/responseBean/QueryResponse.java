/*
 * Carries a single QueryBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.QueryBean;

public class QueryResponse extends BaseResponse {
    public QueryBean data;
}

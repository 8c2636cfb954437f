/*
 * Carries a single ParamAndSign in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.ParamAndSign;

public class ParamAndSignResponse extends BaseResponse {
    public ParamAndSign data;
}

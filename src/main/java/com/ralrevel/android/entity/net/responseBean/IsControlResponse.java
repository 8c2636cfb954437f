/*
 * Carries a single IsControl in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.IsControl;

public class IsControlResponse extends BaseResponse{
    public IsControl data;
}

/*
 * Extends BaseResponse with a list of Rescue entries in data.
 */
package com.ralrevel.android.entity.data;

import com.ralrevel.android.entity.net.responseBean.BaseResponse;

import java.util.List;

public class RescueListResponse extends BaseResponse{
   public List<Rescue> data;
}

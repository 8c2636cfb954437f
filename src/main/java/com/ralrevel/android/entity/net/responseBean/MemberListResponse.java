/*
 * Carries a list of MemberCard in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.MemberCard;

import java.util.List;

public class MemberListResponse extends BaseResponse{
    public List<MemberCard> data;
}

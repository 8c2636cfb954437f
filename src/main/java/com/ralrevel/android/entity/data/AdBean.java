package com.ralrevel.android.entity.data;

/**
 * One entry of ActivityResponse.data: a running campaign, which the ad dialog receives as an
 * ActivityBean.
 */
public class AdBean extends ActivityBean {
}

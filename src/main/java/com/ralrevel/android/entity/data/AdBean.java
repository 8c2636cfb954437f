package com.ralrevel.android.entity.data;

/**
 * One advertisement entry of ActivityResponse.data; no fields are read from it yet.
 */
public class AdBean {
}

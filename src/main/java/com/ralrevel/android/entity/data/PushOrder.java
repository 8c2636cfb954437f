/*
 * Wraps one PushOrderInfo in a field named jsonObject.
 */
package com.ralrevel.android.entity.data;

public class PushOrder {
    public PushOrderInfo jsonObject;
}

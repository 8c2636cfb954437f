/*
 * Built once per charge: the constructor fixes channel, amount and type, and the setters add the
 * optional parts before the object is serialised.
 */
package com.ralrevel.android.entity.data;

import java.util.HashMap;

/**
 * Charge request body sent as JSON. amount is in cents; bizType and extra stay null unless set,
 * and Gson then leaves them out.
 */
public class PaymentRequest {
    private String channel;
    /**
     * An int of cents, so 12.50 becomes 1250.
     */
    private int amount;
    private String type;
    private String bizType;
    private HashMap<String, String> extra;

    public PaymentRequest(String channel, int amount, String type) {
        this.channel = channel;
        this.amount = amount;
        this.type = type;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * Keeps the given map itself, so later changes to it still reach the body.
     */
    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }
}

/*
 * scoreChange is signed, so a negative value lowers the score.
 */
package com.ralrevel.android.entity.data;

/**
 * One credit score change: what happened, when, and by how much.
 */
public class CreditInfo {
    public String event;
    public String eventTime;
    public int scoreChange;
}

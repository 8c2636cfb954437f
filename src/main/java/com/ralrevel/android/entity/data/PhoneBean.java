/*
 * Holds a display name and a phone number string.
 */
package com.ralrevel.android.entity.data;

public class PhoneBean {
    public String name;
    public String phoneNum;
}

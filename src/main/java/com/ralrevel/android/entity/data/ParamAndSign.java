/*
 * Pairs a param string with its matching sign string.
 */
package com.ralrevel.android.entity.data;

public class ParamAndSign {
    public String param;
    public String sign;
}

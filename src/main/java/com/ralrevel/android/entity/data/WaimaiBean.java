/*
 * Plain record of an option with an id, bike number, day count and price.
 */
package com.ralrevel.android.entity.data;

public class WaimaiBean {

    /**
     * id : 1
     * bikNum : 0001
     * day : 1,
     * price: 23 元
     */

    public int id;
    public String bikNum;
    public int day;
    public double price;

    @Override
    public String toString() {
        // Zero or negative days print as a placeholder; for example, 3 prints "3 days".
        if (day <= 0) {
            return "No selected";
        }
        return day + " days";
    }
}

/*
 * Plain record of a member card's name, prices, discount, two flags, id and valid days.
 */
package com.ralrevel.android.entity.data;

public class MemberCard {
    public String cardName;
    public double discount;
    public boolean isKill;
    public boolean isValid;
    public double price;
    public double specialPrice;
    public int memberCardId;
    public int validDay;
}

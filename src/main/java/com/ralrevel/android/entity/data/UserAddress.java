/*
 * Plain holder for a location's coordinates, region names and codes, phone number and street
 * address.
 */
package com.ralrevel.android.entity.data;

public class UserAddress {

    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String cityCode;
    public String adCode;
    public String mobileNo;
    public String address;
    public String district;
}

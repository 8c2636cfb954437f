/*
 * Student record with an id, auth status and fail message, location, school, start and end times,
 * image reference and student number.
 */
package com.ralrevel.android.entity.data;

public class StudentBean {
    public int id ;
    public String authStatus ;
    public String city ;
    public String district ;
    public String endTime ;
    public String failMsg ;
    public String mobileNo ;
    public String province ;
    public String schoolName ;
    public String startTime ;
    public String stuIdImg ;
    public String studentNo ;
}

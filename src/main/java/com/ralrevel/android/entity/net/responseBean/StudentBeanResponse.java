/*
 * Carries a single StudentBean in data, along with the inherited status fields.
 */
package com.ralrevel.android.entity.net.responseBean;

import com.ralrevel.android.entity.data.StudentBean;

public class StudentBeanResponse extends BaseResponse{
    public StudentBean data;
}

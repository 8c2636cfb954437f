/*
 * Response carrying the credit summary; callers read data directly and must expect null.
 */
package com.ralrevel.android.entity.data;

import com.ralrevel.android.entity.net.responseBean.BaseResponse;

/**
 * Current credit score response: BaseResponse plus a DataBean, null until assigned.
 */
public class CreditUpdate extends BaseResponse {
    public DataBean data;

    /**
     * Current score, the last change and when it happened.
     */
    public static class DataBean {
        public String lastChangeTime;
        /**
         * Signed, so a drop shows as a negative number.
         */
        public int changeScore;
        public int curScore;
    }
}

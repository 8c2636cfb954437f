/*
 * Two public strings read directly; neither is checked for null.
 */
package com.ralrevel.android.entity.data;

/**
 * One notice of NoticeResponse / NewNoticeResponse.
 */
public class NoticeBean {
    public String title;
    public String content;
}

/*
 * Holds a version message and its download URL.
 */
package com.ralrevel.android.entity.data;

public class VersionBean {
    public String versionMsg;
    public String url; // 下载地址
}

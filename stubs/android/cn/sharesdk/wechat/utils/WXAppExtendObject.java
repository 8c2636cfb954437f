/*
 * Stand-in for ShareSDK's WeChat app data object (cn.sharesdk.wechat.utils), which no registry
 * serves: the app's own data carried in a WeChat message.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    /**
     * The only field kept; WeChat's class also carries a file path and file data.
     */
    public String extInfo;
}

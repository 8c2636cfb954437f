/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils), which no registry serves: a
 * message with its media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /**
     * The only field kept; WeChat's message also has a title, a description and thumbnail data.
     */
    public IMediaObject mediaObject;

    /** The content of a message: text, a page, the app's own data. */
    public interface IMediaObject {
    }
}

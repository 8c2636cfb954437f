/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), a sharing and
 * sign-in service that no registry serves: a plain stand-in beside the MobSDK one. It takes what
 * the app fills in and, on show, shows no panel but reports the share as done: the latest shown
 * share stays in lastShown.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    /** The share last shown, for whoever plays the share's other side; null before any. */
    public static OnekeyShare lastShown;

    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    /**
     * This stub only sets a flag that nothing reads; in ShareSDK it makes sign-in go through the
     * platform's web page instead of its own app.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        lastShown = this;
        Log.i("OnekeyShare", "shared \"" + title + "\": " + text + " " + url + " (image " + imagePath + ")");
    }
}

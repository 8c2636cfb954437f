/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: a
 * notification as the service hands it to JPushMessageReceiver; notificationExtras is the JSON of
 * its extras.
 */
package cn.jpush.android.api;

public class NotificationMessage {

    /**
     * The only field kept; JPush's NotificationMessage also carries the message id, title, content
     * and more.
     */
    public String notificationExtras;
}

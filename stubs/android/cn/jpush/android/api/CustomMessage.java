/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: a custom
 * message as the service hands it to JPushMessageReceiver.onMessage.
 */
package cn.jpush.android.api;

/**
 * Carries nothing here, while the SDK's CustomMessage holds the message text, title and extras.
 */
public class CustomMessage {
}

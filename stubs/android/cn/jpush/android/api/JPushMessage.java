/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: the result
 * of a tag, alias or mobile number operation as the service hands it to JPushMessageReceiver.
 */
package cn.jpush.android.api;

/**
 * Carries nothing here, while the SDK's JPushMessage holds the alias or tags, the sequence and an
 * error code.
 */
public class JPushMessage {
}

/*
 * Stand-in for the JPush push service SDK (cn.jpush.android), which no registry serves: a command
 * result as the service hands it to JPushMessageReceiver.onCommandResult.
 */
package cn.jpush.android.api;

public class CmdMessage {
}

/*
 * Receives JPush SDK callbacks and turns arriving notifications and notification button clicks
 * into in-app reactions for the activity that ActivityCollector reports as current.
 * onNotifyMessageArrived hands the notification's extras string to handlePushMessage. That method
 * parses the string into a PushBean and dispatches on its pushType to station sound, ride-end,
 * refund, rescue, student-auth and area-warning handling. onMultiActionClicked opens the rescue
 * screen or MainActivity, then logs which button was pressed. Tag, tag-check, alias and
 * mobile-number results go to PushOperationHandler before the base class sees them, and most other
 * callbacks only log.
 */
package com.ralrevel.android.receive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.RescueStateActivity;
import com.ralrevel.android.util.PushOperationHandler;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.PushBean;
import com.ralrevel.android.entity.data.RescueBean;
import com.fu.baseframe.log.Logger;
import com.google.gson.Gson;
import com.widget.android.i.PrefsHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceive extends JPushMessageReceiver {
    /**
     * Application context used for preferences and user-info refreshes.
     */
    private MyApplication app = MyApplication.getInstance();
    /**
     * Replaced by each playSound and set back to null by releasePlayer once playback completes.
     */
    MediaPlayer mediaPlayer = null;
    private AudioManager audioManager;

    /**
     * Stops, resets and releases the player, then clears the field; a null field makes this a
     * no-op.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**播放assets中的提示音*/
    private void playSound(Activity context, String fileName) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream is set to 40% of its maximum before each alert, e.g. a maximum of 25
        // gives (int)(0.4 * 25) = 10; flag 0 hides the volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (0.4 * maxVolume), 0);

        // Each alert gets its own player, started by the prepared listener and torn down by the
        // completion listener.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releasePlayer();
            }
        });
        playAudioAsset(fileName, context);
    }

    /**
     * Handles appEndSuccess, autoReturn and buttonEndSuccess, and acts only with a non-null
     * activity. From MainActivity it also finishes the other screens and sends the reback
     * broadcast; from any other screen the stack is left alone. The alarm service stop and the six
     * preference resets happen for every end type, while the closing sound is kept for app and
     * button endings.
     */
    private void handleEndPush(Activity activity, PushBean pushBean) {
        if (activity != null) {
            if (activity.getClass().equals(MainActivity.class)) {
                ActivityCollector.getInstance().finishOthers(MainActivity.class);
                sendRebackBroadcast(activity);
            }
            Intent intent = new Intent("com.ralrevel.andriod.alarm.action");
            // Restricting the intent to this package lets stopService accept it on Android
            // versions that refuse implicit service intents.
            intent.setPackage(activity.getPackageName());
            activity.stopService(intent);
            PrefsHelper.getInstance(app).putLong("running_time_start", 0L);
            PrefsHelper.getInstance(app).putLong("free_start", 0L);
            PrefsHelper.getInstance(app).putLong("free_end", 0L);
            PrefsHelper.getInstance(app).putString("price", "");
            PrefsHelper.getInstance(app).putString("chexing", "");
            PrefsHelper.getInstance(app).putInt("unitMinutes", 0);

            if (pushBean != null) {
                String pushType = pushBean.getPushType();
                if ("appEndSuccess".equalsIgnoreCase(pushType) || "buttonEndSuccess".equalsIgnoreCase(pushType)) {
                    playSound(activity, "close_ok.wav");
                }
            }
        }
    }

    private void handleRescuePush(Activity activity, PushBean pushBean) throws JSONException {
        // Throwing getters mean any missing key aborts before the rescue's state screen opens.
        JSONObject jsonObject = new JSONObject(pushBean.getData());
        // Ten data fields are copied into the bean, which travels to RescueStateActivity under the
        // rescue_bean extra.
        RescueBean rescueBean = new RescueBean();
        rescueBean.latitude = jsonObject.getDouble("latitude");
        rescueBean.longitude = jsonObject.getDouble("longitude");
        rescueBean.aidStartTime = jsonObject.getLong("aidStartTime");
        rescueBean.applyTime = jsonObject.getLong("applyTime");
        rescueBean.consume = jsonObject.getInt("consume");
        rescueBean.kilometer = jsonObject.getDouble("kilometer");
        rescueBean.mobileNo = jsonObject.getString("mobileNo");
        rescueBean.pushType = jsonObject.getString("pushType");
        rescueBean.rescueId = jsonObject.getInt("rescueId");
        rescueBean.rescueNo = jsonObject.getString("rescueNo");
        Intent intent = new Intent(activity, RescueStateActivity.class);
        intent.putExtra("rescue_bean", rescueBean);
        // SINGLE_TOP avoids a duplicate state screen when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Toasts the result, then refreshes user info and returns to MainActivity. failMsg is read
     * with a throwing getter even on success, so a payload lacking it ends in the caller's catch
     * without a toast or refresh.
     */
    private void handleAuthPush(Activity activity, PushBean pushBean) throws JSONException {
        JSONObject jsonObject = new JSONObject(pushBean.getData());
        boolean isSuccess = jsonObject.getBoolean("success");
        String msg = jsonObject.getString("failMsg");
        if (isSuccess) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.student_auth_success));
        } else {
            ToastUtils.show(activity, activity.getString(R.string.auth_student_fail) + msg);
        }

        app.refreshUserInfo(activity);
        if (activity != null) {
            //关闭掉历史页面，直接回到主界面
            ActivityCollector.getInstance().finishOthers(MainActivity.class);
        }
    }

    /**
     * Expects the player that playSound just created. openFd raises IOException for a missing or
     * compressed asset; that and player state errors are printed and the alert stays silent. reset
     * puts the player in Idle so setDataSource is legal, and prepareAsync returns at once, leaving
     * playback to the onPrepared listener.
     */
    private void playAudioAsset(String assetFileName, Activity activity) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            AssetFileDescriptor descriptor = activity.getAssets().openFd(assetFileName);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player keeps its own copy of the descriptor, so this one is closed.
            descriptor.close();
            mediaPlayer.prepareAsync();
            mediaPlayer.setVolume((float) 1, (float) 1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a notification's raw extras string, and without a current activity the push is
     * dropped. Gson returns null for a null or empty string, so nothing runs; otherwise pushType
     * is matched case-insensitively and unknown types are ignored. Any exception from parsing or a
     * handler, such as JSONException for a missing data key, is printed and swallowed.
     */
    private void handlePushMessage(Context context, String extrasStr) {
        Activity activity = ActivityCollector.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger.log("current activity == null");
            return;
        }
        Logger.log("activitys list = " + ActivityCollector.getInstance().getActivities() + "\n current acitivity = " + activity);
        try {
            PushBean pushBean = new Gson().fromJson(extrasStr, PushBean.class);
            Logger.log("pushBean data == " + pushBean);
            if (pushBean != null) {
                Logger.log("pushBean data == " + pushBean.getData() + "\n pushBean type = " + pushBean.getPushType());

                String pushType = pushBean.getPushType();
                if ("atStation".equalsIgnoreCase(pushType)) {
                    playSound(activity, "go_p.wav");
                } else if ("appEndSuccess".equalsIgnoreCase(pushType) || "autoReturn".equalsIgnoreCase(pushType) || "buttonEndSuccess".equalsIgnoreCase(pushType)) {//软结束成功
                    handleEndPush(activity, pushBean);
                } else if ("refundSuccess".equalsIgnoreCase(pushType)) {//退款成功
                    // Refund success refreshes user info with the callback context rather than the
                    // activity, then trims the stack back to MainActivity.
                    app.refreshUserInfo(context);

                    if (context != null) {
                        //关闭掉历史页面，直接回到主界面
                        ActivityCollector.getInstance().finishOthers(MainActivity.class);
                    }
                } else if ("userRescue".equalsIgnoreCase(pushType)) {//用户救援消息
                    handleRescuePush(activity, pushBean);
                } else if ("stuAuth".equalsIgnoreCase(pushType)) {//学生认证消息
                    handleAuthPush(activity, pushBean);
                } else if ("areaWarn".equalsIgnoreCase(pushType)) {
                    // The toast uses the callback context, while the warning sound needs the
                    // current activity.
                    ToastUtils.show(context, context.getResources().getString(R.string.warn_out_area));
                    playSound(activity, "areaWarn.mp3");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast carrying only the reback action, with no package or extras; handleEndPush sends it
     * when MainActivity is current.
     */
    public void sendRebackBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.ralrevel.android.reback");
        context.sendBroadcast(intent);
    }

    //推送过来的自定义消息
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Custom messages are logged without their content and never reach handlePushMessage.
        Log.e("JPush", "[onMessage] message = ");
    }

    //推送过来的通知
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e("JPush", "[onNotifyMessageArrived] " + message);
        if (message != null) {
            // Notifications are the only path into handlePushMessage here; their extras string is
            // what gets parsed as a PushBean.
            handlePushMessage(context, message.notificationExtras);
        }
    }

    //通知栏按钮点击事件
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {

        Log.e("JPush", "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The button's action extra is read first but examined only after navigation, so every
        // button leads to the same screen choice and they differ only in what is logged.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        Logger.logTag("JPush", "[MyReceiver] 用户点击打开了通知");
        Activity activity = ActivityCollector.getInstance().getCurrentActivity();
        // Without a current activity the click is dropped, button logging included.
        if (activity == null) {
            Logger.log("current activity == null");
            return;
        }

        try {
            String extras = intent.getExtras().getString("cn.jpush.android.EXTRA");
            // Missing or non-JSON-object extras give a null bean, so no screen opens.
            PushBean pushBean = new Gson().fromJson(extras, PushBean.class);
            Logger.log("pushBean data == " + pushBean);
            if (pushBean != null) {
                String pushType = pushBean.getPushType();
                if ("userRescue".equalsIgnoreCase(pushType)) {
                    handleRescuePush(activity, pushBean);
                } else {
                    //打开自定义的Activity
                    Intent i = new Intent(context, MainActivity.class);
                    // CLEAR_TOP finishes screens above an existing MainActivity; NEW_TASK lets the
                    // callback context start it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A click without an action extra ends here, after the navigation above.
        if (nActionExtra == null) {
            Log.d("JPush", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.e("JPush", "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e("JPush", "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e("JPush", "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e("JPush", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    //通知被清除事件
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e("JPush", "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e("JPush", "[onRegister] " + registrationId);
    }

    //连接状态改变
    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e("JPush", "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e("JPush", "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The result goes to PushOperationHandler first and the base receiver second; the three
        // callbacks below keep this order.
        PushOperationHandler.getInstance().onTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushOperationHandler.getInstance().onCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushOperationHandler.getInstance().onAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushOperationHandler.getInstance().onMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here the base class runs first and the state is logged after it.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e("JPush", "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}

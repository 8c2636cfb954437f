/*
 * Turns JPush broadcasts into in-app reactions for the activity that ActivityCollector reports as
 * current. onReceive branches on the intent action. Received messages and notifications go to
 * handlePushMessage, which parses the EXTRA JSON into a PushBean and dispatches on its pushType.
 * An opened notification shows the rescue screen or brings MainActivity forward. Handlers play
 * asset sounds, show toasts, clear ride preferences and trim the activity stack, and the
 * mediaPlayer field is shared: playSound creates it, playAudioAsset loads and prepares it, and the
 * completion listener releases it.
 */
package com.ralrevel.android.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.RescueStateActivity;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.PushBean;
import com.ralrevel.android.entity.data.RescueBean;
import com.fu.baseframe.log.Logger;
import com.google.gson.Gson;
import com.widget.android.i.PrefsHelper;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceive extends BroadcastReceiver {

    /**
     * Application instance whose context backs the PrefsHelper and refreshUserInfo calls.
     */
    private MyApplication app = MyApplication.getInstance();
    /**
     * Set by playSound, loaded by playAudioAsset, and set back to null by releasePlayer once a
     * sound completes.
     */
    MediaPlayer mediaPlayer = null;
    private AudioManager audioManager;

    /**
     * Frees the native player and clears the field so the next alert builds a new one; with no
     * player it does nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playSound(Activity context, String fileName) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Every alert first sets the music stream to 40% of its maximum, e.g. a maximum of 15
        // gives (int)(0.4 * 15) = 6; flag 0 changes the level without showing the volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (0.4 * maxVolume), 0);

        // A new player per alert starts itself when async preparation ends and releases itself
        // when the sound finishes, so it plays once.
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

    private void handleEndPush(Activity activity, PushBean pushBean) {
        if (activity != null) {
            // Only when MainActivity is current are the other screens finished and the reback
            // broadcast sent; from any other screen the stack is left alone.
            if (activity.getClass().equals(MainActivity.class)) {
                ActivityCollector.getInstance().finishOthers(MainActivity.class);
                sendRebackBroadcast(activity);
            }
            Intent intent = new Intent("com.ralrevel.andriod.alarm.action");
            // The package makes the service intent explicit enough for stopService, which rejects
            // implicit service intents on newer Android releases.
            intent.setPackage(activity.getPackageName());
            activity.stopService(intent);
            // These resets run for every end type, autoReturn included.
            PrefsHelper.getInstance(app).putLong("running_time_start", 0L);
            PrefsHelper.getInstance(app).putLong("free_start", 0L);
            PrefsHelper.getInstance(app).putLong("free_end", 0L);
            PrefsHelper.getInstance(app).putString("price", "");
            PrefsHelper.getInstance(app).putString("chexing", "");
            PrefsHelper.getInstance(app).putInt("unitMinutes", 0);

            if (pushBean != null) {
                String pushType = pushBean.getPushType();
                // autoReturn ends without the closing sound; only app and button endings play it.
                if ("appEndSuccess".equalsIgnoreCase(pushType) || "buttonEndSuccess".equalsIgnoreCase(pushType)) {
                    playSound(activity, "close_ok.wav");
                }
            }
        }
    }

    /**
     * Every field uses a throwing getter, so a missing or mistyped key raises JSONException before
     * the screen opens, and the caller's catch absorbs it.
     */
    private void handleRescuePush(Activity activity, PushBean pushBean) throws JSONException {
        JSONObject jsonObject = new JSONObject(pushBean.getData());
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
        // SINGLE_TOP reuses the rescue's state screen if it is already on top, instead of stacking
        // a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Both keys are read with throwing getters, so a payload without failMsg aborts here even when
     * success is true, before any toast or user-info refresh.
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
     * Expects the player that playSound just created. openFd throws IOException for a missing or
     * compressed asset, which is printed and leaves the alert silent. reset puts the player in
     * Idle, the only state where setDataSource is allowed, and playback starts later in the
     * onPrepared listener.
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
     * Builds a log-only dump with one line per key. Keys holding an int or boolean use typed
     * getters, since getString returns null for them. EXTRA is expanded per JSON key, e.g.
     * {"pushType":"atStation"} becomes the line key:cn.jpush.android.EXTRA, value: [pushType -
     * atStation]. An empty extra is skipped, malformed JSON is logged and skipped, and a null
     * bundle gives an empty string.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else if (key.equals("cn.jpush.android.EXTRA")) {
                    if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                        Log.i("JPush", "This message has no Extra data");
                        continue;
                    }

                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Drops the push when no activity is current, since most handlers need one for sounds, toasts
     * or navigation. A missing extra makes Gson return null, so nothing runs. pushType is matched
     * case-insensitively and unknown types are ignored. Exceptions from parsing or from handlers,
     * such as JSONException for missing data keys, are printed and swallowed here.
     */
    private void handlePushMessage(Context context, Bundle bundle) {
        Activity activity = ActivityCollector.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger.log("current activity == null");
            return;
        }
        Logger.log("activitys list = " + ActivityCollector.getInstance().getActivities() + "\n current acitivity = " + activity);
        try {
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            PushBean pushBean = new Gson().fromJson(extras, PushBean.class);
            Logger.log("pushBean data == " + pushBean);
            if (pushBean != null) {
                Logger.log("pushBean data == " + pushBean.getData() + "\n pushBean type = " + pushBean.getPushType());

                String pushType = pushBean.getPushType();
                if ("atStation".equalsIgnoreCase(pushType)) {
                    playSound(activity, "go_p.wav");
                } else if ("appEndSuccess".equalsIgnoreCase(pushType) || "autoReturn".equalsIgnoreCase(pushType) || "buttonEndSuccess".equalsIgnoreCase(pushType)) {//软结束成功
                    handleEndPush(activity, pushBean);
                } else if ("refundSuccess".equalsIgnoreCase(pushType)) {//退款成功
                    // The refund path refreshes user info with the broadcast context rather than
                    // the activity, then trims the stack back to MainActivity.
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
                    // An out-of-area warning both shows a toast and plays its own sound.
                    ToastUtils.show(context, context.getResources().getString(R.string.warn_out_area));
                    playSound(activity, "areaWarn.mp3");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit broadcast carrying only the reback action; handleEndPush calls it when
     * MainActivity is current.
     */
    public void sendRebackBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.ralrevel.android.reback");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        Logger.logTag("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // Actions are compared as literal strings; an unmatched action is only logged in the last
        // branch.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.logTag("JPush", "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.logTag("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // Received notifications below take this same path, so a push type behaves alike
            // whichever way it arrives.
            handlePushMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.logTag("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Logger.logTag("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            handlePushMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.logTag("JPush", "[MyReceiver] 用户点击打开了通知");
            // Opening a notification also needs a current activity. userRescue opens the rescue's
            // state screen, and every other type brings MainActivity forward.
            Activity activity = ActivityCollector.getInstance().getCurrentActivity();
            if (activity == null) {
                Logger.log("current activity == null");
                return;
            }
            try {
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                // Opening a notification without extras gives a null bean, so neither screen
                // opens.
                PushBean pushBean = new Gson().fromJson(extras, PushBean.class);
                Logger.log("pushBean data == " + pushBean);
                if (pushBean != null) {
                    String pushType = pushBean.getPushType();
                    if ("userRescue".equalsIgnoreCase(pushType)) {
                        handleRescuePush(activity, pushBean);
                    } else {
                        //打开自定义的Activity
                        Intent i = new Intent(context, MainActivity.class);
                        // CLEAR_TOP finishes screens above an existing MainActivity; NEW_TASK lets
                        // the receiver's context start it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // An absent extra reads as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}

/*
 * Handles JPush broadcasts: it logs registration and connection events, opens MainActivity when a
 * notification is tapped, and turns custom messages into alarms. A custom message whose title is
 * all digits is stored for the logged-in user and then parsed as "name|type|subtype". Some alarm
 * types play a sound, and each message with three parseable fields is rebroadcast as
 * "receivePush". When BaseActivityGroup is paused and no BaseActivity is active, buildAlarmText
 * supplies the text of a system notification.
 */
package com.fennoro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoro.App;
import com.fennoro.MainActivity;
import com.fennoro.R;
import com.fennoro.database.AppPreferences;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.database.MessageRecord;
import com.fennoro.base.BaseActivity;
import com.fennoro.base.BaseActivityGroup;
import com.fennoro.util.AppUtil;
import com.fennoro.util.SoundPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras of every intent are logged first through bundleToString, whatever the action.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.e("JPush", "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.e("JPush", "custom message:" + bundle.getString("cn.jpush.android.MESSAGE"));

            handleCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

            Log.e("JPush", "[MyReceiver] 用户点击打开了通知");
            //打开自定义的Activity
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            // A receiver's context is not an Activity, so NEW_TASK is needed to start one.
            // CLEAR_TOP closes any activities above an existing MainActivity in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.e("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.e("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }

    private void handleCustomMessage(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        Log.e("my", "title:" + title);
        Log.e("my", "message:" + message);
        Log.e("my", "extras:" + extras);

        // Messages whose title is null, empty or not all ASCII digits are dropped before anything
        // is stored.
        if (!AppUtil.isNumeric(title))
            return;

        // The raw message is saved with the most recent login email before it is parsed, so null
        // or malformed messages are still recorded.
        MessageRecord messageRecord = new MessageRecord();

        messageRecord.messageData = message;

        messageRecord.activeUser = AppPreferences.getInstance().getRecentLoginEmail(context);

        DatabaseFacade.addMessage(context, messageRecord);

        Intent intent = new Intent();
        intent.setAction("receivePush");
        intent.putExtra("data", message);

        // A null message stops here, after it has been stored but before any broadcast.
        if (message == null)
            return;

        // split takes a regex, so the pipe is escaped. For example, "Door|131|3" gives ["Door",
        // "131", "3"]. Fewer than three fields ends handling without a broadcast.
        String[] datas = message.split("\\|");
        if (datas.length < 3)
            return;

        int alarm_type;
        int trans_id;
        // Surrounding spaces are trimmed, so " 60 " parses. A non-numeric type or subtype ends
        // handling with only a log line.
        try {
            alarm_type = Integer.parseInt(datas[1].trim());
            trans_id = Integer.parseInt(datas[2].trim());
        } catch (NumberFormatException e) {
            Log.e("my", "invalid push message format");
            return;
        }

        // Only type 60, or type 131 with subtype 3, sounds the alarm, and the track restarts from
        // its beginning for each such message.
        if(alarm_type == 60
                || (alarm_type == 131 && trans_id == 3) ) {
            SoundPlayer.getInstance(App.instance).stop();
            SoundPlayer.getInstance(App.instance).play(App.instance, R.raw.track);
        }

        // The broadcast action is "receivePush", with the raw message under "data". It reaches
        // the receivers that MainActivity and ControlActivity register with registerReceiver.
        context.sendBroadcast(intent);

        // 如果当前手机没有界面可以显示，在通知栏显示报警类型
        if (BaseActivityGroup.paused && BaseActivity.activeCount <= 0) {

            // Field 0 is the device name. For "|60|2" it is "", which is replaced by the
            // alarm_device string.
            String deviceName = message.split("\\|")[0];
            if(deviceName.equals(""))
                deviceName = App.instance.getResources().getString(R.string.alarm_device);

            // For example, "Door|131|3" becomes "Door:" followed by the alarm_type4 text, and the
            // type and subtype are passed along.
            App.instance.showNotification(buildAlarmText(deviceName, alarm_type, trans_id), alarm_type, trans_id);
        }
    }

    /**
     * 生成报警类型描述
     * @param name 设备名称
     * @param type 报警类型
     * @param sub_type 报警子类型
     * @return 报警描述文字，无法识别时为空字符串
     */
    public String buildAlarmText(String name, int type, int sub_type) {
        // Only type 131 with a subtype outside 0–3 leaves this empty; every other path assigns a
        // text.
        String text = "";
        switch (type) {
            case 131 : {
                if (sub_type == 0) {
                    text = name +":" + App.instance.getResources().getString(R.string.alarm_type1);
                } else if (sub_type == 1) {
                    text = name +":" + App.instance.getResources().getString(R.string.alarm_type2);
                } else if (sub_type == 2) {
                    text = name +":" + App.instance.getResources().getString(R.string.alarm_type3);
                } else if (sub_type == 3) {
                    text = name +":" + App.instance.getResources().getString(R.string.alarm_type4);
                }

                break;
            }
            case 60: {
                // Types 60 and 61 put the subtype number itself before the resource text. For
                // example, ("Door", 60, 2) gives "Door:2" followed by the alarm_type5 text.
                text = name +":" + sub_type + App.instance.getResources().getString(R.string.alarm_type5);
                break;
            }
            case 61:{
                text = name +":" + sub_type + App.instance.getResources().getString(R.string.alarm_type9);
                break;
            }
            case 62: {
                // Subtype 0 picks alarm_type11, and any other subtype, negatives included, picks
                // alarm_type10.
                if (sub_type == 0) {
                    text = name + ":" + App.instance.getResources().getString(R.string.alarm_type11);
                }else
                    text = name + ":" + App.instance.getResources().getString(R.string.alarm_type10);
                break;
            }
            // 其他类型
            default : {
                text = name +":" + App.instance.getResources().getString(R.string.alarm_type6);
            }
        }

        return text;
    }

    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys are read with their own typed getters because they don't hold
            // strings; every other key is read as a string.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is skipped after a log line. Otherwise each top-level JSON key is
                // listed as [key - value] under the extra's key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

              try {
                  JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it =  json.keys();

                  while (it.hasNext()) {
                      String myKey = it.next();
                      sb.append("\nkey:" + key + ", value: [" +
                              myKey + " - " +json.optString(myKey) + "]");
                  }
              } catch (JSONException e) {
                  // Extra JSON that does not parse adds nothing for that key.
                  Log.e("JPush", "Get message extra JSON error!");
              }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}

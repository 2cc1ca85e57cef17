/*
 * Handles JPush broadcasts by action. Registration ids, custom messages and connection changes are
 * only logged. A received notification posts SosAnswerMessage and, for msgType "5", writes battery
 * and volume into MainRobotFragment's static views. An opened notification is turned into an
 * activity launch chosen by msgType; one whose msgType picks no screen opens nothing. Apart from
 * the early return on a missing msgType, every broadcast ends by posting JpushEvent so open lists
 * refetch.
 */
package com.yk2020.rbtuser.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.jpush.model.JPushPowerAndVolumBean;
import com.yk2020.rbtuser.main.activity.AppointmentDetailActivity;
import com.yk2020.rbtuser.main.fragment.MainRobotFragment;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
  private static final String TAG = "JPush";

  @Override public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    Log.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
      Logger.i("pushlog", "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
      Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
      // sos请求的响应消息  推送接受到之后刷新
      EventBus.getDefault().post(new SosAnswerMessage());
      Logger.i("pushlog", "[JpushReceiver] 接收到推送下来的电量及容量" + bundle.getString(JPushInterface.EXTRA_EXTRA));
      JPushPowerAndVolumBean jPushPowerAndVolumBean = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA)
          , JPushPowerAndVolumBean.class);
      // Returning here also skips the final JpushEvent post.
      if (jPushPowerAndVolumBean == null || jPushPowerAndVolumBean.getMsgType() == null) return;
      switch (jPushPowerAndVolumBean.getMsgType()) {
        case "5":
          Logger.i("pushlog", "Power" + jPushPowerAndVolumBean.getPower());
          Logger.i("pushlog", "volume" + jPushPowerAndVolumBean.getVolume());
          // The static views are written only when both exist, and the foreground broadcast runs
          // only in that same case.
          if (MainRobotFragment.mBatterLevel != null && MainRobotFragment.mRongLiang != null) {
            MainRobotFragment.mBatterLevel.setText(jPushPowerAndVolumBean.getPower() + "%");
            MainRobotFragment.mRongLiang.setText(jPushPowerAndVolumBean.getVolume());
            processCustomMessage(context, bundle);
          }
          break;
      }
    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
      Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");
      Logger.i("pushlog", "[JpushReceiver] 用户点击打开了通知");
      Intent clickIntent = new Intent();
      // Copies every JPush extra so the launched screen can read them along with the added msgType
      // and id.
      clickIntent.putExtras(bundle);
      String type;
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
        Logger.i("pushlog================", "点击的jsonObject:" + jsonObject);
        // JSONObject.getString throws JSONException when a key is missing. Without "id", control
        // jumps to the catch after any type "2" routing, so a type "2" click still opens the list.
        type = jsonObject.getString("msgType");
        Logger.i("pushlog================", "点击的type:" + type);
        if (type != null) {
          if (TextUtils.equals(type, "2")) {
            // TYPE2 跳到消息列表页面
            clickIntent.putExtra("msgType", type);
            clickIntent.setClass(context, ActivityNotifyList.class);
          }
        }
        String id = jsonObject.getString("id");
        Logger.i("pushlog", "type:" + type + "=========id:" + id);
        // TYPE0 1 跳转到消息详情页面
        if (id != null) {
          // Type "0" or "1" with an id opens ActivityNoticeDetail. Type "4" is handled by the next
          // block, which opens AppointmentDetailActivity.
          if (type != null && !TextUtils.equals("4", type)) {
            if (TextUtils.equals("0", type) || TextUtils.equals("1", type)) {
              clickIntent.putExtra("msgType", type);
              clickIntent.putExtra("id", id);
              clickIntent.setClass(context, ActivityNoticeDetail.class);
            }
          }
        }
        // TYPE4  跳转到预约服务详情页面
        if (id != null) {
          if (type != null && !TextUtils.equals("2", type)) {
            if (TextUtils.equals("4", type)) {
              clickIntent.putExtra("msgType", type);
              clickIntent.putExtra("id", id);
              clickIntent.setClass(context, AppointmentDetailActivity.class);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses an
      // existing instance of the target in the task.
      clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (clickIntent.getComponent() != null) {
        context.startActivity(clickIntent);
      }
    } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
      Log.d(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
    } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
      // Defaults to false when the extra is absent.
      boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
      Log.w(TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
      Logger.i("pushlog", "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
    } else {
      Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
      Logger.i("pushlog", "[JpushReceiver] Unhandled intent - " + intent.getAction());
    }
    // 通知页面刷新
    EventBus.getDefault().post(new JpushEvent());
    Logger.i("pushlog", "================刷新=================");
  }

  // 打印所有的 intent extra 数据
  private static String printBundle(Bundle bundle) {
    StringBuilder sb = new StringBuilder();
    for (String key : bundle.keySet()) {
      if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
      } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
        if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
          Log.i(TAG, "This message has no Extra data");
          continue;
        }
        try {
          JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
          Iterator<String> it = json.keys();
          while (it.hasNext()) {
            String myKey = it.next().toString();
            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
          }
        } catch (JSONException e) {
          Log.e(TAG, "Get message extra JSON error!");
        }
      } else {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }

  // 前台时把附加数据广播给主页面
  private void processCustomMessage(Context context, Bundle bundle) {
    // Forwards the extras only while MainRobotFragment reports it is in the foreground; otherwise
    // nothing is broadcast.
    if (MainRobotFragment.isForeground) {
      String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
      String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
      Logger.i("pushlog", message + extras);
      Intent msgIntent = new Intent("com.yk2020.rbtuser.MESSAGE_RECEIVED_ACTION");
      Intent msgNoticIntent = new Intent("com.yk2020.rbtuser.ACTION_NOTIFICATION_RECEIVED");
      msgNoticIntent.putExtra("extras", extras);
      Logger.i("pushlog", "极光message" + extras);
      // Receivers of ACTION_NOTIFICATION_RECEIVED find the raw JSON under "extras".
      context.sendBroadcast(msgNoticIntent);
    }
  }

  /**
   * Posted after each handled broadcast; ActivityNotifyList refetches its list when it receives
   * one.
   */
  public static class JpushEvent {
  }

  /**
   * Posted on every received notification to refresh lists that show SOS replies.
   */
  public static class SosAnswerMessage {
  }
}

/*
 * Shows one category of push messages, picked by the "msgType" intent extra, as a list loaded from
 * the server. onCreate registers with EventBus, sets the title and list view, then initData posts
 * the type, paging values, token and mobile number. A response with rows goes to initAdapter,
 * which builds a fresh adapter. Item clicks route by type to a notice detail or appointment
 * screen. The camera icon runs a permission chain that ends by fetching the robot account and
 * starting a call service. Push events arriving over EventBus run the same fetch again while the
 * screen is registered.
 */
package com.yk2020.rbtuser.jpush;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.adapter.AdapterNotifyTypeDetailList;
import com.yk2020.rbtuser.jpush.model.JpushTypeListBeanResult;
import com.yk2020.rbtuser.jpush.model.JpushTypeListResultRow;
import com.yk2020.rbtuser.jpush.view.JpushRefreshListView;
import com.yk2020.rbtuser.jpush.view.OnRefreshListener;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.AppointmentDetailActivity;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.model.AccountBean;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.MyReservation;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.service.VersionRbtUsrService;
import com.yk2020.rbtuser.utils.PermissionUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ActivityNotifyList extends BaseActivity implements OnRefreshListener {
  private TextView mBack;
  private Intent intent;
  private JpushTypeListBeanResult mTypeDetailList;
  private JpushRefreshListView refreshListview;
  private Handler mHandler;
  /**
   * pageNumber is never changed here, so every request asks for the first page. Load-more grows
   * pageSize instead (20, then 30, then 40), so the list is re-fetched with more rows rather than
   * appended.
   */
  private int pageNumber = 0;
  private int pageSize = 20;
  private MyReservation myReservation;
  private MyReservation myReservations;
  /**
   * Only ever passed along unchanged, so every request sends minid 0.
   */
  private int minid = 0;
  private AdapterNotifyTypeDetailList adapterNotifyTypeList;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration is paired with the unregister in onDestroy. Any JpushEvent, SosRefresh or
    // SosAnswerMessage posted in between triggers a refetch through the onEvent methods.
    EventBus.getDefault().register(this);
    iniView();
    initData(pageNumber, pageSize, minid);
    mHandler = new Handler();
  }

  @Override protected int getContentViewId() {
    return R.layout.activity_notice_type_list;
  }

  @Override protected int getFragmentContentId() {
    return 0;
  }

  /**
   * The raw extra serves both as the title key and as the msgType request parameter. It must be
   * present, because switching on a null String throws NullPointerException.
   */
  private String getMsgType() {
    return getIntent().getStringExtra("msgType");
  }

  protected void iniView() {
    mBack = (TextView) findViewById(R.id.main_back);
    mBack.setOnClickListener(this);
    TextView mBarTitle = (TextView) findViewById(R.id.main_title);

    String title = null;
    // A value outside "0" to "4" matches no case, so title stays null and the bar is set to null
    // text.
    switch (getMsgType()) {
      case "0":
        title = "通知消息";
        break;
      case "1":
        title = "系统消息";
        break;
      case "2":
        title = "SOS消息";
        break;
      case "3":
        title = "提醒消息";
        break;
      case "4":
        title = "预约服务消息";
        break;
    }
    mBarTitle.setText(title);
    refreshListview = (JpushRefreshListView) findViewById(R.id.lv_list_notice);
    refreshListview.setOnRefreshListener(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.main_back:
        // Posts the activity object itself as an event before closing, so any subscriber to this
        // type hears about the return.
        EventBus.getDefault().post(this);
        finish();
        break;
    }
  }

  /**
   * The parameters shadow the fields of the same names; every caller passes the current field
   * values. setType is always sent as "1".
   */
  private void initData(int pageNumber, int pageSize, int minid) {
    // The token is logged only as "***" or null, never as its value.
    Logger.i("pushlog", "access_token:" + (RbtUserApp.ALL_TOKEN != null ? "***" : null));
    Logger.i("pushlog", "msgType:" + getMsgType());
    Logger.i("pushlog", "mobile:" + RbtUserApp.MY_MOBILE);
    OkHttpUtils.post()
        .url("https://api.service-host.example" + Constants.PUSH_GETMESSAGEBYTYPE)
        .addParams("access_token", RbtUserApp.ALL_TOKEN)
        .addParams("msgType", getMsgType())
        .addParams("mobile", RbtUserApp.MY_MOBILE)
        .addParams("pageNum", String.valueOf(pageNumber))
        .addParams("pageSize", String.valueOf(pageSize))
        .addParams("minid", String.valueOf(minid))
        .addParams("setType", "1")
        .build()
        .execute(new LoadingDialogCallback() {
          // Gson maps the envelope's result onto JpushTypeListBeanResult. A null result is only logged.
          // An empty rows list leaves the current adapter as it was, so a refresh that returns no
          // rows keeps the old list on screen.
          @Override public void onSuccess(String result) {
            Logger.i("pushlog", "第二层列表:" + result);
            mTypeDetailList = new Gson().fromJson(result, JpushTypeListBeanResult.class);
            if (mTypeDetailList != null) {
              if (mTypeDetailList.getRows().size() != 0) {
                initAdapter(mTypeDetailList.getRows());
              }
            } else {
              Logger.d(TAG, "PUSH_GETMESSAGEBYTYPE 失败");
            }
          }
        });
  }

  /**
   * Each call builds a new adapter and sets it on the list view, so adapterNotifyTypeList always
   * points at the latest data. The click callbacks read the list captured in this call.
   */
  private void initAdapter(final List<JpushTypeListResultRow> rows) {
    adapterNotifyTypeList = new AdapterNotifyTypeDetailList(this, rows, getMsgType());
    refreshListview.setAdapter(adapterNotifyTypeList);
    adapterNotifyTypeList.setOnItemClick(new AdapterNotifyTypeDetailList.OnItemClick() {
      @Override public void callBack(int position) {
        // Types "0", "1" and "3" open ActivityNoticeDetail with url, version, id, type and the
        // tapped position. Type "2" does nothing. Type "4" opens AppointmentDetailActivity with
        // the id only.
        switch (getMsgType()) {
          case "0":
          case "1":
          case "3":
            Intent intent = new Intent(ActivityNotifyList.this, ActivityNoticeDetail.class);
            intent.putExtra("url", getDownloadUrl(rows, position));
            intent.putExtra("version", getDownloadVersion(rows, position));
            intent.putExtra("id", String.valueOf(rows.get(position).getId()));
            intent.putExtra("msgType", getMsgType());
            intent.putExtra("clickLocation", String.valueOf(position));
            Logger.i("pushlog", "clickLocation============:" + position);
            Logger.i("pushlog", "id" + rows.get(position).getId());
            startActivity(intent);
            break;
          case "2":

            break;
          case "4":
            Intent intentMyReservation = new Intent(ActivityNotifyList.this, AppointmentDetailActivity.class);
            intentMyReservation.putExtra("id", String.valueOf(rows.get(position).getId()));
            startActivity(intentMyReservation);
            break;
        }
      }
    });
    //机器人的摄像头点击
    adapterNotifyTypeList.setOnCheckIconClick(new AdapterNotifyTypeDetailList.OnCheckIconClick() {
      @Override public void callBack(int position) {
        clickRobotVideo();
      }
    });
  }

  /**
   * 点击开启视频
   */
  private void clickRobotVideo() {
    // Each tap clears only the first missing item, in order: camera, record audio, then the
    // overlay setting on API 23 and above, where canDrawOverlays exists. The user has to tap again
    // after granting each one. All checks run against ActivityManager's current activity, not this
    // instance.
    if (ContextCompat.checkSelfPermission(ActivityManager.getInstance().currentActivity(),
        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      PermissionUtils.requestPermission(ActivityManager.getInstance().currentActivity(), PermissionUtils.CODE_CAMERA,
          mPermissionGrant);
    } else if (ContextCompat.checkSelfPermission(ActivityManager.getInstance().currentActivity(),
        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      PermissionUtils.requestPermission(ActivityManager.getInstance().currentActivity(), PermissionUtils.CODE_RECORD_AUDIO,
          mPermissionGrant);
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(ActivityManager.getInstance().currentActivity())) {
      //表示有摄像录音权限 但没有悬浮窗权限
      Toast.makeText(ActivityManager.getInstance().currentActivity(), "请允许悬浮窗在应用上层显示", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
          Uri.parse("package:" + ActivityManager.getInstance().currentActivity().getPackageName()));
      ActivityManager.getInstance().currentActivity().startActivity(intent);
    } else {
      // 权限都有了  则请求获得机器人账号
      FamilyRequest request = new FamilyRequest();
      // The account is stored in RbtUserApp.RBT_CLIENT_ID before callCamera runs, because
      // callCamera reads it from there.
      request.getRobotAccount(RbtUserApp.USER_ID, new LoadingDialogCallback() {
        @Override public void onSuccess(String response) {
          AccountBean accountBean = new Gson().fromJson(response, AccountBean.class);
          Logger.i("MainActivity", "onResponse:getRobotId：" + response);
          String account = accountBean.getAccount();
          Logger.i("MainActivity", "account:" + account);
          RbtUserApp.RBT_CLIENT_ID = account;
          Logger.d("MainActivity" + RbtUserApp.RBT_CLIENT_ID);
          callCamera();
        }

        // Clears the stored client id so a stale account is not reused. The "user does not exist"
        // message is shown as "no one in your family group has bound a robot"; any other failure
        // gets the default handling.
        @Override public void onFailure(CommonRsltBean rsltBean) {
          RbtUserApp.RBT_CLIENT_ID = null;
          if ("该用户不存在".equals(rsltBean.getMessage())) {
            UIUtils.showToast("您所在的家庭组无人绑定机器人");
          } else {
            super.onFailure(rsltBean);
          }
        }
      });
    }
  }

  /**
   * After a one second pause the page size grows by 10 and the list is requested again.
   * onPostExecute then refreshes whichever adapter is current and hides the loading footer.
   */
  @Override public void onLoadingMore() {
    new AsyncTask<Void, Void, Void>() {

      @Override protected Void doInBackground(Void... params) {
        SystemClock.sleep(1000);
        pageSize = pageSize + 10;
        initData(pageNumber, pageSize, minid);
        return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
        adapterNotifyTypeList.notifyDataSetChanged();
        refreshListview.hideFooterView();
      }
    }.execute();
  }

  /**
   * Every request code falls through to the default return, so a grant triggers nothing; the next
   * tap on the icon rechecks the chain.
   */
  private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
    @Override public void onPermissionGranted(int requestCode) {
      switch (requestCode) {
        default:
          return;
      }
    }
  };

  /**
   * Asks VersionRbtUsrService to place a call with action com.yk2020.av_call_action, using the
   * robot account stored by clickRobotVideo as the answer id.
   */
  private void callCamera() {
    Logger.d("test");
    Intent avCallIntent = new Intent(this, VersionRbtUsrService.class);
    avCallIntent.setAction("com.yk2020.av_call_action");
    avCallIntent.putExtra("com.yk2020.answer_id", RbtUserApp.RBT_CLIENT_ID);
    startService(avCallIntent);
  }

  /**
   * args is expected as version#url after trimming. For " 1.2#abc " the split gives ["1.2",
   * "abc"], so this returns "abc". When args is null or holds no "#" it returns null.
   */
  private String getDownloadUrl(List<JpushTypeListResultRow> rows, int position) {
    String urlAndVersion = rows.get(position).getArgs();
    String url = null;
    if (urlAndVersion != null) {
      List<String> urlAndVersionList = Arrays.asList(urlAndVersion.trim().split("#"));
      String Version = urlAndVersionList.get(0);
      url = urlAndVersionList.size() > 1 ? urlAndVersionList.get(1) : null;
      Logger.i("pushlog", "Version:" + Version + ";url:" + url);
    }

    return url;
  }

  /**
   * Parses args the same way as getDownloadUrl but returns element 0. The same " 1.2#abc " gives
   * "1.2".
   */
  private String getDownloadVersion(List<JpushTypeListResultRow> rows, int position) {
    String urlAndVersion = rows.get(position).getArgs();
    String Version = null;
    if (urlAndVersion != null) {
      List<String> urlAndVersionList = Arrays.asList(urlAndVersion.trim().split("#"));
      Version = urlAndVersionList.get(0);
      String url = urlAndVersionList.size() > 1 ? urlAndVersionList.get(1) : null;
      Logger.i("pushlog", "Version:" + Version + ";url:" + url);
    }
    return Version;
  }

  /**
   * All three push events rerun initData with the current fields, so a refresh keeps any page size
   * already grown by load-more.
   */
  public void onEvent(JpushReceiver.JpushEvent jpushEvent) {
    Logger.i("pushlog", "同一种类型数据的刷新");
    initData(pageNumber, pageSize, minid);
  }

  public void onEvent(VersionRbtUsrService.SosRefresh sosRefresh) {
    Logger.i("pushlog", "同一种类型数据的刷新=============");
    initData(pageNumber, pageSize, minid);
  }

  public void onEvent(JpushReceiver.SosAnswerMessage sosAnswerMessage) {
    Logger.i("pushlog", "接收到sos响应消息=============");
    initData(pageNumber, pageSize, minid);
  }

  /**
   * An empty marker type, used only as an event identity.
   */
  public static class BackReshData {
  }
}

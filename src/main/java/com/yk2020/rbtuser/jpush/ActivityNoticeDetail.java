/*
 * Shows the details of one push message, with the layout chosen by the "msgType" extra: "0" is a
 * plain notice, and "1" is a system message that can offer an app update download. onCreate
 * registers on EventBus, picks the layout and binds views in initView, then initData fetches the
 * message by its "id" and setPushBean fills the views; a JpushEvent repeats the fetch. For system
 * messages the update button appears at once when "clickLocation" is "0", using the "url" extra.
 * When clickLocation is empty and the message args are set, it appears after loading and uses the
 * URL taken from the args. A download first checks that the system download provider is enabled
 * and otherwise opens its settings page.
 */
package com.yk2020.rbtuser.jpush;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.model.PushBean;
import com.yk2020.rbtuser.jpush.utils.ApkUpdateUtils;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;


public class ActivityNoticeDetail extends BaseActivity {
    /**
     * Null until the first successful response from initData; setPushBean reads it.
     */
    private PushBean pushBean;

    //消息单独Title详情内容
    private TextView noticeDetailTitle;
    private TextView noticeDetailDetail;

    //系统消息单独Title详情内容
    private TextView notifySystemTitle;
    private TextView notifySystemDetailDetail;
    private TextView notifySystemSendTime;
    private ImageView notifySystemUpdate;


    /**
     * These getters read the launching intent on every call, so a refetch triggered by onEvent
     * asks for the same message.
     */
    private String getType() {
        return getIntent().getStringExtra("msgType");
    }

    private String getId() {
        return getIntent().getStringExtra("id");
    }

    private String getVersion() {
        return getIntent().getStringExtra("version");
    }

    private String getLocation() {
        String mLocation = getIntent().getStringExtra("clickLocation");
        Logger.i("NoticeDetail", "mLocation:" + mLocation);
        return mLocation;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A switch on a null String throws NullPointerException, so the msgType extra must be
        // present; any other value sets no content view and initView binds nothing.
        switch (getType()) {
            //通知消息详情
            case "0":
                setContentView(R.layout.activity_notice_notice_detail);
                break;
            //系统消息详情
            case "1":
                setContentView(R.layout.activity_notice_system_detail);
                break;
            default:
                break;
        }
        // Views are bound before the request starts, so the fields exist when the asynchronous
        // callback reaches setPushBean.
        initView(getType());
        initData(getId(), getType());
    }


    private void initView(String type) {
        switch (type) {
            //通知消息详情
            case "0":
                noticeDetailTitle = (TextView) findViewById(R.id.notice_detail_title);
                noticeDetailDetail = (TextView) findViewById(R.id.notice_detail_detail);
                break;
            //系统消息详情
            case "1":
                notifySystemTitle = (TextView) findViewById(R.id.notify_system_title);
                notifySystemDetailDetail = (TextView) findViewById(R.id.notify_system_detail_detail);
                notifySystemSendTime = (TextView) findViewById(R.id.notify_system_send_time);
                notifySystemUpdate = (ImageView) findViewById(R.id.notify_system_update);
                // clickLocation "0" enables the download immediately, using the intent's url extra
                // instead of waiting for the message args.
                if (TextUtils.equals(getLocation(), "0")) {
                    notifySystemUpdate.setVisibility(View.VISIBLE);
                    notifySystemUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!canDownloadState()){
                                Toast.makeText(ActivityNoticeDetail.this, "下载服务不用,请您启用", Toast.LENGTH_SHORT).show();
                                showDownloadSetting();
                            }else{
                                String url = getIntent().getStringExtra("url");
                                if (!TextUtils.isEmpty(url) && Pattern.matches("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", url)) {
                                    ApkUpdateUtils.download(ActivityNoticeDetail.this, url, getResources().getString(R.string.app_name));
                                } else {
                                    Toast.makeText(ActivityNoticeDetail.this, "更新地址错误！", Toast.LENGTH_SHORT).show();
                                }
                                Logger.i("NoticeDetail", "URL:" + url);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * EventBus delivers JpushEvent here by the onEvent naming convention; the handler reloads the
     * same message so the open screen shows fresh data.
     */
    public void onEvent(JpushReceiver.JpushEvent event) {
        Logger.i("NoticeDetail","第三层数据刷新");
        initData(getId(), getType());

    }


    /**
     * The request sends id and msgType read from the intent; on success the parsed PushBean is
     * stored and the views are filled for the intent's type.
     */
    public void initData(final String mId, String mType) {
        Logger.i("NoticeDetail", "id" + mType);
        OkHttpUtils
                .post()
                .url("https://open.service.example" + Constants.PUSH_GETPUSHMESSAGE)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("id", getId())
                .addParams("msgType", getType())
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the views keep whatever they showed before.
                        Logger.i("NoticeDetail", "e:" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.i("NoticeDetail", "result:" + result);
                        pushBean = GsonUtils.getBean(result, PushBean.class);
                        setPushBean(getType());
                    }
                });
    }

    private void setPushBean(String type) {
        Logger.i("NoticeDetail", "type:" + type);
        switch (type) {
            //通知消息详情
            case "0":
                ((TextView) findViewById(R.id.main_title)).setText("通知消息详情");
                TextView mNoticeBack = (TextView) findViewById(R.id.main_back);
                mNoticeBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refresh signal is posted before finishing so that subscribers can
                        // reload before this screen goes away.
                        EventBus.getDefault().post(new DetailBackReshData());
                        finish();
                    }
                });
                noticeDetailTitle.setText(pushBean.getTitle());
                noticeDetailDetail.setText(pushBean.getContent());
                break;
            //系统消息详情
            case "1":
                ((TextView) findViewById(R.id.main_title)).setText("系统消息详情");
                TextView mSystemBack = (TextView) findViewById(R.id.main_back);
                mSystemBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new DetailBackReshData());
                        finish();
                    }
                });
                //格式：版本号#下载地址
                String Args = pushBean.getArgs();

                // Used only when args are present and clickLocation is empty; with clickLocation
                // "0" the else branch runs and the button keeps the listener set in initView.
                if (!TextUtils.isEmpty(Args) && TextUtils.isEmpty(getLocation())) {
                    List<String> urlAndVersionList = Arrays.asList(Args.trim().split("#"));
                    String Version = urlAndVersionList.get(0);
                    String url =  urlAndVersionList.size() > 1 ? urlAndVersionList.get(1) : null;
                    Logger.i("NoticeDetail", "Version:" + Version + ";url:" + url);
                    notifySystemTitle.setText(Version);
                    notifySystemUpdate.setVisibility(View.VISIBLE);
                    notifySystemUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!canDownloadState()){
                                Toast.makeText(ActivityNoticeDetail.this, "下载服务不用,请您启用", Toast.LENGTH_SHORT).show();
                                showDownloadSetting();
                            }else{
                                // Recomputed from the captured list, giving the same value as url
                                // above.
                                String url = urlAndVersionList.size() > 1 ? urlAndVersionList.get(1) : null;
                                if (!TextUtils.isEmpty(url) && Pattern.matches("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", url)) {
                                    ApkUpdateUtils.download(ActivityNoticeDetail.this, url, getResources().getString(R.string.app_name));
                                } else {
                                    Toast.makeText(ActivityNoticeDetail.this, "更新地址错误！", Toast.LENGTH_SHORT).show();
                                }
                                Logger.i("NoticeDetail", "URL:" + url);
                            }
                        }
                    });
                    notifySystemDetailDetail.setText("新功能：\r\n" + pushBean.getContent());
                    notifySystemSendTime.setText(pushBean.getSendDate());
                    Logger.i("NoticeDetail", "Version=" + Version);
                    Logger.i("NoticeDetail", "Version=args" + pushBean.getArgs());
                    Logger.i("NoticeDetail", "Detail=" + pushBean.getContent());
                    Logger.i("NoticeDetail", "Time=" + pushBean.getSendDate());
                } else {
                    // Without usable args, the title comes from the intent's "version" extra
                    // instead.
                    notifySystemTitle.setText(getVersion());
                    notifySystemDetailDetail.setText("新功能：\r\n" + pushBean.getContent());
                    notifySystemSendTime.setText(pushBean.getSendDate());
                }
                break;
            default:
                break;
        }

    }
    /**
     * 下载服务是否已启用
     */
    private boolean canDownloadState() {

        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package does
            // not exist; the catch then makes the method return false.
            int state = ActivityNoticeDetail.this.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Only the three disabled states block downloads; default and enabled both count as
            // usable.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = ActivityNoticeDetail.this.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means no activity handles the intent, and startActivity would throw
        // ActivityNotFoundException, so the caller checks first.
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开下载服务的设置页以便启用
     */
    private void showDownloadSetting(){
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        // When no settings screen resolves, nothing opens and the user sees only the earlier
        // toast.
        if (intentAvailable(intent)) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    //返回时发送的刷新信号
    public static class DetailBackReshData {
    }
}

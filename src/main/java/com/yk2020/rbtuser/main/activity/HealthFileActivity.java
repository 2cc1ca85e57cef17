/*
 * Shows the user's health records in a WebView and switches between two pages with a pair of radio
 * buttons. Both pages are fixed URLs with the app-wide RbtUserApp.MY_MOBILE appended as a query
 * value. The first load and each radio choice open a cancelable loading dialog, and
 * HealthWebViewClient closes it in onPageFinished. The same client replaces the WebView with an
 * error view when the main page fails to load and hides that error view again when a new page
 * starts.
 */
package com.yk2020.rbtuser.main.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;

public class HealthFileActivity extends BaseActivity implements View.OnClickListener {
    private Button mOneBodyMachine, mWatch;
    private String mobile;
    private WebView webview;
    private Dialog progressDialog;
    private View mErrorPage;

    @Override
    protected int getContentViewId() {
        // Unlike the password screens, this returns a real layout id, and onCreate never calls
        // setContentView itself.
        return R.layout.main_health_frag;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the activity is created; both page URLs use this value.
        mobile = RbtUserApp.MY_MOBILE;
        Logger.i("mobile健康档案中", mobile);
        initView();
        dialogShow();
        loadOneBodyMachineData();


    }

    private void initView() {
        Button mHealthBack = (Button) findViewById(R.id.bt_health_back);
        mHealthBack.setOnClickListener(this);
        mErrorPage=findViewById(R.id.error_page);
        // Declared as Button although the views are RadioButtons; only click handling is used, so
        // the wider type is enough.
        mOneBodyMachine = (RadioButton) findViewById(R.id.rb_one_body_machine);
        mOneBodyMachine.setOnClickListener(this);
        mWatch = (RadioButton) findViewById(R.id.rb_watch);
        mWatch.setOnClickListener(this);
        webview = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webview.getSettings();
        /*支持Js*/
        webSettings.setJavaScriptEnabled(true);
        //允许 WebView 使用 File 协议
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        // The custom client keeps link navigation inside this WebView and controls the loading
        // dialog and the error view.
        webview.setWebViewClient(new HealthWebViewClient());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_health_back:
                finish();
                break;
            case R.id.rb_one_body_machine:
                dialogShow();
                loadOneBodyMachineData();

                break;
            case R.id.rb_watch:
                dialogShow();
                loadWatchData();

                break;
            default:
                break;
        }

    }
    private void dialogShow() {
        // Dismisses any earlier dialog so that progressDialog tracks only one. Without this, quick
        // taps would leave older dialogs on screen with no reference to close them.
        if (progressDialog != null) {
            dialogCancel();
        }
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.loading_dialog);
        // Cancelable, so back can close the dialog before the page finishes loading.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("加载中...");
        progressDialog.show();
    }

    private void dialogCancel() {
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away; dialogShow in onCreate has already set
        // progressDialog by this point.
        dialogCancel();
        super.onDestroy();
    }

    private void loadOneBodyMachineData() {
        webview.loadUrl("https://wx.health-records.example/weixin/index.php?m=Member&c=User&a=dangan_yitiji&member_mobile=" + mobile);

    }

    private void loadWatchData() {
        // Uses the same mobile value, but passes it as member_id rather than member_mobile.
        webview.loadUrl("https://wx.health-records.example/weixin/index.php?m=Member&c=User&a=dangan_expert&member_id=" + mobile);


    }

    private class HealthWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures bring up the error view; a failed image or script leaves
            // the page showing.
            if (request.isForMainFrame()) {
                mErrorPage.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //在当前的 Web 里加载新的链接，返回 true
            view.loadUrl(url);
            // Loading the URL here and returning true keeps clicked links inside this WebView
            // instead of handing them to another app.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides the error view whenever a new page starts; the WebView itself becomes visible
            // again in onPageFinished.
            mErrorPage.setVisibility(View.GONE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载完毕则关闭加载框并设置为可见
            dialogCancel();
            // Shows the WebView again after onReceivedError has hidden it.
            view.setVisibility(View.VISIBLE);

        }

    }
}

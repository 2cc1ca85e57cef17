/*
 * Shows the service agreement web page in a WebView behind a loading dialog. onCreate finds the
 * views, shows the dialog, then starts the load. The inner WebViewClient keeps links inside the
 * WebView, hides the error view when a page starts, closes the dialog and shows the WebView when
 * it finishes, and swaps the WebView for the error view when a load fails.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;

public class ServiceAgreementActivity extends UserBaseActivity {
    private View mErrorPage;
    private WebView webview;
    /**
     * Created in dialogShow and dismissed in onPageFinished, so dialogShow must run before any
     * page can finish loading.
     */
    private Dialog progressDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_agreement;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "服务协议";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载视图
        initView();
        //页面加载时进度提示显示
        dialogShow();
        //为webview加载用Url
        loadAgreement();
    }

    @Override
    public void onClick(View v) {
    }

    //加载进度动画显示
    private void dialogShow(){
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.loading_dialog);
        // Cancelable, so the back key can close the spinner while the page is still loading.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("加载中...");
        progressDialog.show();
    }

    //加载进度动画取消
    private void dialogCancel(){
        progressDialog.dismiss();
    }


    private void initView()
    {
        mErrorPage = findViewById(R.id.error_page);
        webview = (WebView) findViewById(R.id.setting_web_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webview.setWebViewClient(new webViewClient());
    }

    private void loadAgreement()
    {
        webview.loadUrl("http://www.service-terms.example/term-mobile/");
    }

    private class webViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same WebView and returns true so the system does not hand
            // the link to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mErrorPage.setVisibility(View.GONE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialogCancel();
            view.setVisibility(View.VISIBLE);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload runs for failures of any resource on the page, not only the main
            // document; the WebView is hidden while the error view is shown.
            mErrorPage.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }
}

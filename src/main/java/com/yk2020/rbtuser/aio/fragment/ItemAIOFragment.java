/*
 * Loads into a WebView a web page chosen by the phone number passed in the arguments. Link clicks
 * stay inside that WebView, and the WebView is swapped for an error view when loading fails.
 * Subclasses change only the address, by overriding pageUrl.
 */
package com.yk2020.rbtuser.aio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;

/**
 * 一体机健康档案：按手机号显示网页, 与 HealthFileActivity 的同名页签一样
 */
public class ItemAIOFragment extends Fragment {
    private String vipPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_health_web, container, false);
        // The fragment must be created with arguments holding the "vipPhone" key.
        vipPhone = getArguments().getString("vipPhone");
        Logger.i("devtag", "vipPhone===" + vipPhone);
        final View errorPage = contextView.findViewById(R.id.health_error_page);
        WebView webView = (WebView) contextView.findViewById(R.id.health_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called only on API 23 and later, and also for failing
                // subresources, not just the main page.
                errorPage.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(pageUrl(vipPhone));
        return contextView;
    }

    protected String pageUrl(String phone) {
        return "https://wx.health-records.example/weixin/index.php?m=Member&c=User&a=dangan_yitiji&member_mobile=" + phone;
    }
}

/*
 * Shows the app's label and installed version name, and opens the service agreement screen when
 * its link is tapped.
 */
package com.yk2020.rbtuser.main.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;

/**
 * 关于我们：应用名称、版本号、服务协议入口
 */
public class AboutActivity extends UserBaseActivity {

    @Override
    protected String getTitleText() {
        return "关于我们";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Looks up the app's own package to read its versionName, for example "1.0", which is
            // shown after the label text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本号：" + version);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; the version text stays as laid out, and the agreement
            // link below is still wired.
            e.printStackTrace();
        }
        findViewById(R.id.tv_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The agreement text is the only view wired to this handler here, so every other id falls
        // through and nothing happens.
        if (v.getId() == R.id.tv_agreement) {
            startActivity(new Intent(this, ServiceAgreementActivity.class));
        }
    }
}

/*
 * Collects a new family member's details, opening one editing Activity per field and storing what
 * each returns in values, then posts them to add the member to the current family group. The
 * request code for each field is also its index into PAGES, RESULT_KEYS, VALUE_IDS, ROW_IDS and
 * values, so the tapped row, the page opened, the result key read back and the label updated all
 * line up through one number.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 添加未注册的家庭成员：填写资料（各项在 FamilyMember* 页面中选择/填写），注册后加入家庭组
 */
public class MobileAddFamilyMemberInfoActivity extends BaseActivity {
    //请求码：姓名、性别、证件类型、家庭关系、证件号码、手机号、密码
    private static final int NAME = 0, SEX = 1, CERTIFICATE = 2, RELATION = 3, ID = 4, NUM = 5, PASSWORD = 6;
    /**
     * All four arrays are ordered by the request-code constants; adding or reordering a field
     * means changing every array and the constants together.
     */
    private static final Class<?>[] PAGES = {FamilyMemberNameActivity.class, FamilyMemberSexActivity.class,
            FamilyMemberCertificatesActivity.class, FamilyMemberRelationShipActivity.class, FamilyMemberIdActivity.class,
            FamilyMemberNumActivity.class, FamilyMemberPassWordActivity.class};
    /**
     * Extra key read from the result Intent for each request code.
     */
    private static final String[] RESULT_KEYS = {"setName", "setSex", "setCertificate", "setRelation", "setId", "setNum", "setPassWord"};
    private static final int[] VALUE_IDS = {R.id.tv_member_name, R.id.tv_member_sex, R.id.tv_member_certificate,
            R.id.tv_member_relation, R.id.tv_member_id, R.id.tv_member_num, R.id.tv_member_password};
    private static final int[] ROW_IDS = {R.id.row_name, R.id.row_sex, R.id.row_certificate, R.id.row_relation,
            R.id.row_id, R.id.row_num, R.id.row_password};
    /**
     * A relation's index here is the role code sent to the server, from 0 for "爷爷" to 8 for "其它".
     */
    private static final List<String> RELATIONS = Arrays.asList("爷爷", "奶奶", "爸爸", "妈妈", "儿子", "女儿", "孙子", "孙女", "其它");

    /**
     * Indexed by the request-code constants; null means the field has not been filled.
     */
    private final String[] values = new String[7];
    private String strNum;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_family_member_info;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strNum = getIntent().getStringExtra("strNum");
        // A non-empty phone number from the launching Intent already satisfies the phone check in
        // addMember.
        values[NUM] = strNum;
        ((TextView) findViewById(R.id.tv_member_num)).setText(strNum);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_save) {
            addMember();
        } else {
            // The tapped row's index in ROW_IDS becomes the request code, so tapping row_relation
            // opens page 3.
            for (int i = 0; i < ROW_IDS.length; i++) {
                if (ROW_IDS[i] == v.getId()) {
                    openPage(i);
                }
            }
        }
    }

    private void openPage(int request) {
        Intent intent = new Intent(this, PAGES[request]);
        intent.putExtra("member_name", values[NAME]);
        intent.putExtra("changeSex", values[SEX]);
        intent.putExtra("changeRelation", values[RELATION]);
        intent.putExtra("changeCertificate", values[CERTIFICATE]);
        intent.putExtra("memberCertificateId", values[ID]);
        intent.putExtra("strNum", strNum);
        intent.putExtra("memberPhone", values[NUM]);
        intent.putExtra("password", values[PASSWORD]);
        startActivityForResult(intent, request);
    }

    //各页面的 resultCode 有重复（证件类型和家庭关系都是2，姓名是0），所以按请求码区分
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, and request codes outside the array range, are ignored, which
        // keeps the lookups below in bounds; resultCode is not checked.
        if (data == null || requestCode < 0 || requestCode >= RESULT_KEYS.length) {
            return;
        }
        String value = data.getStringExtra(RESULT_KEYS[requestCode]);
        if (value != null) {
            // The password is stored in full but shown as six asterisks.
            values[requestCode] = value;
            ((TextView) findViewById(VALUE_IDS[requestCode])).setText(requestCode == PASSWORD ? "******" : value);
        }
    }

    private String param(int index) {
        return values[index] == null ? "" : values[index];
    }

    private void addMember() {
        // Name, phone and password are required and checked in that order; the first empty one
        // shows a toast and stops the save.
        if (TextUtils.isEmpty(values[NAME])) {
            UIUtils.showToast("姓名不能为空！");
            return;
        }
        if (TextUtils.isEmpty(values[NUM])) {
            UIUtils.showToast("手机号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(values[PASSWORD])) {
            UIUtils.showToast("请设置登录密码！");
            return;
        }
        //与个人资料修改一致：性别 1男 2女，家庭关系 0..8，证件类型“其他证件”
        String sex = values[SEX] == null ? "" : ("女".equals(values[SEX]) ? "2" : "1");
        // The line above sends "2" only for "女" and "1" for any other filled sex; role is the
        // index in RELATIONS, so "妈妈" gives "3", an unset relation "" and text not in the list
        // "-1".
        String role = values[RELATION] == null ? "" : String.valueOf(RELATIONS.indexOf(values[RELATION]));
        // Only the exact text "其他" is rewritten to "其他证件"; any other type is sent as entered, and
        // an unset one as "".
        String certificate = "其他".equals(values[CERTIFICATE]) ? "其他证件" : param(CERTIFICATE);
        OkHttpUtils.post()
                .url("https://open.service.example/familiy/addMember")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("groupSn", RbtUserApp.GROUPSN)
                .addParams("mobile", values[NUM])
                .addParams("password", values[PASSWORD])
                .addParams("name", values[NAME])
                .addParams("sex", sex)
                .addParams("role", role)
                .addParams("certificate", certificate)
                .addParams("certificateNumber", param(ID))
                .build().execute(new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                // On success it posts CallHungUpEvent on the default EventBus and closes this
                // screen.
                UIUtils.showToast("已将" + values[NUM] + "手机号码用户添加为家庭成员");
                EventBus.getDefault().post(new CallHungUpEvent());
                finish();
            }
        });
    }
}

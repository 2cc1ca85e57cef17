/*
 * Takes a mobile number, checks its format locally, then asks the server whether the number
 * belongs to a registered user. Registered numbers are added to the family group directly by a
 * POST. Unregistered ones get a confirmation dialog that opens MobileAddFamilyMemberInfoActivity
 * with the number in the "strNum" extra. checkPhone stores the number in strNum, and both later
 * steps read that field, so they only work after checkPhone has run. A successful add posts a
 * CallHungUpEvent on EventBus and finishes the current activity.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAddFamilyMember extends BaseActivity {
    private EditText mPhoneNum;
    private TextView mNext, mCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mCancel = (TextView) findViewById(R.id.tv_cancel);
        mCancel.setOnClickListener(this);
        mNext = (TextView) findViewById(R.id.tv_next);
        mNext.setOnClickListener(this);
        mPhoneNum = (EditText) findViewById(R.id.et_tel);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.content_add_family_member;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_next:
                String strNum = mPhoneNum.getText().toString();
                // The number must be 11 characters: a 1, one character from the bracket class,
                // then nine digits. For example "13812345678" passes and "12812345678" fails at
                // the second digit.
                if (Pattern.matches("^1[3|4|5|7|8][0-9]\\d{8}$", strNum)) {
                    checkPhone();
                } else {
                    // An invalid format shows an inline error on the field and sends no request.
                    mPhoneNum.setError("输入的手机号码无效，请重新输入");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Set in checkPhone and read later by dialogNext and addRegisteredMember, so both use the
     * number as it was checked, even if the field is edited while the request runs.
     */
    private  String strNum;

    private void checkPhone() {
        strNum = mPhoneNum.getText().toString();
        OkHttpUtils.get().url("https://open.service.example/user/isSystemUser")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", strNum)
                .build().execute(new LoadingDialogCallback() {
            // Left empty; all handling of this response happens in onResponse below.
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onResponse(String response, int id) {
                Logger.i("TagA", "response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body must be JSON with code "200". A result of "1" means registered and
                    // triggers the direct add, "0" means unregistered and opens the dialog, and
                    // any other value shows a retry toast.
                    if (TextUtils.equals(jsonObject.getString("code"), "200")) {
                        String result = jsonObject.getString("result");
                        switch (result) {
                            case "1":
                                addRegisteredMember();
                                break;
                            case "0":
                                dialogNext();
                                break;
                            default:
                                UIUtils.showToast(MobileAddFamilyMember.this, "请退出重试...");
                                break;
                        }
                    } else {
                        UIUtils.showToast("服务器错误");
                    }

                } catch (JSONException e) {
                    // Thrown when the body is not valid JSON or lacks the code or result key.
                    e.printStackTrace();
                    UIUtils.showToast("获取结果异常");
                }
            }
        });

    }

    private void dialogNext() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message shows the field's current text, while the intent below carries strNum
        // captured in checkPhone.
        builder.setMessage(mPhoneNum.getText().toString() + "手机号码未注册，请点击“继续”完成添加。");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent mintent = new Intent();
                mintent.putExtra("strNum", strNum);
                mintent.setClass(MobileAddFamilyMember.this, MobileAddFamilyMemberInfoActivity.class);
                Logger.i("TagA=============1" ,strNum);
                startActivity(mintent);
                // Finishing removes this screen from the back stack, so going back from the info
                // screen skips it.
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /**
     * Only reached after the server reports the number as registered; the POST sends the number
     * checked earlier along with the fixed family group mark.
     */
    private void addRegisteredMember(){

        OkHttpUtils.post()
                .url("https://open.service.example" + Constants.FAMILIY_ADDREGMEMBER)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", strNum)
                .addParams("groupSn", Constants.FAMILY_GROUP_MARK)
                .build().execute( new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {

                    // The toast reads the field again rather than strNum, so it shows whatever the
                    // field holds when the response arrives.
                    UIUtils.showToast("已将" + mPhoneNum.getText().toString() + "手机号码用户添加为家庭成员");
                    EventBus.getDefault().post(new CallHungUpEvent());
                    // Finishes whatever activity ActivityManager reports as current, which is this
                    // screen only if nothing else came to the front during the request.
                    ActivityManager.getInstance().currentActivity().finish();

            }
        });
    }
}

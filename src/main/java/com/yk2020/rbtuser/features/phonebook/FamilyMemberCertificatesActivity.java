/*
 * Lets the user pick a certificate type from a fixed list. It preselects the label the caller
 * passed in and returns a label as the activity result. Tapping a row returns that row's label at
 * once. Cancel returns the label that came in, so the caller gets the same extra key either way.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMemberCertificatesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Map<String, String>> list;

    private ListView lstView;

    private ListViewAdapter mListViewAdapter;//自定义的适配器

    private String strCertificate;

    private String strSex;

    /**
     * Result code 2 marks this result. FamilyMemberRelationShipActivity also returns 2, so only
     * the extra key setCertificate tells them apart.
     */
    private int resultCode = 2;

    /**
     * The label received under changeCertificate, used to preselect a row and echoed back on
     * cancel.
     */
    private String mCertificate; //用于点击处显示被点击的条目

    /**
     * Row positions, the preselect indices in onCreate and the lookups in onItemClick all follow
     * this array's order, so reordering it means changing every one of them.
     */
    private String[] itemCertificates = new String[]{
            "身份证", "军官证", "护照", "其他"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_family_sex);

        //接收传递过来的数据
        Intent intent = getIntent();
        mCertificate = intent.getStringExtra("changeCertificate");

        // initView creates mListViewAdapter, so it must run before the preselect switch below uses
        // it.
        initView();
        if (!TextUtils.isEmpty(mCertificate)) {
            Logger.i("TagA", "mCertificate:" + mCertificate);
            // Each known label selects its row; the third label, for example, selects row 2. Any
            // unknown label hits default and leaves no row selected, as does a null or empty
            // extra.
            switch (mCertificate) {
                case "身份证":
                    mListViewAdapter.setSelectID(0);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case "军官证":
                    mListViewAdapter.setSelectID(1);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case "护照":
                    mListViewAdapter.setSelectID(2);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case "其他":
                    mListViewAdapter.setSelectID(3);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        TextView mCancel = (TextView) findViewById(R.id.tv_cancel);
        mCancel.setOnClickListener(this);

        list = new ArrayList<Map<String, String>>();
        // Builds one single-entry map per label under the key Name, in array order, as the list
        // passed to ListViewAdapter.
        for (int i = 0; i < itemCertificates.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Name", itemCertificates[i]);
            list.add(map);
        }
        lstView = (ListView) findViewById(R.id.lv_list);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("证件类型");

        mListViewAdapter = new ListViewAdapter(this, list);
        lstView.setAdapter(mListViewAdapter);
        lstView.setOnItemClickListener(this);
        // Check changes reported by the adapter reuse the same select-and-refresh step as a row
        // tap.
        mListViewAdapter.setOncheckChanged(new ListViewAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(int id) {
                mListViewAdapter.setSelectID(id);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel hands back the original label, which is null if the caller sent none.
            case R.id.tv_cancel:
                //未改变直接返回到界面
                Intent mIntent = new Intent();
                //charSequence,要写入的数据
                mIntent.putExtra("setCertificate", mCertificate);
                //回调，表示来自证件
                setResult(resultCode, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position equals the array index because the rows were built in array order.
        mListViewAdapter.setSelectID(position);
        mListViewAdapter.notifyDataSetChanged();
        UIUtils.showToast("您选择的证件是：" + itemCertificates[position]);
        strCertificate = itemCertificates[position];
        Intent mIntent = new Intent();
        //charSequence,要写入的数据
        mIntent.putExtra("setCertificate", strCertificate);
        //回调，表示来自证件
        setResult(resultCode, mIntent);
        // A tap ends the picker at once, so there is no separate confirm step.
        finish();
    }
}

/*
 * Lets the user pick one of the two fixed labels in itemName and returns it to the caller as the
 * "setSex" extra with result code 1. onCreate reads the current value from the "changeSex" extra,
 * builds the list through initView, then preselects the matching row in ListViewAdapter. Tapping a
 * row returns that label and finishes. Cancel returns the value that came in, unchanged.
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

public class FamilyMemberSexActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView lstView;
    private String strSex;
    /**
     * Array order fixes row positions: index 0 and 1 are used both to preselect a row in onCreate
     * and to read the choice in onItemClick.
     */
    private String[] itemName = {"男", "女"};
    private String sex;
    private List<Map<String,String>> list;
    /**
     * The same value 1 is sent on both cancel and selection; only the setSex extra differs.
     */
    private int resultCode=1;

    private ListViewAdapter mListViewAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_family_sex);

        Intent intent = getIntent();
        sex=intent.getStringExtra("changeSex" );
        // initView must run before the switch because it creates mListViewAdapter; calling
        // setSelectID first would throw a NullPointerException.
        initView();
        if(!TextUtils.isEmpty(sex)){
                Logger.i("TagA","sex:"+sex);
                // A value matching neither label leaves the adapter's selectID at -1, so no row
                // shows the check icon.
                switch (sex){
                    case "男":
                        mListViewAdapter.setSelectID(0);
                        mListViewAdapter.notifyDataSetChanged();
                        break;
                    case "女":
                        mListViewAdapter.setSelectID(1);
                        mListViewAdapter.notifyDataSetChanged();
                        break;
                }
        }
    }

    private void  initView(){
        TextView mCancel = (TextView) findViewById(R.id.tv_cancel) ;

        // Passing this compiles only because BaseActivity is a View.OnClickListener; taps on the
        // cancel view land in onClick below.
        mCancel.setOnClickListener(this);
        list = new ArrayList<Map<String, String>>();
        // Each row is a map with the key "Name", which ListViewAdapter.getView reads to label the
        // row.
        for(int i = 0; i < itemName.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Name", itemName[i]);
           list.add(map);
        }
         lstView = (ListView)findViewById(R.id.lv_list);
        mListViewAdapter = new ListViewAdapter(this, list);
        lstView.setAdapter(mListViewAdapter);
        lstView.setOnItemClickListener(this);
        // Taps on a row's icon come back here and only move the check mark; unlike onItemClick,
        // they neither set a result nor finish.
        mListViewAdapter.setOncheckChanged(new ListViewAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(int position) {
                mListViewAdapter.setSelectID(position);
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
        switch (v.getId()){
            case R.id.tv_cancel:
                Intent mIntent=new Intent();
                // Hands back the value received as changeSex, which may be null, so cancelling
                // leaves the caller's selection as it was.
                mIntent.putExtra("setSex",sex);
                setResult(resultCode,mIntent);
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps straight into itemName, e.g. position 1 returns itemName[1];
        // marking the row first shows the check briefly before finish.
        mListViewAdapter.setSelectID(position);
        mListViewAdapter.notifyDataSetChanged();
        UIUtils.showToast("您选择性别是：" + itemName[position]);
        strSex=itemName[position];
        Intent mIntent=new Intent();
        mIntent.putExtra("setSex",strSex);
        setResult(resultCode,mIntent);
        finish();


    }
}

/*
 * Shows the family group: a grid of members with an add entry, the robot name, and the admin's
 * name. onCreate sets the layout directly, since getContentViewId() returns 0. It builds the grid
 * around a list seeded with one "添加" placeholder and then fires two requests. The first fetches
 * the member list, which is appended after the placeholder. The second fetches the signed-in
 * user's record, whose fields are copied into static RbtUserApp values. Tapping a member opens
 * UserDetailsActivity, the placeholder opens the add-member screen, and header buttons open admin
 * transfer or close.
 */
package com.yk2020.rbtuser.main.activity.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.adapter.SimpleBaseAdapter;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.features.phonebook.MobileAddFamilyMember;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserDetailsActivity;
import com.yk2020.rbtuser.main.model.ContactResult;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManagerMengActivity extends BaseActivity {

    private GridView mGvContact;
    /**
     * Once initView() runs, index 0 holds the add placeholder and server members follow it. The
     * adapter reads this field directly.
     */
    private List<ContactResult> mListContacts = new ArrayList<>();
    private TextView mName;
    private TextView mAdmin;
    private Button mBack;
    private ListAdapter mAdapter;
    private TextView mSn;
    private View mSetAdmin;

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_mm);
        initView();
        iniData();
    }

    private void initView() {
        mSetAdmin = findViewById(R.id.set_admin);
        mSetAdmin.setOnClickListener(this);
        mBack = (Button) findViewById(R.id.bt_manger_back);
        mBack.setOnClickListener(this);
        mGvContact = (GridView) findViewById(R.id.gv_manger_all);
        mName = (TextView) this.findViewById(R.id.mm_name);
        mAdmin = (TextView) this.findViewById(R.id.mm_admin);
        mSn = (TextView) this.findViewById(R.id.mm_sn);
        // Replaces the empty initial list with the placeholder list before the adapter is built
        // around it.
        mListContacts = fetchContactData();
        mAdapter = getListAdapter();
        mGvContact.setAdapter(mAdapter);
    }

    private void iniData() {
        getListData();
        getRobotData();
    }

    private ListAdapter getListAdapter() {
        return new SimpleBaseAdapter<ContactResult>(this, mListContacts) {
            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                // Recycled cells are safe to reuse because every branch below resets the image,
                // both texts and the click listener for the current position.
                if (null == convertView) {
                    convertView = layoutInflater.inflate(R.layout.item_add_manger, null);
                }
                // The placeholder is recognised only by its username "添加". Its cell opens the
                // add-member screen and closes this one, so returning to the group requires
                // reopening it.
                if (("添加").equals(mListContacts.get(i).getUsername())) {
                    ImageView header = (ImageView) convertView.findViewById(R.id.iv_head_icon);
                    ImageLoader.getInstance().displayImage(mListContacts.get(i).getPic(), header,
                            RbtUserApp.getInstance().getOptions(R.mipmap.add_icon));
                    ((TextView) convertView.findViewById(R.id.tv_title_role)).setText(mListContacts.get(i).getRole());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityManager.getInstance().currentActivity(), MobileAddFamilyMember.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_title_role)).setText(mListContacts.get(i).getMobile());
                    ImageView header = (ImageView) convertView.findViewById(R.id.iv_head_icon);
                    ImageLoader.getInstance().displayImage(mListContacts.get(i).getPic(), header,
                            RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
                    final String mobile = mListContacts.get(i).getMobile();
                    Logger.d("管理萌萌", mobile);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDetailsActivity.start(mobile);
                        }
                    });
                }

                ((TextView) convertView.findViewById(R.id.tv_title_name))
                        .setText(mListContacts.get(i).getUsername());
                // The admin label is filled in as a side effect of binding. It updates only when
                // the admin's cell is rendered; the placeholder's default isAdmin never matches 1.
                if (mListContacts.get(i).getIsAdmin() == 1) {
                    mAdmin.setText(mListContacts.get(i).getUsername());
                }

                return convertView;
            }

        };
    }

    private void getRobotData() {
        // Fetches the signed-in user's own record to show the robot name and to fill the shared
        // session values.
        new UserRequest().getUserByMobile(RbtUserApp.MY_MOBILE, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                long id = userInfoBean.getId();

                // The numeric id becomes the string form stored as USER_ID; for example, id 42
                // gives "42".
                String ruserId = "" + id;
                Logger.i("TagA", "ruserId:" + ruserId);
                mName.setText(userInfoBean.getRobotName());
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                // A null isUgent leaves RbtUserApp.IS_UGENT at its previous value; otherwise the
                // string is parsed to an int.
                if (userInfoBean.getIsUgent() != null) {
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }
                // These static fields are overwritten on every load of this screen and can be read
                // by any other screen.
                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
            }
        });

    }

    private void getListData() {
        // GET request with the shared access token and the signed-in mobile as query parameters.
        OkHttpUtils.get()
                .url("https://api.family-robot.example/familiy/getFamilyMember")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile", RbtUserApp.MY_MOBILE)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ContactResult>>() {
                        }.getType();
                        // The response is a JSON array of members, parsed into a
                        // List<ContactResult> through the TypeToken.
                        List<ContactResult> result = gson.fromJson(response, type);
                        // Appended after the placeholder. For example, three members give four
                        // cells, with the add entry first.
                        mListContacts.addAll(result);

                        Logger.i("TagA", "data:" + mListContacts.size());
                        Logger.i("TagA", "mobile" + RbtUserApp.MY_MOBILE);
                        // A fresh adapter is attached so the grid redraws with the larger list.
                        mAdapter = getListAdapter();
                        mGvContact.setAdapter(mAdapter);
                    }
                });
    }

    /**
     * Builds the seed list holding only the add placeholder, which has no mobile, picture or admin
     * flag set here.
     */
    private List<ContactResult> fetchContactData() {
        List<ContactResult> contacts = new ArrayList<ContactResult>();
        ContactResult addEntry = new ContactResult();
        addEntry.setUsername("添加");
        contacts.add(addEntry);

        return contacts;
    }

    /**
     * set_admin opens the admin-transfer screen, and the back button closes this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_admin:
                startActivity(new Intent(this, SetAdminActivity.class));
                break;
            case R.id.bt_manger_back:
                finish();
                break;

        }
    }
}

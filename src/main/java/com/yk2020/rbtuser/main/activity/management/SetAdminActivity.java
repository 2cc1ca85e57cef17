/*
 * Lets the admin hand the family admin role to another member. iniData() fetches the members for
 * the signed-in mobile and gives them to a RecyclerView adapter. The fetch loop and row binding
 * both record the current admin's ruserId in adminId. Tapping a non-admin row asks for
 * confirmation and then sends setAdmin(adminId, chosen id). On success it posts a CallHungUpEvent,
 * closes ManagerMengActivity and finishes itself.
 */
package com.yk2020.rbtuser.main.activity.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.adapter.recycleradapter.CommonRecyclerAdapter;
import com.yk2020.common.model.viewholder.RecyclerViewViewHolder;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.ContactResult;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.EasyParamsUtils;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SetAdminActivity extends UserBaseActivity {
    /**
     * ruserId of the member whose isAdmin is 1. It stays null until the list loads, and stays null
     * if no member carries that flag.
     */
    String adminId;
    private RecyclerView mFamilyView;
    private CommonRecyclerAdapter<ContactResult> mAdapter;

    @Override
    protected String getTitleText() {
        return "管理权转让";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_admin;
    }

    @Override
    protected void iniView() {
        super.iniView();
        mFamilyView = (RecyclerView) findViewById(R.id.family_group_list);
        mFamilyView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows picture, name, role text from EasyParamsUtils and mobile. The tap on
        // item_left depends on whether the row is the current admin.
        mAdapter = new CommonRecyclerAdapter<ContactResult>(this, R.layout.set_admin_list_item) {
            @Override
            protected void convert(RecyclerViewViewHolder viewHolder, final ContactResult item) {
                viewHolder.setImageUrl(R.id.main_cont_head, item.getPic());
                viewHolder.setText(R.id.main_cont_name, item.getUsername());
                viewHolder.setText(R.id.main_cont_relation, EasyParamsUtils.getRoleString(item.getRole()));
                viewHolder.setText(R.id.main_cont_tel, item.getMobile());

                // The current admin's row shows the badge, and a tap only shows a toast saying
                // they already are admin.
                if (item.getIsAdmin() == 1) {
                    adminId = item.getRuserId();
                    viewHolder.setVisible(R.id.admin_status, true);
                    viewHolder.setOnClickListener(R.id.item_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showToast("你已经是管理员了");
                        }
                    });
                } else {
                    viewHolder.setVisible(R.id.admin_status, false);
                    viewHolder.setOnClickListener(R.id.item_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation names the chosen member. Cancel does nothing, and
                            // only the positive button sends the request.
                            new AlertDialog.Builder(SetAdminActivity.this)
                                    .setMessage("确定要将管理员转移给 " + item.getUsername() + " 吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends the current admin id first and the chosen
                                            // member's id second.
                                            new FamilyRequest().setAdmin(adminId, item.getRuserId(), new LoadingDialogCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    UIUtils.showToast("管理员转移成功");
                                                    // The event makes UserDetailsActivity reload.
                                                    // Closing both this screen and ManagerMengActivity
                                                    // returns the user to the screen below the group
                                                    // view.
                                                    EventBus.getDefault().post(new CallHungUpEvent());
                                                    ActivityManager.getInstance().finishActivity(ManagerMengActivity.class);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(CommonRsltBean rsltBean) {
                                                    UIUtils.showToast("管理员转移失败");
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                }

            }
        };
        mFamilyView.setAdapter(mAdapter);
    }

    @Override
    protected void iniData() {
        super.iniData();
        getListData();
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Loads members for RbtUserApp.MY_MOBILE and replaces the adapter's data with the result.
     */
    private void getListData() {
        new FamilyRequest().getFamilyMember(RbtUserApp.MY_MOBILE,
                new LoadingDialogCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The array-typed helper turns the JSON array into a List<ContactResult>.
                        List<ContactResult> results = GsonUtils.getList(result, ContactResult[].class);
                        // Records adminId before binding, so it is known even if the admin's row
                        // has not been drawn yet.
                        for (ContactResult item : results) {
                            if (item.getIsAdmin() == 1) adminId = item.getRuserId();
                        }
                        mAdapter.setListDatas(results);
                        mAdapter.notifyDataSetChanged();
                    }

                });
    }


}

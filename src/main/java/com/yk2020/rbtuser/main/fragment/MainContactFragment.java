/*
 * Shows the signed-in user's contacts as two swipeable lists, family members and family doctors,
 * switched by a radio group and reloaded by pull-down. Each list is fetched by an HTTP GET
 * carrying the stored token and mobile number, parsed into a model list and bound to a freshly
 * built adapter, whose callbacks come back into this fragment to call, delete or open details.
 * App-wide fields in RbtUserApp decide what happens: AUTHORITY 3 skips loading, and AUTHORITY 0
 * with a client id shows the add button. Deleting a member goes through a confirm dialog, a delete
 * request and then a family refetch. A hang-up event re-reads the user profile, updates those
 * fields and reruns iniData.
 */
package com.yk2020.rbtuser.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.features.phonebook.DoctorDetailsActivity;
import com.yk2020.rbtuser.features.phonebook.MobileAddFamilyMember;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.adapter.SwipeAdapter;
import com.yk2020.rbtuser.main.adapter.SwipeDoctorAdapter;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.event.CallHungUpEvent;
import com.yk2020.rbtuser.main.model.ContactResult;
import com.yk2020.rbtuser.main.model.DeleteMemberBean;
import com.yk2020.rbtuser.main.model.Doctor;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.UserRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.SwipeListView;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 主页面--联系人模块
 */
public class MainContactFragment extends BaseMainFragment implements  AbsListView.OnScrollListener{
    /**
     * Root of the inflated layout; initView looks up every child from it, so it must be set before
     * initView runs.
     */
    private View view;
    private RadioGroup mContactChoose;
    private ImageButton mAdd;
    private TextView mEmpty;

    //家庭成员相关
    private SwipeListView mFamilyListView;
    private SwipeAdapter mFamilyAdapter;
    /**
     * Replaced on each successful fetch; callPhone and the delete callback index into it by
     * adapter position, so positions always refer to the most recently loaded list.
     */
    private List<ContactResult> familyData= new ArrayList<>();
    //医生相关
    private SwipeListView mDoctorListView;
    private SwipeDoctorAdapter doctorAdapter;
    /**
     * Replaced on each successful doctor fetch, with an empty list when RBT_CLIENT_ID is null.
     */
    private List<Doctor> doctorData = new ArrayList<>();
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //权限
    private int callPosition;
    //删除成员用到的字段
    private String ruserId;

    /**
     * initView runs before iniData because iniData sets the visibility of mAdd, which initView
     * looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.main_contact_frag, null);
        initView();
        iniData();
        return view;
    }

    // 初始化数据结果
    private void iniData() {
        // The add button needs both authority 0 and a non-null client id; any other combination
        // hides it.
        if (RbtUserApp.AUTHORITY==0&&RbtUserApp.RBT_CLIENT_ID!=null){
            mAdd.setVisibility(View.VISIBLE);
        }else {
            mAdd.setVisibility(View.GONE);
        }
            // With authority 3 neither list is requested, so the lists keep whatever adapter they
            // already had.
            if (RbtUserApp.AUTHORITY != 3) {
                getFamilyData();
                getDoctorData();
            }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mAdd = (ImageButton) view.findViewById(R.id.button_add);
        // Clicks on the add button go to onClick below.
        mAdd.setOnClickListener(this);

        mContactChoose = (RadioGroup) view.findViewById(R.id.main_contact_list_choose);
        mEmpty = (TextView) view.findViewById(R.id.power_null);

        //家庭成员
        mFamilyListView = (SwipeListView) view.findViewById(R.id.contact_family_list_view);
        // Both lists share one empty view, so the same TextView appears for whichever list is
        // shown and has no rows.
        mFamilyListView.setEmptyView(mEmpty);
        //家庭医生
        mDoctorListView = (SwipeListView) view.findViewById(R.id.contact_doctor_list_view);
        mDoctorListView.setEmptyView(mEmpty);
        // Both lists report scrolling to this fragment so onScrollStateChanged can turn
        // pull-to-refresh on or off.
        mFamilyListView.setOnScrollListener(this);
        mDoctorListView.setOnScrollListener(this);
        mContactChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each tab switch refetches the chosen list instead of reusing loaded data; with
                // authority 3 the list visibility is left unchanged.
                switch (checkedId) {
                    case R.id.tab_family:
                        //选择家庭成员
                        Logger.i("TagA","家庭成员点击");
                        if (RbtUserApp.AUTHORITY!=3) {
                            getFamilyData();
                            mDoctorListView.setVisibility(View.GONE);
                            mFamilyListView.setVisibility(View.VISIBLE);
                        }
                        // This branch can only show the button; for other users it stays as
                        // iniData or the doctor tab left it.
                        if (RbtUserApp.AUTHORITY==0&&RbtUserApp.RBT_CLIENT_ID!=null) {
                            mAdd.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.tab_doctor:
                        //选择家庭医生
                        Logger.i("TagA", "家庭医生点击");
                        if (RbtUserApp.AUTHORITY != 3) {
                            getDoctorData();
                            mFamilyListView.setVisibility(View.GONE);
                            mDoctorListView.setVisibility(View.VISIBLE);
                            mAdd.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Swipe-down reloads whichever list is currently visible.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contact_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d(getActivity().getClass().getName(),"刷新");
                // The spinner is stopped at once, before any request is sent, so it does not track
                // the request.
                swipeRefreshLayout.setRefreshing(false);
                if(mFamilyListView.getVisibility()==View.VISIBLE) {
                    if (RbtUserApp.AUTHORITY!=3) {
                        getFamilyData();
                        mDoctorListView.setVisibility(View.GONE);
                        mFamilyListView.setVisibility(View.VISIBLE);
                    }
                    // Unlike the tab listener, this branch checks only authority 0 and not the
                    // client id.
                    if (RbtUserApp.AUTHORITY==0) {
                        mAdd.setVisibility(View.VISIBLE);
                    }
                }else if(mDoctorListView.getVisibility()==View.VISIBLE){
                    if (RbtUserApp.AUTHORITY!=3) {
                        getDoctorData();
                        mFamilyListView.setVisibility(View.GONE);
                        mDoctorListView.setVisibility(View.VISIBLE);
                        mAdd.setVisibility(View.GONE);
                    }
                }
            }
        });
        //默认选中家庭成员
        mContactChoose.check(R.id.tab_family);
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; it opens the screen for adding a family member.
        switch (view.getId()) {
            //添加号码
            case R.id.button_add:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MobileAddFamilyMember.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取家庭医生列表
     */
    private void getDoctorData() {
        // Requests the family doctors for the stored mobile number and token.
        OkHttpUtils.get()
                .url("https://open.app-server.example/familiy/getFamilyMedical")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile",RbtUserApp.MY_MOBILE)
                .build()
                .execute(new LoadingDialogCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // Without a client id the response is ignored and the list shows empty.
                        if (RbtUserApp.RBT_CLIENT_ID == null){
                            doctorData = new ArrayList<>();
                        }else {
                            doctorData = GsonUtils.getList(result, Doctor[].class);
                        }
                        // A new adapter is built on every success; the list's right view width
                        // sets how far rows can swipe.
                        doctorAdapter = new SwipeDoctorAdapter(getActivity(), doctorData, mDoctorListView.getRightViewWidth());
                        //点击医生进入详情
                        doctorAdapter.setOnLeftItemClickListener(new SwipeDoctorAdapter.setOnLeftItemClickListener() {
                            @Override
                            public void onLeftItemClick(View v, int position) {
                                Logger.d(getClass().getName(),"点击了"+position);
                                Intent intent = new Intent();
                                // The "ID" extra carries the row position as a string, e.g. the
                                // third row sends "2", not a field of the Doctor.
                                intent.putExtra("ID",""+position);
                                intent.setClass(getActivity(), DoctorDetailsActivity.class);
                                startActivity(intent);
                            }
                        });
                        mDoctorListView.setAdapter(doctorAdapter);
                        mDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            // Plain item clicks only log; details open through the adapter's
                            // left-item callback.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Logger.d(getClass().getName(),"点击了"+position);
                            }
                        });
                    }
                });
    }


    /**
     * 获取家庭成员列表
     */
    private void getFamilyData() {
        OkHttpUtils.get()
                .url("https://open.app-server.example/familiy/getFamilyMember")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("mobile",RbtUserApp.MY_MOBILE)
                .build()
                .execute(new LoadingDialogCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // The family list is rebuilt only when parsing gives a non-null, non-empty
                        // list; the first member's group sn becomes the shared family group mark.
                        familyData = GsonUtils.getList(result,ContactResult[].class);
                        if (familyData!=null&&familyData.size()!=0) {
                            Constants.FAMILY_GROUP_MARK = familyData.get(0).getGroupSn();
                            Logger.i("TagA", "data:" + familyData.size());
                            Logger.i("TagA", "mobile" + RbtUserApp.MY_MOBILE);
                            mFamilyAdapter = new SwipeAdapter(getActivity(), familyData, mFamilyListView.getRightViewWidth());
                            mFamilyAdapter.setOnDeleteClick(new SwipeAdapter.OnDeleteClick() {
                                // Stores the tapped member's ruserId in the field and asks for
                                // confirmation; deleteMember reads that field later.
                                @Override
                                public void onDeleteClick(int position) {
                                    //删除家庭成员
                                    ruserId = familyData.get(position).getRuserId();
                                    dialogDeleteMember();
                                }
                            });
                            mFamilyListView.setAdapter(mFamilyAdapter);
                            // Notifies the adapter right after it is set, so the list draws the
                            // newly parsed rows.
                            mFamilyAdapter.notifyDataSetChanged();
                            mFamilyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Item taps only show a toast with the position; calls and
                                    // deletes come through the adapter callbacks.
                                    UIUtils.showToast("item onclick " + position);
                                }
                            });
                            //监听重新是否获取获取手机状态是否权限
                            mFamilyAdapter.setonCheckPhoneStat(new SwipeAdapter.OnCheckPhoneStat() {
                                // Returns true when READ_PHONE_STATE was missing and a request
                                // with code 2 was issued, false when already granted;
                                // onRequestPermissionsResult has no branch for code 2.
                                @Override
                                public boolean onCheckPhoneStat() {
                                    boolean permission = false;
                                    // 检查读取手机状态权限是否开启
                                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // 权限未开启
                                        requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 2);
                                        permission = true;
                                    }
                                    return permission;
                                }
                            });
                            //监听重新打电话权限
                            mFamilyAdapter.setOnTelephoneClick(new SwipeAdapter.OnTelephoneClick() {
                                @Override
                                public void onTelephoneClick(int position) {
                                    // The position is kept so that, if CALL_PHONE has to be
                                    // requested first, onRequestPermissionsResult can still place
                                    // the call for this row.
                                    callPosition = position;
                                    // 检查拨打电话权限是否开启
                                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // 权限未开启
                                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1);

                                    } else {
                                        //执行打电话的操作
                                        callPhone(position);
                                    }
                                }
                            });
                        } else {
                            // A null or empty result clears the adapter, so the shared empty view
                            // is shown.
                            mFamilyListView.setAdapter(null);
                        }
                    }
                });
    }

    /**
     * 拨打指定家庭成员的电话
     * @param position
     */
    private void callPhone(int position) {
        // ACTION_CALL dials without a confirm screen and needs CALL_PHONE, which the telephone
        // callback checks before getting here.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + familyData.get(position).getMobile()));
        startActivity(intent);
    }

    //权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 leads to a call; an empty grantResults array, as when the request is
        // interrupted, places no call.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获得拨打电话权限后拨打电话
            callPhone(callPosition);
        }
    }

    /**
     * 删除成员的对话框
     */
    private void dialogDeleteMember() {
        // Confirms before deleting because the server also removes the member's related records.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("删除该成员，同时删除与该成员相关的信息显示和记录");
        //确认删除
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "继续" confirms and sends the delete for the ruserId stored by the delete
                // callback.
                deleteMember();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 请求删除成员
     */
    private void deleteMember() {
        Logger.i("TagA","ruserId"+ruserId);
        // Sends the delete as a GET with the token and the stored ruserId.
        OkHttpUtils.get()
                .url("https://open.app-server.example" + Constants.FAMILIY_DELETEMEMBER)
                .addParams("access_token",RbtUserApp.ALL_TOKEN)
                .addParams("ruserId",ruserId)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.i("TagA","onError:"+e.getMessage());
                        super.onError(call, e, id);
                        getFamilyData();
                    }

                    // Left empty; the reply is parsed in the onResponse override below.
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i("TagA","response"+response);
                        DeleteMemberBean deleteMemberBean = new Gson().fromJson(response,DeleteMemberBean.class);
                        // Counts as deleted only when the success flag is set and the code equals
                        // 200; otherwise the server's message is shown and the list is not
                        // reloaded.
                        if (deleteMemberBean.isSuccess()&& deleteMemberBean.getCode()==HttpURLConnection.HTTP_OK){
                        UIUtils.showToast("删除成功");
                            getFamilyData();
                        }else {
                            UIUtils.showToast(deleteMemberBean.getMessage());
                        }

                    }

                });
    }

    /**
     * Returns layout id 0 and no button ids; this fragment inflates and wires its own views in
     * onCreateView.
     */
    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int[] getBtnIds() {
        return new int[0];
    }

    @Override
    protected void onFinishInit() {

    }

    @Override
    protected boolean registerEventBus() {
        // Opts into event bus registration, which onEvent below depends on for hang-up events.
        return true;
    }

    /**
     * After a call hangs up, reloads the user profile, copies authority, urgent flag, user id and
     * group mark into RbtUserApp, then reruns iniData so the add button and lists follow the new
     * authority.
     */
    public void onEvent(CallHungUpEvent e) {
        new UserRequest().getUserByMobile(RbtUserApp.MY_MOBILE, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.i("TagA", "onResponse:USER_GETUSERBYMOBIME" + response);
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                // This local ruserId is separate from the field used for deletion; the id becomes
                // a string, e.g. 42 gives "42".
                String ruserId = userInfoBean.getId() + "";
                Logger.i("TagA", "ruserId:" + ruserId);
                RbtUserApp.AUTHORITY = userInfoBean.getAuthority();
                if(userInfoBean.getIsUgent()!=null) {
                    // Skipped when the value is null; a non-numeric string would throw
                    // NumberFormatException here.
                    RbtUserApp.IS_UGENT = Integer.parseInt(userInfoBean.getIsUgent());
                }
                RbtUserApp.USER_ID = ruserId;
                RbtUserApp.GROUPSN = userInfoBean.getFamilyGroupMark();
                iniData();
            }
        });

        // Logged as soon as the request is sent, before any response arrives.
        Logger.i("MainContactFragment", "onEvent");
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // 表示当列表中从顶部可以滑动下来
        SwipeListView listView;
        // Works on whichever list is visible; if neither is, it returns and leaves the refresh
        // layout's enabled state unchanged.
        if (mFamilyListView.getVisibility()==View.VISIBLE){
            listView=mFamilyListView;
        }else {
            if (mDoctorListView.getVisibility()==View.VISIBLE){
                listView=mDoctorListView;
            }else {
                return;
            }
        }
        boolean enable = false;
        // Refresh is enabled only when row 0 is first and its top sits at 0; scrolled 5 pixels,
        // the top is -5 and refresh turns off. An empty list also turns it off.
        if(listView != null && listView.getChildCount() > 0){
            // check if the first item of the list is visible
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Left empty; refresh gating happens only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}

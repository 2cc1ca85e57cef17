/*
 * Shows the reservations fetched for a mobile number with request type "3" in a pull-to-refresh
 * list, and lets the user open, cancel or delete an entry. onCreateView registers with EventBus,
 * reads the mobile number, wires the list and starts the first load. Later loads go through
 * loadAllReservationData, triggered by a pull-down, by a successful cancel or delete, or by a
 * MyReservationBackFesh event. A load that returns rows rebuilds the adapter and reattaches its
 * click handlers, while a load with no rows keeps the old adapter. onDestroy unregisters from
 * EventBus.
 */
package com.yk2020.rbtuser.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yk2020.common.activity.ActivityManager;
import com.yk2020.common.app.VersionRbtApplication;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.AppointmentDetailActivity;
import com.yk2020.rbtuser.main.adapter.MyReservaitonAdapter;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.MyReservation;
import com.yk2020.rbtuser.main.model.MyReservationResult;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RefreshListview;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import okhttp3.Call;

public class ItemWaitDoctorFragment extends Fragment {


    private View rootView;
    private RefreshListview mListView;
    /**
     * These paging values are never changed in this class, so every request asks for page 1 with
     * up to 99 rows and minid 0.
     */
    private int pageSize = 99;
    private int pageNumber = 1;
    private long minid = 0;
    /**
     * Holds the rows from the latest load. The item-click handler reads this field, which is the
     * same object passed to initAdapter for the current adapter.
     */
    private List<MyReservation> listMyReservation;
    /**
     * Sent as the mobile filter on every load, and set before the first request.
     */
    private String mMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        rootView = inflater.inflate(R.layout.fragment_mobile_all_metting, null);
        // EventBus throws if the same subscriber registers twice. Because unregistering happens
        // only in onDestroy, this check guards a repeated onCreateView on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.d("eventbus create..", "ItemWaitDoctorFragment");
        // Reads the mobile number from the intent of the activity that ActivityManager reports as
        // current. In this fragment it is read before the list is wired.
        mMobile = ActivityManager.getInstance().currentActivity().getIntent().getStringExtra("mobile");
        // Must run before the load, because the callbacks use mListView.
        initView();
        loadAllReservationData();
        return rootView;
    }

    /**
     * 数据初始化
     */
    private void loadAllReservationData() {

        Logger.i("TagA", "url:https://api.clinic.example/order/getOrdersByMobile");
        Logger.i("TagA", "pageSize:" + String.valueOf(pageSize));
        Logger.i("TagA", "pageNumber:" + String.valueOf(pageNumber));
        Logger.i("TagA", "minid:" + String.valueOf(minid));
        Logger.i("TagA", "mobile:" + mMobile);

        // Matches the load in the type "2" list, except that type "3" is sent.
        OkHttpUtils.get()
                .url("https://api.clinic.example/order/getOrdersByMobile")
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(pageNumber))
                .addParams("minid", String.valueOf(minid))
                .addParams("mobile", mMobile)
                .addParams("type", "3")
                .build()
                .execute(new LoadingDialogCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // Parses the body into MyReservationResult and keeps only its rows.
                        listMyReservation = new Gson().fromJson(result, MyReservationResult.class).getRows();
                        // When the result has no rows array, the method returns early. The field
                        // is then null while the old adapter, if any, stays bound.
                        if (listMyReservation == null) {
                            return;
                        } else {

                            // Builds a new adapter for the fresh rows. Refresh completion is left
                            // to onAfter.
                            initAdapter(listMyReservation, "3");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // This is the only place refreshFinished is called, so the indicator is
                        // cleared after success, after failure, and after the early return above.
                        mListView.refreshFinished();
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        // Only shows a toast and leaves the list unchanged.
                        UIUtils.showToast("没有预约信息...");

                    }
                });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mListView = (RefreshListview) rootView.findViewById(R.id.mobile_refreshlv);
        mListView.setCanUp(false);
        // A pull-down reloads the whole list from page 1. onLoadMore is empty, consistent with the
        // fixed paging values.
        mListView.setOnRefreshListener(new RefreshListview.OnRefreshListener() {
            @Override
            public void onRefreshing() {

                loadAllReservationData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    /**
     * adapter初始化
     */
    private void initAdapter(final List<MyReservation> listMyReservations, final String type) {
        // A new adapter is created on each load that returns rows. Callbacks report an index into
        // this list.
        final MyReservaitonAdapter myReservaitonAdapter = new MyReservaitonAdapter(listMyReservations, getActivity());
        mListView.setAdapter(myReservaitonAdapter);
        //监听点击事件
        myReservaitonAdapter.setOnMyItemClick(new MyReservaitonAdapter.OnMyItemClick() {
            @Override
            public void OnClick(int position) {
                // Passes only the MyReservation to the detail activity, with no separate
                // order-number extra.
                MyReservation myReservation = listMyReservation.get(position);
                Intent intent = new Intent(getContext(), AppointmentDetailActivity.class);
                intent.putExtra(AppointmentDetailActivity.EXTRA_RESERVATION, myReservation);
                startActivity(intent);
            }
        });


        // Shows a confirm dialog, and only the positive button sends the cancel request. That
        // request carries the clicked row's order number and RbtUserApp.MY_MOBILE, not mMobile.
        myReservaitonAdapter.setOnMyCancalItemClick(new MyReservaitonAdapter.OnMyCancalItemClick() {
            @Override
            public void OnClick(final int position) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("温馨提醒");
                Logger.i("TagA", "getOrderSn:" + listMyReservations.get(position).getOrderSn());
                dialog.setMessage("确认要取消吗?");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured as final, so the row is read from
                        // listMyReservations when the user confirms.
                        OkHttpUtils.post()
                                .url("https://api.clinic.example/order/cancel")
                                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                                .addParams("orderSn", "" + listMyReservations.get(position).getOrderSn())
                                .addParams("mobile", RbtUserApp.MY_MOBILE)
                                .build()
                                .execute(new LoadingDialogCallback() {


                                    @Override
                                    public void onSuccess(String result) {
                                        // Uses a long Toast on the application context, then
                                        // reloads so the cancelled order is reflected.
                                        Toast.makeText(VersionRbtApplication.getApplication(), "取消成功", Toast.LENGTH_LONG).show();
                                        loadAllReservationData();
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // On a transport error it only logs and runs the base
                                        // error handling. No reload happens, so the list keeps
                                        // showing the order.
                                        Logger.i("TagA", "onError:" + e.getMessage());
                                        super.onError(call, e, id);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Logs the raw response before handing it to the base
                                        // class's response handling.
                                        Logger.i("TagA", "onResponse:" + response);
                                        super.onResponse(response, id);
                                    }
                                });
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without sending any request.
                        dialog.dismiss();
                    }
                });
                dialog.create().show();

            }
        });

        //点击删除
        myReservaitonAdapter.setOnMyDeleteItemClick(new MyReservaitonAdapter.OnMyDeleteItemClick() {


            // Follows the same confirm flow as cancel, but posts to deleteOrder with only the
            // token and the order number.
            @Override
            public void OnClick(final int position) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("温馨提醒");
                dialog.setMessage("确认要删除吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkHttpUtils.post()
                                .url("https://api.clinic.example/order/deleteOrder")
                                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                                .addParams("orderSn", "" + listMyReservations.get(position).getOrderSn())
                                .build()
                                .execute(new LoadingDialogCallback() {


                                    @Override
                                    public void onSuccess(String result) {
                                        Toast.makeText(VersionRbtApplication.getApplication(), "数据已删除", Toast.LENGTH_LONG).show();
                                        // Reloads so that the deleted order disappears from the
                                        // list.
                                        loadAllReservationData();
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // On error it logs and shows a long toast. It skips the
                                        // base error handling and does not reload.
                                        Logger.i("TagA", "onError:" + e.getMessage());
                                        Toast.makeText(VersionRbtApplication.getApplication(), "服务器数据有误", Toast.LENGTH_LONG).show();


                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Logs the raw response before handing it to the base
                                        // class's response handling.
                                        Logger.i("TagA", "onResponse:" + response);
                                        super.onResponse(response, id);
                                    }
                                });
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }


        });


    }


    /**
     * 接收预约界面的改变,
     */
    public void onEvent(AppointmentDetailActivity.MyReservationBackFesh myReservationBackFesh) {
        // EventBus 2 calls public onEvent methods by matching the parameter type. Any posted
        // MyReservationBackFesh triggers a reload here, and in any other registered subscriber
        // with the same method.
        loadAllReservationData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts until onDestroy, outliving the view. This matches the isRegistered
        // check in onCreateView.
        EventBus.getDefault().unregister(this);
        Logger.d("eventbus onDestroy..", "ItemWaitDoctorFragment");
    }
}

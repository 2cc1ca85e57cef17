/*
 * Shows one page of a phone number's reservations in a pull-to-refresh list and lets the user
 * open, cancel or delete each one. onCreateView reads the phone number, registers for EventBus
 * events, wires the list and fetches orders. Each successful fetch parses the JSON rows into
 * listMyReservation and builds a fresh adapter. The adapter's open, cancel and delete callbacks
 * index into that list. A successful cancel or delete, a failed cancel, a pull-down refresh and an
 * incoming refresh event all call loadAllReservationData again. The EventBus registration made on
 * view creation is released in onDestroy.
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

import com.google.gson.Gson;
import com.yk2020.common.activity.ActivityManager;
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

public class ItemWaitTreatFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows from the latest successful fetch; replaced as a whole on each load, not appended, so
     * adapter positions always match the newest response.
     */
    private List<MyReservation> listMyReservation;
    private RefreshListview mListView;
    private View rootView;

    /**
     * The shown code never changes the paging values, so every request asks for the first page of
     * up to 99 orders, starting from id 0.
     */
    private int pageSize = 99;
    private int pageNumber = 1;
    private long minid = 0;
    private String mMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_all_metting, null);
        // Taken from whichever activity ActivityManager reports as current, not from this
        // fragment's arguments; it is null if that intent has no "mobile" extra.
        mMobile = ActivityManager.getInstance().currentActivity().getIntent().getStringExtra("mobile");
        // onCreateView can run again when the view is recreated while the fragment object
        // survives, and registering the same subscriber twice makes EventBus throw, so
        // registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.d("eventbus create..", "ItemWaitTreatFragment");
        initView();
        loadAllReservationData();

        return rootView;
    }

    /**
     * Fetches the order list with type "1" and rebuilds the adapter on success; called from
     * creation, pull-to-refresh, the refresh event and after cancel or delete.
     */
    private void loadAllReservationData() {

        // Only whether the token is present is logged, never its value.
        Logger.i("TagA", "url:https://open.service.example/order/getOrdersByMobile");
        Logger.i("TagA", "access_token set:" + (RbtUserApp.ALL_TOKEN != null));
        Logger.i("TagA", "pageSize:" + String.valueOf(pageSize));
        Logger.i("TagA", "pageNumber:" + String.valueOf(pageNumber));
        Logger.i("TagA", "minid:" + String.valueOf(minid));
        Logger.i("TagA", "mobile:" + mMobile);

        OkHttpUtils.get().url("https://open.service.example/order/getOrdersByMobile").
                addParams("access_token", RbtUserApp.ALL_TOKEN).
                addParams("pageSize", String.valueOf(pageSize)).
                addParams("pageNumber", String.valueOf(pageNumber)).
                addParams("minid", String.valueOf(minid)).
                addParams("mobile", mMobile).
                addParams("type", "1").
                build().
                execute(new LoadingDialogCallback() {

                    // onAfter runs whether the request succeeded or not, so the refresh spinner
                    // stops even after a failure.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mListView.refreshFinished();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The response body is parsed into MyReservationResult and only its rows
                        // are kept.
                        listMyReservation = new Gson().fromJson(result, MyReservationResult.class).getRows();
                        initAdapter(listMyReservation, "1");
                        mListView.refreshFinished();
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        // A failure leaves the previous list and adapter untouched and only shows
                        // a toast.
                        UIUtils.showToast("没有预约信息...");
                    }
                });

    }

    private void initView() {

        mListView = (RefreshListview) rootView.findViewById(R.id.mobile_refreshlv);
        // Pull-up loading is disabled, which matches the empty onLoadMore below, because all rows
        // arrive in one page.
        mListView.setCanUp(false);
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

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds a new adapter for the given rows and attaches the open, cancel and delete callbacks,
     * each keyed by list position.
     */
    private void initAdapter(final List<MyReservation> listMyReservations, String type) {
        MyReservaitonAdapter myReservaitonAdapter = new MyReservaitonAdapter(listMyReservations, getActivity());
        mListView.setAdapter(myReservaitonAdapter);

        myReservaitonAdapter.setOnMyItemClick(new MyReservaitonAdapter.OnMyItemClick() {
            @Override
            public void OnClick(int position) {

                // Reads the field rather than the parameter; both hold the same list because
                // onSuccess assigns the field before calling this method.
                MyReservation myReservation = listMyReservation.get(position);
                Intent intent = new Intent(getContext(), AppointmentDetailActivity.class);
                // The detail screen receives the order number both as a plain string extra and
                // inside the reservation object.
                intent.putExtra("orderSn", listMyReservation.get(position).getOrderSn());
                Logger.i("ReservationLog", "orderSn" + listMyReservation.get(position).getOrderSn());
                intent.putExtra(AppointmentDetailActivity.EXTRA_RESERVATION, myReservation);
                startActivity(intent);
            }
        });

        myReservaitonAdapter.setOnMyCancalItemClick(new MyReservaitonAdapter.OnMyCancalItemClick() {
            @Override
            public void OnClick(final int position) {
                // Cancelling needs a confirmation dialog; nothing is sent until the positive
                // button is pressed.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("温馨提醒");
                Logger.i("TagA", "getOrderSn:" + listMyReservations.get(position).getOrderSn());
                dialog.setMessage("确认要取消吗?");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Logger.i("ReservationLog", "access_token set:" + (RbtUserApp.ALL_TOKEN != null));
                        Logger.i("ReservationLog", "orderSn:" + listMyReservations.get(position).getOrderSn());
                        // The cancel request sends the app-wide RbtUserApp.MY_MOBILE, not the
                        // mMobile read from the intent for the list query.
                        Logger.i("ReservationLog", "mobile:" + RbtUserApp.MY_MOBILE);

                        OkHttpUtils.post().url("https://open.service.example/order/cancel").
                                addParams("access_token", RbtUserApp.ALL_TOKEN).
                                addParams("orderSn", listMyReservations.get(position).getOrderSn() + "").
                                addParams("mobile", RbtUserApp.MY_MOBILE).
                                build().
                                execute(new LoadingDialogCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Logger.i("TagA", "onError:" + e.getMessage());
                                        super.onError(call, e, id);
                                        // A failed cancel still reloads the list, so the rows show
                                        // the server's current state after an error.
                                        loadAllReservationData();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Logger.i("TagA", "onResponse:" + response);
                                        // Logs the raw body, then hands it to
                                        // LoadingDialogCallback so its own response handling still
                                        // runs.
                                        super.onResponse(response, id);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        UIUtils.showToast("取消成功");
                                        // Reloading rebuilds the adapter from fresh rows, so the
                                        // cancelled order's new status comes from the server
                                        // rather than from local edits.
                                        loadAllReservationData();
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

        myReservaitonAdapter.setOnMyDeleteItemClick(new MyReservaitonAdapter.OnMyDeleteItemClick() {
            @Override
            public void OnClick(final int position) {

                // Delete uses the same confirm-then-post flow as cancel, but without a mobile
                // parameter.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("温馨提醒");
                dialog.setMessage("确认要删除吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkHttpUtils.post().url("https://open.service.example/order/deleteOrder").
                                addParams("access_token", RbtUserApp.ALL_TOKEN).
                                addParams("orderSn", listMyReservations.get(position).getOrderSn() + "").
                                build().
                                execute(new LoadingDialogCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Logger.i("TagA", "onError:" + e.getMessage());
                                        // Unlike cancel, a failed delete does not call the
                                        // superclass handler and does not reload; only a toast is
                                        // shown.
                                        UIUtils.showToast("服务器数据有误");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Logger.i("TagA", "onResponse:" + response);
                                        super.onResponse(response, id);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        UIUtils.showToast("数据已删除");
                                        // A successful delete refetches the list instead of
                                        // removing the row locally, so positions stay in line with
                                        // the new data.
                                        loadAllReservationData();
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
     * 接收刷新预约列表的EventBus事件
     */
    public void onEvent(AppointmentDetailActivity.MyReservationBackFesh myReservationBackFesh) {
        // EventBus 2 calls methods named onEvent by their parameter type; posting a
        // MyReservationBackFesh from anywhere reloads this list.
        loadAllReservationData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it the bus would keep this fragment
        // reachable and keep delivering events after destruction.
        EventBus.getDefault().unregister(this);
        Logger.d("eventbus onDestroy..", "ItemWaitTreatFragment");
    }
}

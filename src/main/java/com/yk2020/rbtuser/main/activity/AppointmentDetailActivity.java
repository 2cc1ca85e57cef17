/*
 * Shows one reservation's details and lets the user cancel or delete it. The reservation either
 * arrives whole as a serialized intent extra or is fetched from the server by an "id" extra. Both
 * paths end in initData, which fills the text views and uses orderStat, and for code 1 also
 * visiteStat, to decide which buttons and result section are visible. Cancel and delete each ask
 * for confirmation in a dialog before posting to the server. A successful delete broadcasts
 * MyReservationBackFesh on EventBus and closes the page.
 */
package com.yk2020.rbtuser.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yk2020.common.activity.BaseActivity;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.MyReservation;
import com.yk2020.rbtuser.main.model.PreAppointmentDetail;
import com.yk2020.rbtuser.main.net.callback.CustomCallback;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;


/**
 * 最新预约详情
 */
public class AppointmentDetailActivity extends BaseActivity {
    private Button mBack;
    private TextView appointmentNameTv;
    private TextView appointmentWantTimeTv;
    private TextView appointmentServiceTv;
    private TextView appointmentDiseaseDetailTv;
    private TextView appointmentNumTv;
    private TextView appointmentDateTv;
    private TextView appointmentStatTv;
    private RelativeLayout mResultDetail;
    private TextView appointmentResultNameTv;
    private TextView appointmentResultTimeTv;
    private TextView appointmentResultServiceTv;
    private TextView appointmentResultDoctorTv;
    private TextView appointmentResultDetailTv;
    private TextView appointmentResultNumTv;
    private TextView appointmentResultOperationTimeTv;
    private TextView appointmentResultStatTv;
    private View mResultDivider;
    private Button mCancel;
    private Button mDelete;

    /**
     * Intent key under which callers pass a serialized MyReservation; initData reads it.
     */
    public static final String EXTRA_RESERVATION = "myReservation";//跳转时传值的键值


    private String record_id;


    private ListView mPreMakeMetting;
    private ArrayList<PreAppointmentDetail> mListPreAptmentDetails;
    /**
     * Reservation being shown; it is set from the intent extra in initData or from the fetched
     * JSON in getMyReservationById. It stays null until one of these succeeds.
     */
    private MyReservation myReservation;
    private MyReservation myReservationId;
    private String id;
    /**
     * Order number from the "orderSn" intent extra. When it is present, delete sends it instead of
     * the reservation's own order number; it is null when the extra is absent.
     */
    private String orderSn;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_appointmentdetail;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Read after initView even though initView may already have started a fetch, because
        // orderSn is only used once a delete is confirmed.
        orderSn = getIntent().getStringExtra("orderSn");
    }

    /**
     * Carries no data; its type alone marks the event posted after a successful delete.
     */
    public class MyReservationBackFesh{}


    /**
     * Binds the views and registers this activity as the click handler for back, cancel and
     * delete, then chooses how to load the reservation.
     */
    private void initView() {
        mBack = (Button) findViewById(R.id.bt_list_back);
        mBack.setOnClickListener(this);

        mCancel = (Button) findViewById(R.id.appoint_cancel);
        mCancel.setOnClickListener(this);

        appointmentNameTv = (TextView) findViewById(R.id.appointment_name_tv);
        appointmentWantTimeTv = (TextView) findViewById(R.id.appointment_want_time_tv);
        appointmentServiceTv = (TextView) findViewById(R.id.appointment_service_tv);
        appointmentDiseaseDetailTv = (TextView) findViewById(R.id.appointment_disease_detail_tv);
        appointmentNumTv = (TextView) findViewById(R.id.appointment_num_tv);
        appointmentDateTv = (TextView) findViewById(R.id.appointment_date_tv);
        appointmentStatTv = (TextView) findViewById(R.id.appointment_stat_tv);

        mResultDetail = (RelativeLayout) findViewById(R.id.rl_appoint_result);
        mResultDivider = findViewById(R.id.v_3);
        appointmentResultNameTv = (TextView) findViewById(R.id.appointment_result_name_tv);
        appointmentResultTimeTv = (TextView) findViewById(R.id.appointment_result_time_tv);
        appointmentResultServiceTv = (TextView) findViewById(R.id.appointment_result_service_tv);
        appointmentResultDoctorTv = (TextView) findViewById(R.id.appointment_result_doctor_tv);
        appointmentResultDetailTv = (TextView) findViewById(R.id.appointment_result_detail_tv);
        appointmentResultNumTv = (TextView) findViewById(R.id.appointment_result_num_tv);
        appointmentResultOperationTimeTv = (TextView) findViewById(R.id.appointment_result_operation_time_tv);
        appointmentResultStatTv = (TextView) findViewById(R.id.appointment_result_stat_tv);

        mDelete = (Button) findViewById(R.id.bt_delete);
        mDelete.setOnClickListener(this);

        // An "id" extra wins. The reservation is fetched asynchronously and initData runs only
        // when the response arrives; otherwise initData shows the serialized extra at once.
        if (getIntent().getStringExtra("id")!=null){
            id = getIntent().getStringExtra("id");
            getMyReservationById(id);
        } else {
            initData();
        }
    }


    /**
     * Copies the reservation's fields into the top section, then sets status text, button
     * visibility and the result section from orderStat. It is called once per load path.
     */
    private void initData() {
        // With no extra present, the value already stored by the fetch path is kept.
        if (getIntent().getSerializableExtra(EXTRA_RESERVATION) != null) {
            myReservation = (MyReservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);
        }
        Logger.i("TagA", "myReservation:" + myReservation.getName());
        appointmentNameTv.setText(myReservation.getName());
        // Keeps only the first ten characters of the visit date. A null or empty value is passed
        // as null, which leaves the view with no text.
        appointmentWantTimeTv.setText(
                TextUtils.isEmpty(myReservation.getVisiteDate()) ?
                        null : myReservation.getVisiteDate().substring(0, 10));
        appointmentServiceTv.setText(myReservation.getServiceName());
        appointmentDiseaseDetailTv.setText(myReservation.getDescContent());
        appointmentNumTv.setText(myReservation.getOrderSn());
        appointmentDateTv.setText(myReservation.getApplyDate());
        // Handles orderStat codes 0 to 4. Any other value leaves the status text empty and the
        // buttons as the layout defines them.
        switch (myReservation.getOrderStat()) {
            case 0:
                appointmentStatTv.setText("待处理");
                // GONE removes the result section from the layout, while the INVISIBLE divider
                // still keeps its space.
                mResultDetail.setVisibility(View.GONE);
                mResultDivider.setVisibility(View.INVISIBLE);
                mDelete.setVisibility(View.VISIBLE);


                break;
            // Fills the result section with the reservation's details and then refines the buttons
            // and result status by visiteStat.
            case 1:
                appointmentStatTv.setText("预约成功");


                appointmentResultNameTv.setText(myReservation.getName());

                mCancel.setVisibility(View.INVISIBLE);
                mResultDetail.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.VISIBLE);

                appointmentResultTimeTv.setText(
                        TextUtils.isEmpty(myReservation.getVisiteDate()) ?
                                null : myReservation.getVisiteDate().substring(0, 10));
                appointmentResultServiceTv.setText(myReservation.getServiceName());
                appointmentResultDoctorTv.setText(myReservation.getDoctorName());
                appointmentResultDetailTv.setText(myReservation.getRebackContent());
                appointmentResultNumTv.setText(myReservation.getOrderSn());
                appointmentResultOperationTimeTv.setText(myReservation.getOperateDate());

                // For visiteStat 2 the result section is hidden again. For codes 2 and 3 the
                // delete button gets a red background and is enabled, and code 0 leaves cancel as
                // the layout set it.
                switch (myReservation.getVisiteStat()) {
                    case 0:
                        appointmentResultStatTv.setText("未预约成功");
                        break;
                    case 1:
                        appointmentResultStatTv.setText("待就诊");
                        mCancel.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        appointmentResultStatTv.setText("已取消");
                        mCancel.setVisibility(View.INVISIBLE);
                        mResultDetail.setVisibility(View.GONE);
                        mResultDivider.setVisibility(View.INVISIBLE);
                        mDelete.setBackgroundColor(Color.parseColor("#f76a6a"));
                        mDelete.setEnabled(true);
                        break;
                    case 3:
                        appointmentResultStatTv.setText("已完成");
                        mCancel.setVisibility(View.INVISIBLE);
                        mDelete.setBackgroundColor(Color.parseColor("#f76a6a"));
                        mDelete.setEnabled(true);
                        break;
                }

                break;
            // Only the cancel button is hidden; delete and the result section keep whatever the
            // layout gives them.
            case 2:
                appointmentStatTv.setText("预约失败");
                mCancel.setVisibility(View.INVISIBLE);
                break;
            // The result fields are filled even though the section is hidden. The time comes from
            // getRealDate instead of the visit date, and delete is hidden while the order is in
            // this state.
            case 3:
                appointmentStatTv.setText("处理中");

                appointmentResultNameTv.setText(myReservation.getName());

                mResultDetail.setVisibility(View.GONE);
                mCancel.setVisibility(View.INVISIBLE);
                mResultDivider.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.INVISIBLE);

                appointmentResultTimeTv.setText(
                        TextUtils.isEmpty(myReservation.getRealDate()) ?
                                null : myReservation.getRealDate().substring(0, 10));
                appointmentResultServiceTv.setText(myReservation.getServiceName());
                appointmentResultDoctorTv.setText(myReservation.getDoctorName());
                appointmentResultDetailTv.setText(myReservation.getRebackContent());
                appointmentResultNumTv.setText(myReservation.getOrderSn());
                appointmentResultOperationTimeTv.setText(myReservation.getOperateDate());
                break;
            // Same button handling as visiteStat 2 under order code 1.
            case 4:
                appointmentStatTv.setText("已取消");
                mCancel.setVisibility(View.INVISIBLE);
                mResultDetail.setVisibility(View.GONE);
                mResultDivider.setVisibility(View.INVISIBLE);
                mDelete.setBackgroundColor(Color.parseColor("#f76a6a"));
                mDelete.setEnabled(true);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_list_back:
                finish();
                break;
            case R.id.appoint_cancel:
                showDialog();
                break;
            case R.id.bt_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Asks for confirmation, then posts the cancel request with the global token, the
     * reservation's order number and the stored mobile number. The negative button only dismisses
     * the dialog.
     */
    private void showDialog() {
        if (myReservation == null) {//按id加载的预约还未到或未加载成功
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提醒");
        Logger.i("TagA","getOrderSn:"+ myReservation.getOrderSn());
        dialog.setMessage("确认要取消吗?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onError and onResponse only log and then defer to LoadingDialogCallback, which
                // decides when onSuccess runs.
                OkHttpUtils.post()
                        .url("https://open.service.example/order/cancel")
                        .addParams("access_token", RbtUserApp.ALL_TOKEN)
                        .addParams("orderSn", "" + myReservation.getOrderSn())
                        .addParams("mobile", RbtUserApp.MY_MOBILE)
                        .build()
                        .execute(new LoadingDialogCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Logger.i("TagA", "onError:" + e.getMessage());
                                super.onError(call, e, id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Logger.i("TagA", "onResponse:" + response);
                                super.onResponse(response, id);
                            }

                            @Override
                            public void onSuccess(String result) {
                                // Updates the page in place instead of reloading. Cancel is
                                // hidden, and delete is shown, enabled and turned red.
                                UIUtils.showToast("取消成功");
                                mCancel.setVisibility(View.INVISIBLE);
                                mDelete.setBackgroundColor(Color.parseColor("#f76a6a"));
                                mDelete.setVisibility(View.VISIBLE);
                                mDelete.setEnabled(true);
                                // Replaces this activity as the delete listener with one that
                                // opens the same delete dialog.
                                mDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showDeleteDialog();
                                    }
                                });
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

    /**
     * Asks for confirmation, then posts the delete request. Unlike cancel it sends TELNUM as the
     * mobile number and has no null check on the reservation before building the request.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提醒");
        dialog.setMessage("确认要删除吗？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i("tag========","mobile"+ RbtUserApp.TELNUM);
                Logger.i("tag========","orderSn"+ orderSn);
                OkHttpUtils.post()
                        .url("https://open.service.example/order/deleteOrder")
                        .addParams("access_token", RbtUserApp.ALL_TOKEN)
                        .addParams("mobile", RbtUserApp.TELNUM)
                        .addParams("orderSn", orderSn != null ? orderSn : myReservation.getOrderSn())
                        .build()
                        .execute(new CustomCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Logger.i("TagA", "onError:" + e.getMessage());
                                // Network or parsing errors only show a toast; the page stays
                                // open.
                                UIUtils.showToast("服务器数据有误");
                            }

                            @Override
                            public void onSuccess(String result) {
                                Logger.i("tag========","onSuccess:" + result);
                                // The event is posted before finish so that listeners still
                                // running can refresh their lists.
                                EventBus.getDefault().post(new MyReservationBackFesh());
                                finish();
                            }

                            @Override
                            public void onFailure(CommonRsltBean rsltBean) {
                                Toast.makeText(AppointmentDetailActivity.this,"数据错误未成功删除",Toast.LENGTH_LONG).show();
                                finish();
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


    /**
     * Posts the id with msgType "4" and the global token to the push-message endpoint. On success
     * the result string is parsed by Gson directly into a MyReservation, stored in myReservation,
     * and then rendered by initData. Until that callback runs, myReservation stays null, and
     * showDialog returns early.
     */
    private void getMyReservationById(String id) {
        Logger.i("devlog","orderSn"+ id);
        OkHttpUtils.post()
                .url("https://open.service.example"+Constants.PUSH_GETPUSHMESSAGE)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("id",id)
                .addParams("msgType","4")
                .build()
                .execute(new CustomCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.i("devlog","result"+"===="+result);
                        Gson gson = new Gson();
                        myReservation = gson.fromJson(result, MyReservation.class);
                        Logger.i("TagA", "myReservation:::" + String.valueOf(myReservation));
                        initData();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }
}

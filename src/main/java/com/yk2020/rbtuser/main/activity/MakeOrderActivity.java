/*
 * Guides the user through booking a VIP service in three steps: pick a service, pick a visitor
 * (patient), pick an expected date, then confirm and submit. initData chooses whose mobile the
 * lists belong to: with AUTHORITY 0 it first looks up the linked VIP and uses that mobile,
 * otherwise it uses the user's own. getData then loads the service list and the visitor list into
 * two adapters. Each list click stores a selection in fields and unlocks the next tab through
 * showView, and choosing a date enables the "book now" button. onMkAppointClick checks the stored
 * selections, shows a confirmation dialog, and on confirm posts the order and closes the screen
 * once it succeeds.
 */
package com.yk2020.rbtuser.main.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.logger.Logger;
import com.yk2020.common.util.CommonUtil;
import com.yk2020.common.util.NetworkUtil;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.model.VIPBean;
import com.yk2020.rbtuser.main.model.VIPService;
import com.yk2020.rbtuser.main.model.Visitor;
import com.yk2020.rbtuser.main.net.FamilyRequest;
import com.yk2020.rbtuser.main.net.OrderRequest;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.weiget.calendar.CustomDate;
import com.yk2020.rbtuser.main.weiget.calendar.DateDialogFragment;
import com.yk2020.rbtuser.utils.EasyParamsUtils;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

/**
 * Tab clicks, the date button and the "book now" button are all handled by onClick, keyed on view
 * id.
 */
public class MakeOrderActivity extends UserBaseActivity implements View.OnClickListener {

    private static String TAG = MakeOrderActivity.class.getSimpleName();
    private ListView mRvUser;
    private ListView mRvVip;
    private TextView mTvUser;
    private TextView mTvDate;
    private LinearLayout mLlDate;
    private VIPAdapter vipAdapter;
    private PatientAdapter patientAdapter;
    private TextView mTvArrow;
    private TextView mTvExpectedTime;
    private EditText mEditTextDesc;
    private TextView mMainRight;
    /**
     * Holds the id of the chosen VIP service; despite the name it is sent as the serviceId
     * parameter.
     */
    private String mHospitalId;
    /**
     * Holds the chosen visitor's ruserId as text, sent as the userId parameter.
     */
    private String mUserId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_make_order;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "预约服务";
    }

    @Override
    protected void iniView() {
        super.iniView();
        mMainRight = (TextView) findViewById(R.id.main_right);
        mMainRight.setText("立即预约");
        // Stays disabled until a date is picked in showDialog, so the order cannot be submitted
        // before the date step.
        mMainRight.setEnabled(false);
        mMainRight.setOnClickListener(this);

        mTvUser = (TextView) findViewById(R.id.make_order_tab_user);
        mTvDate = (TextView) findViewById(R.id.make_order_tab_date);
        mTvArrow = (TextView) findViewById(R.id.arrow_next);

        mRvVip = (ListView) findViewById(R.id.make_order_view_vip);
        mRvUser = (ListView) findViewById(R.id.make_order_view_user);
        mLlDate = (LinearLayout) findViewById(R.id.make_order_view_date);
        mTvExpectedTime = (TextView) findViewById(R.id.tv_expectedtime);
        mEditTextDesc = (EditText) findViewById(R.id.edit_desc);

        vipAdapter = new VIPAdapter();
        patientAdapter = new PatientAdapter();

        mRvVip.setAdapter(vipAdapter);
        mRvUser.setAdapter(patientAdapter);

        mRvVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Picking a service unlocks the visitor tab and switches the view to the visitor
                // list.
                mTvUser.setEnabled(true);
                mTvArrow.setEnabled(true);
                showView(mTvUser.getId());
                // viewVip remembers the row highlighted last; it is reset to white first so that
                // only one row is green.
                if (viewVip != null){
                    viewVip.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.color.main_green);
                viewVip = view;
                mHospitalId = listVIPService.get(position).getId();
                // The name is only used to check that a choice was made and to show it in the
                // confirmation dialog; the id is what gets submitted.
                mHosSelection = listVIPService.get(position).getName();
            }
        });

        mRvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Picking a visitor unlocks the date tab and shows the date panel.
                mTvDate.setEnabled(true);
                showView(mTvDate.getId());
                if (viewUser != null){
                    viewUser.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.color.main_green);
                viewUser = view;
                // Appending "" turns the id into a String, so an id of 42 becomes "42".
                mUserId = listVisitor.get(position).getRuserId() + "";
                mPatientSelection = listVisitor.get(position).getUsername();
            }
        });
        // Loading starts here, after both adapters are attached, so the replies have adapters to
        // refresh.
        initData();
    }

    private void initData() {
        // With AUTHORITY 0 the lists belong to the linked VIP, so that VIP's mobile must be
        // fetched before getData can run; any other value uses the user's own mobile at once.
        if (RbtUserApp.AUTHORITY == 0) {
            FamilyRequest familyRequest = new FamilyRequest();
            familyRequest.getVIP(RbtUserApp.USER_ID, new LoadingDialogCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.d(TAG, response);
                    Gson gson = new Gson();
                    VIPBean vipBean = gson.fromJson(response, VIPBean.class);
                    getData(vipBean.getMobile());
                }

                @Override
                public void onFailure(CommonRsltBean rsltBean) {
                    // This exact server message means no VIP is linked and gets its own toast;
                    // every other failure falls back to the default handling.
                    if ("该用户不存在".equals(rsltBean.getMessage())) {
                        UIUtils.showToast("您尚未关联VIP用户,或者VIP用户不存在");
                    } else {
                        super.onFailure(rsltBean);
                    }
                }
            });
        } else {
            getData(RbtUserApp.MY_MOBILE);
        }
    }

    private void getData(String mobile) {
        // The two requests run independently and may finish in either order; each success replaces
        // its own list and refreshes only its own adapter.
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.getVIPService(mobile, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                listVIPService = GsonUtils.getList(result, VIPService[].class);
                vipAdapter.notifyDataSetChanged();
            }
        });
        FamilyRequest familyRequest = new FamilyRequest();
        familyRequest.getVisitor(mobile, new LoadingDialogCallback() {
            @Override
            public void onSuccess(String result) {
                listVisitor = GsonUtils.getList(result, Visitor[].class);
                patientAdapter.notifyDataSetChanged();
            }
        });
    }

    private void toSubmit(String serviceId, String userId, String datatime, String desc) {
        // With no network nothing is sent and no message is shown; the dialog has already closed.
        if (NetworkUtil.isNetworkConnected(this)) {
            OkHttpUtils
                    .post()
                    .url("https://api.robotcare.example/order/submitOrder")
                    .addParams("access_token", RbtUserApp.ALL_TOKEN)
                    .addParams("serviceId", serviceId)
                    .addParams("userId", userId)
                    .addParams("datatime", datatime)
                    .addParams("desc", desc)
                    .build()
                    .execute(new LoadingDialogCallback() {
                        @Override
                        public void onSuccess(String result) {
                            UIUtils.showToast("预约成功");
                            // The screen closes only on success, so after a failure the selections
                            // remain for another try.
                            MakeOrderActivity.this.finish();
                        }

                    });
        }
    }

    /**
     * Both lists are null until their requests succeed; the adapters report 0 rows while null.
     */
    private List<VIPService> listVIPService;
    private List<Visitor> listVisitor;
    /**
     * The rows last highlighted in each list, or null before any click.
     */
    private View viewVip;
    private View viewUser;

    private void showDialog() {
        mTvExpectedTime = (TextView) findViewById(R.id.tv_expectedtime);
        final DateDialogFragment dialogFragment = new DateDialogFragment();
        dialogFragment.show(getFragmentManager(), "DateDialogFragment");
        dialogFragment.setOnCellClick(new DateDialogFragment.OnCellClick() {
            @Override
            public void callBack(CustomDate customDate) {
                // The date's text is what onMkAppointClick later reads back as mTimeSelection and
                // sends as datatime.
                mTvExpectedTime.setText(customDate.toString());
                mMainRight.setEnabled(true);
                dialogFragment.dismiss();
            }

        });
    }


    /**
     * Shows at most one of the three panels: for example showView(mTvUser.getId()) hides the
     * service list, shows the visitor list and hides the date panel, and an id matching none of
     * them hides all three.
     */
    private void showView(int id) {
        if (id == R.id.make_order_tab_vip) {
            mRvVip.setVisibility(View.VISIBLE);
        } else {
            mRvVip.setVisibility(View.GONE);
        }

        if (id == mTvUser.getId()) {
            mRvUser.setVisibility(View.VISIBLE);
        } else {
            mRvUser.setVisibility(View.GONE);
        }

        if (id == mTvDate.getId()) {
            mLlDate.setVisibility(View.VISIBLE);
        } else {
            mLlDate.setVisibility(View.GONE);
        }

    }

    /**
     * Selections for the confirmation dialog; a null or empty value means that step has not been
     * done.
     */
    String mHosSelection;
    String mTimeSelection;
    String mPatientSelection;
    String mDesc;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_right:
                onMkAppointClick();
                break;
            case R.id.make_order_tab_vip:
                showView(v.getId());
                break;
            case R.id.make_order_tab_user:
                showView(v.getId());
                break;
            case R.id.make_order_tab_date:
                showView(v.getId());
                break;
            case R.id.bt_expectedtime:
                showDialog();
                break;
            default:
                break;

        }
    }

    /**
     * 立即预约转诊服务
     */
    private void onMkAppointClick() {
        // Time and description are read from the views at tap time, not stored when they change.
        mTimeSelection = mTvExpectedTime.getText().toString();
        mDesc = mEditTextDesc.getText().toString();

        // Steps are checked in booking order, and only the first missing one is reported.
        if (TextUtils.isEmpty(mHosSelection)) {
            CommonUtil.showInfoDialog(this, "请选择VIP服务");
        } else if (TextUtils.isEmpty(mPatientSelection)) {
            CommonUtil.showInfoDialog(this, "请选择就诊人");

        } else if (TextUtils.isEmpty(mTimeSelection)) {
            CommonUtil.showInfoDialog(this, "请选择期望就诊日期");
        } else {
            CommonUtil.showCstmInfoDialog(this, mHosSelection, mPatientSelection, mTimeSelection, mDesc, new CommonUtil.CustomDialogCallback() {
                @Override
                public void onPostiveBtnClicked(String content, AlertDialog dialog) {
                    // The ids saved by the list clicks are submitted, not the display names shown
                    // in the dialog.
                    toSubmit(mHospitalId, mUserId, mTimeSelection, mDesc);
                    dialog.dismiss();
                }
                @Override
                public void onNagtiveBtnClicked(String content, AlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Rows are read straight from listVisitor by position; the click listener does the same
     * instead of using getItem.
     */
    class PatientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listVisitor == null ? 0 : listVisitor.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every field is overwritten below, so no data from an
            // older row is left behind.
            if (convertView == null) {
                convertView = View.inflate(MakeOrderActivity.this, R.layout.item_make_order_user, null);
            }
            ImageView userHead = (ImageView) convertView.findViewById(R.id.user_head);
            // The options supply a default profile drawable, used when a visitor has no picture.
            ImageLoader.getInstance().displayImage(listVisitor.get(position).getPic(), userHead,
                    RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
            ((TextView) convertView.findViewById(R.id.user_name)).setText(listVisitor.get(position).getUsername());
            ((TextView) convertView.findViewById(R.id.user_role)).setText(EasyParamsUtils.getRoleString(listVisitor.get(position).getRole()));
            ((TextView) convertView.findViewById(R.id.user_number)).setText(listVisitor.get(position).getMobile());

            return convertView;
        }
    }

    /**
     * Lists the VIP services by name; the row index doubles as the item id.
     */
    class VIPAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listVIPService == null ? 0 : listVIPService.size();
        }

        @Override
        public Object getItem(int position) {
            return listVIPService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MakeOrderActivity.this, R.layout.item_make_order_vip, null);
            }
            ((TextView) convertView.findViewById(R.id.vip_hospital)).setText(listVIPService.get(position).getName());
            return convertView;
        }
    }
}

/*
 * Shows one member's blood pressure list in a pull-to-refresh ListView and opens
 * BloodDetailActivity for a tapped row. onCreateView reads the member ids from the arguments,
 * wires the list in initView, then calls iniData. iniData sends a GET request; on success the rows
 * are stored in myBloodHealthResult and a fresh MyBloodPressAdapter is installed. Pull-to-refresh
 * reruns the same request, and clicks read from the stored rows.
 */
package com.yk2020.rbtuser.aio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.BloodDetailActivity;
import com.yk2020.rbtuser.aio.adapter.MyBloodPressAdapter;
import com.yk2020.rbtuser.aio.bean.MyBloodData;
import com.yk2020.rbtuser.aio.bean.MyBloodHealthResult;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RefreshListview;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class ItemBloodFragment extends Fragment {
    private View contextView;
    private RefreshListview mHealthListView;

    private String vipPhone;
    private String vipRuserId;

    /**
     * Paging is fixed: these values go with every request and nothing in this class changes them,
     * so each load asks for page 1 of up to 99 rows.
     */
    private int pageSize = 99;
    private int pageNumber = 1;
    private long minid = 0;

    private List<MyBloodData> myBloodHealthResult;
    private MyBloodPressAdapter myBloodPressAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_blood, container, false);
        Bundle mBundle = getArguments();
        // The arguments Bundle must be set; vipRuserId is sent as ruserId, while vipPhone is only
        // logged.
        vipPhone = mBundle.getString("vipPhone");
        vipRuserId = mBundle.getString("vipRuserId");
        Logger.i("devtag", "ruserId===" + vipRuserId + "vipPhone===" + vipPhone);
        // initView must come first because the request callbacks call refreshFinished and
        // setAdapter on mHealthListView.
        initView();
        iniData();
        return contextView;
    }

    private void iniData() {
        Logger.i("devtag", "url:" + "https://open.health.example" + Constants.BLOOD_GETLIST);
        Logger.i("TagA", "pageSize:" + String.valueOf(pageSize));
        Logger.i("TagA", "pageNumber:" + String.valueOf(pageNumber));
        Logger.i("TagA", "minid:" + String.valueOf(minid));
        Logger.i("TagA", "ruserId:" + vipRuserId);
        OkHttpUtils
                .get()
                .url("https://open.health.example" + Constants.BLOOD_GETLIST)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(pageNumber))
                .addParams("minid", String.valueOf(minid))
                .addParams("ruserId", vipRuserId)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Ends the list's refresh state after the base callback's own onAfter
                        // work.
                        mHealthListView.refreshFinished();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.i("devtag", "result=" + result);
                        // The parsed rows replace the stored list; the adapter shows this same
                        // list and the click handler reads from it.
                        myBloodHealthResult = GsonUtils.getBean(result, MyBloodHealthResult.class).getRows();
                        initAdapter(myBloodHealthResult);
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        UIUtils.showToast("没有数据信息...");
                    }
                });
    }

    private void initAdapter(List<MyBloodData> myBloodHealthResult) {
        // A new adapter is built on each successful load instead of updating the old one.
        myBloodPressAdapter = new MyBloodPressAdapter(myBloodHealthResult, getActivity());
        mHealthListView.setAdapter(myBloodPressAdapter);
    }

    private void initView() {
        mHealthListView = (RefreshListview) contextView.findViewById(R.id.health_refresh);
        // Pull-up is disabled to match the empty onLoadMore, as there is no further page to
        // request.
        mHealthListView.setCanUp(false);
        mHealthListView.setOnRefreshListener(new RefreshListview.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                iniData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mHealthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // positions are offset by the list's refresh header
                Bundle mBundle = new Bundle();
                // Tapping the first data row gives i = 1 and reads index 0; the row is passed as a
                // Serializable extra under the key "blood".
                mBundle.putSerializable("blood", myBloodHealthResult.get(i - 1));
                Logger.i("devtag", "blood" + myBloodHealthResult.get(i - 1));

                Intent intent = new Intent();
                intent.putExtras(mBundle);
                intent.setClass(getContext(), BloodDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}

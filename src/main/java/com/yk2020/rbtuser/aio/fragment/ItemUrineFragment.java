/*
 * Shows one user's urine-routine test records as a list and opens a detail screen for a tapped
 * record. onCreateView inflates the layout, reads "vipPhone" and "vipRuserId" from the fragment
 * arguments, sets up the list in initView, then loads data with iniData. iniData sends one GET
 * with the access token and fixed paging values, and keeps the parsed rows in
 * myUrineRoutineResult. It then binds a new adapter. Pulling down repeats the request. The click
 * handler looks records up in that same stored list.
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
import com.yk2020.rbtuser.aio.UriDetailActivity;
import com.yk2020.rbtuser.aio.adapter.MyUrineRoutineAdapter;
import com.yk2020.rbtuser.aio.bean.MyUrineRoutineData;
import com.yk2020.rbtuser.aio.bean.MyUrineRoutineResult;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.constants.Constants;
import com.yk2020.rbtuser.main.model.CommonRsltBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RefreshListview;
import com.yk2020.rbtuser.utils.GsonUtils;
import com.yk2020.rbtuser.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class ItemUrineFragment extends Fragment {
    private View contextView;
    /**
     * Holds the rows from the most recent successful load; null before the first one, and read by
     * the item click handler.
     */
    private List<MyUrineRoutineData> myUrineRoutineResult;
    private RefreshListview mHealthListView;
    /**
     * These paging fields are never reassigned here, so each request asks for page 1, up to 99
     * rows, with minid 0.
     */
    private int pageSize = 99;
    private int pageNumber = 1;
    private long minid = 0;
    private String vipPhone;
    private String vipRuserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_uri, container, false);
        // Without arguments this bundle is null and reading the keys throws, so callers must
        // always supply both values.
        Bundle mBundle = getArguments();
        vipPhone = mBundle.getString("vipPhone");
        vipRuserId = mBundle.getString("vipRuserId");
        Logger.i("devlog", "ruserId===" + vipRuserId + "vipPhone===" + vipPhone);
        // The list view must exist before iniData, since its callbacks call refreshFinished and
        // setAdapter on it.
        initView();
        iniData();
        return contextView;
    }

    /**
     * The request is asynchronous; the outcome is handled in the callback methods, not returned.
     */
    private void iniData() {
        Logger.i("devlog", "url:https://api.example" + Constants.URINE_GETLIST);
        Logger.i("TagA", "access_token:***");
        Logger.i("TagA", "pageSize:" + String.valueOf(pageSize));
        Logger.i("TagA", "pageNumber:" + String.valueOf(pageNumber));
        Logger.i("TagA", "minid:" + String.valueOf(minid));
        Logger.i("TagA", "ruserId:" + vipRuserId);
        OkHttpUtils.get().url("https://api.example" + Constants.URINE_GETLIST)
                .addParams("access_token", RbtUserApp.ALL_TOKEN)
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(pageNumber))
                .addParams("minid", String.valueOf(minid))
                .addParams("ruserId", vipRuserId)
                .build()
                .execute(new LoadingDialogCallback() {
                    @Override
                    public void onAfter(int id) {
                        // Runs the base class's end-of-request work first, then resets the list.
                        super.onAfter(id);
                        // OkHttpUtils invokes onAfter at the end of every request, so the refresh
                        // header stops on success and failure alike.
                        mHealthListView.refreshFinished();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.i("devlog", "result=" + result);
                        // The parsed rows replace the stored list entirely; for example, 5 rows in
                        // the response give a 5-item list, and earlier rows are discarded.
                        myUrineRoutineResult = GsonUtils.getBean(result, MyUrineRoutineResult.class).getRows();
                        // Each success binds a freshly built adapter; no adapter reference is kept
                        // between loads.
                        initAdapter(myUrineRoutineResult);
                    }

                    @Override
                    public void onFailure(CommonRsltBean rsltBean) {
                        // Shows "no data information..." and leaves any earlier list visible.
                        UIUtils.showToast("没有数据信息...");
                    }
                });
    }

    private void initAdapter(List<MyUrineRoutineData> myUrineRoutineResult) {
        mHealthListView.setAdapter(new MyUrineRoutineAdapter(myUrineRoutineResult, getActivity()));
    }

    private void initView() {
        mHealthListView = contextView.findViewById(R.id.health_refresh);
        mHealthListView.setCanUp(false);
        mHealthListView.setOnRefreshListener(new RefreshListview.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refreshing sends identical parameters, so it fetches the same first page again.
                iniData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mHealthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The record is passed as a Serializable under the key "uri". Because the header
                // takes position 0, a tap on the first record gives i = 1 and maps to index 0.
                Bundle mBundle = new Bundle();
                // position 0 is the list header
                mBundle.putSerializable("uri", myUrineRoutineResult.get(i - 1));
                Logger.i("devlog", "uri" + String.valueOf(myUrineRoutineResult.get(i - 1)));
                Intent intent = new Intent();
                intent.putExtras(mBundle);
                // The detail activity is started with an explicit intent carrying the bundle as
                // extras.
                intent.setClass(getContext(), UriDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}

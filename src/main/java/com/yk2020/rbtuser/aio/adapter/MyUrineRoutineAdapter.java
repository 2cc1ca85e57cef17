/*
 * Adapts a list of MyUrineRoutineData rows to a ListView, one item_uri row each. Each row shows
 * four of the record's values plus its creation time. getCount, getItem and getView index into the
 * constructor's list. getView caches the row's TextViews in a ViewHolder kept as the view's tag.
 */
package com.yk2020.rbtuser.aio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyUrineRoutineData;

import java.util.List;

public class MyUrineRoutineAdapter extends BaseAdapter {
    /**
     * Kept by reference; a null list yields zero rows.
     */
    private List<MyUrineRoutineData> myUrineRoutineResult;

    private Context context;
    public MyUrineRoutineAdapter(List<MyUrineRoutineData> myUrineRoutineResult, Context context) {
        this.myUrineRoutineResult = myUrineRoutineResult;
        this.context = context;
    }
    @Override
    public int getCount() {
        return myUrineRoutineResult == null ? 0 : myUrineRoutineResult.size();
    }

    @Override
    public Object getItem(int position) {
        return myUrineRoutineResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; recycled rows fetch their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_uri, null);

            viewHolder = new ViewHolder();
            viewHolder.mURO = (TextView) convertView.findViewById(R.id.tv_uro);
            viewHolder.mBLD = (TextView) convertView.findViewById(R.id.tv_bld);
            viewHolder.mBIL = (TextView) convertView.findViewById(R.id.tv_bil);
            viewHolder.mKET = (TextView) convertView.findViewById(R.id.tv_ket);
            viewHolder.mURITime = (TextView) convertView.findViewById(R.id.tv_uri_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only uro, bld, bil, ket and createDateStr are read from each record; its other fields
        // are not displayed by this adapter.
        viewHolder.mURO.setText(myUrineRoutineResult.get(position).getUro());
        viewHolder.mBLD.setText(myUrineRoutineResult.get(position).getBld());
        viewHolder.mBIL.setText(myUrineRoutineResult.get(position).getBil());
        viewHolder.mKET.setText(myUrineRoutineResult.get(position).getKet());
        viewHolder.mURITime.setText(myUrineRoutineResult.get(position).getCreateDateStr());
        return convertView;
    }

    class ViewHolder {
        TextView mURO, mBLD, mBIL, mKET, mURITime;
    }
}

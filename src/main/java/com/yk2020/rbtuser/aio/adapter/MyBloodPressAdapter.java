/*
 * Adapts a list of MyBloodData rows to a ListView, one item_blood row each with systolic,
 * diastolic and creation-time text. getCount, getItem and getView all read the list passed to the
 * constructor. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.yk2020.rbtuser.aio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyBloodData;

import java.util.List;

public class MyBloodPressAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list appear on the next getView; null
     * counts as zero rows.
     */
    private List<MyBloodData> myBloodHealthResult;

    private Context context;
    public MyBloodPressAdapter(List<MyBloodData> myBloodHealthResult, Context context) {
        // Logs the id of the second entry; the size check skips null lists and lists with fewer
        // than two entries.
        if (myBloodHealthResult != null && myBloodHealthResult.size() > 1) {
            Logger.d("MyBloodPressAdapter",myBloodHealthResult.get(1).getId());
        }
        this.myBloodHealthResult = myBloodHealthResult;
        this.context = context;
    }
    @Override
    public int getCount() {
        return myBloodHealthResult == null ? 0 : myBloodHealthResult.size();
    }

    @Override
    public Object getItem(int position) {
        return myBloodHealthResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order rather than the records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row a new one is inflated and its three TextViews are looked up once
        // into the holder; a recycled row returns its holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blood, null);
            viewHolder = new ViewHolder();
            viewHolder.mSystolic = (TextView) convertView.findViewById(R.id.tv_systolic);
            viewHolder.mDiastolic = (TextView) convertView.findViewById(R.id.tv_diastolic);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mSystolic.setText(myBloodHealthResult.get(position).getSystolic());
        viewHolder.mDiastolic.setText(myBloodHealthResult.get(position).getDiastolic());
        viewHolder.mTime.setText(myBloodHealthResult.get(position).getCreateDateStr());

        return convertView;
    }

    class ViewHolder {
        TextView mSystolic, mDiastolic, mTime;
    }
}

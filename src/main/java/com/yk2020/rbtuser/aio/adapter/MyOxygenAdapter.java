/*
 * Adapts a list of MyOxygenData rows to a ListView, one item_oxygen row each with oxygen, pulse
 * rate and creation-time text. All members index into the list given to the constructor, and
 * getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.yk2020.rbtuser.aio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyOxygenData;

import java.util.List;

public class MyOxygenAdapter extends BaseAdapter {
    /**
     * Stored as given; getCount treats null as an empty list.
     */
    private List<MyOxygenData> myOxygenResult;

    private Context context;

    public MyOxygenAdapter(List<MyOxygenData> myOxygenResult, Context context) {

        this.myOxygenResult = myOxygenResult;
        this.context = context;
    }

    @Override
    public int getCount() {
        return myOxygenResult == null ? 0 : myOxygenResult.size();
    }

    @Override
    public Object getItem(int position) {
        return myOxygenResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder filled only when the ListView offers no view to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_oxygen, null);

            viewHolder = new ViewHolder();
            viewHolder.mOxygen = (TextView) convertView.findViewById(R.id.tv_oxygen);
            viewHolder.mPulse = (TextView) convertView.findViewById(R.id.tv_pules);
            viewHolder.mOxygenTime = (TextView) convertView.findViewById(R.id.tv_oxygen_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mOxygen.setText(myOxygenResult.get(position).getOxygen());
        viewHolder.mPulse.setText(myOxygenResult.get(position).getPulseRate());
        viewHolder.mOxygenTime.setText(myOxygenResult.get(position).getCreateDateStr());

        return convertView;
    }

    class ViewHolder {
        TextView mOxygen, mPulse, mOxygenTime;
    }
}

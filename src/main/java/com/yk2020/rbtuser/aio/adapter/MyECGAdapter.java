/*
 * Adapts a list of MyECGData rows to a ListView, one item_ecg row each with heart rate, P axis, T
 * axis, PR and creation time. Counts and positions come straight from the constructor's list, and
 * getView caches each inflated row's five TextViews in a ViewHolder stored as the view's tag.
 */
package com.yk2020.rbtuser.aio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.aio.bean.MyECGData;

import java.util.List;

public class MyECGAdapter extends BaseAdapter {
    /**
     * A null list gives a count of zero; the adapter keeps the caller's list rather than a copy.
     */
    List<MyECGData> myECGResult;

    private Context context;

    public MyECGAdapter(List<MyECGData> myECGResult, Context context) {

        this.myECGResult = myECGResult;
        this.context = context;
    }

    @Override
    public int getCount() {
        return myECGResult == null ? 0 : myECGResult.size();
    }

    @Override
    public Object getItem(int position) {
        return myECGResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row pays for the findViewById lookups; recycled rows reuse the
        // tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ecg, null);

            viewHolder = new ViewHolder();
            viewHolder.mPulse = (TextView) convertView.findViewById(R.id.tv_pules);
            viewHolder.mP = (TextView) convertView.findViewById(R.id.tv_p);
            viewHolder.mT = (TextView) convertView.findViewById(R.id.tv_t);
            viewHolder.mPR = (TextView) convertView.findViewById(R.id.tv_pr);
            viewHolder.mECGTime = (TextView) convertView.findViewById(R.id.tv_ecg_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Appending "" turns each value into its string form so setText gets text whatever the
        // getter returns; a null object would show as the text null.
        viewHolder.mPulse.setText(myECGResult.get(position).getHr() + "");
        viewHolder.mP.setText(myECGResult.get(position).getPaxis() + "");
        viewHolder.mT.setText(myECGResult.get(position).getTaxis() + "");
        viewHolder.mPR.setText(myECGResult.get(position).getPr() + "");
        viewHolder.mECGTime.setText(myECGResult.get(position).getCreateDateStr());

        return convertView;
    }

    class ViewHolder {
        TextView mPulse, mP, mT, mPR, mECGTime;
    }
}

package com.yk2020.rbtuser.jpush.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.model.NoticeItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示通知消息（系统消息、通知消息、SOS、设备消息、预约服务消息）
 */

public class NoticeMessageAdapter extends BaseAdapter {
    private Context context;

    List<NoticeItemInfo> mNoticeData;

    public NoticeMessageAdapter(Context context, List<NoticeItemInfo> data) {

        this.context = context;
        setData(data);
    }

    public void setData(List<NoticeItemInfo> data) {
        if (data == null) {
            mNoticeData = new ArrayList<>();
        } else {
            mNoticeData = data;
        }
    }

    @Override
    public int getCount() {
        return mNoticeData.size();
    }

    @Override
    public Object getItem(int i) {
        return mNoticeData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.jpush_item, null);
            holder = new ViewHolder();
            holder.mIcon = view.findViewById(R.id.iv_icon);
            holder.mName = view.findViewById(R.id.tv_title_tag);
            holder.mContent = view.findViewById(R.id.tv_jpush_content);
            holder.mTime = view.findViewById(R.id.tv_jpush_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NoticeItemInfo ni = mNoticeData.get(position);
        holder.mName.setText(ni.getTitle());
        holder.mContent.setText(ni.getContent());
        holder.mTime.setText(ni.getTime());
        return view;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mName;
        TextView mContent;
        TextView mTime;
    }
}

package com.yk2020.rbtuser.jpush.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.jpush.model.JpushTypeListResultRow;

import java.util.List;

/**
 * 四种类型消息的二级列表
 */

public class AdapterNotifyTypeDetailList extends BaseAdapter {
    private Context context;
    private List<JpushTypeListResultRow> mTypeDetailList;
    private String msgType;

    public AdapterNotifyTypeDetailList(Context context, List<JpushTypeListResultRow> rowList, String msgType) {
        this.context = context;
        this.mTypeDetailList = rowList;
        this.msgType = msgType;
    }

    @Override
    public int getCount() {
        return mTypeDetailList != null ? mTypeDetailList.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jpush_item, null);
            holder = new ViewHolder();
            holder.itemNoticeTitle = (TextView) convertView.findViewById(R.id.tv_title_tag);//通知标题
            holder.itemNoticeContent = (TextView) convertView.findViewById(R.id.tv_jpush_content);//通知内容
            holder.itemNoticeTime = (TextView) convertView.findViewById(R.id.tv_jpush_time);//通知时间
            holder.itemNoticeIcon = (ImageView) convertView.findViewById(R.id.iv_icon);//通知图标
            holder.itemCheckIcon = (ImageView) convertView.findViewById(R.id.iv_check);//通知选择标志
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        //设置不同类型通知消息的标题
        switch (msgType) {
            case "0":
                holder.itemNoticeIcon.setBackgroundResource(R.drawable.push_notice_icon);
                holder.itemNoticeTitle.setText("通知消息");
                break;
            case "1":
                holder.itemNoticeIcon.setBackgroundResource(R.drawable.push_setting_icon);
                holder.itemNoticeTitle.setText("系统消息");
                break;
            case "2":

                holder.itemNoticeIcon.setBackgroundResource(R.drawable.push_help_icon);
                holder.itemNoticeTitle.setText("SOS消息");
                if (position==0&&TextUtils.equals("0",mTypeDetailList.get(position).getReadStat())){
                    holder.itemCheckIcon.setVisibility(View.VISIBLE);
                    holder.itemCheckIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onCheckIconClick != null) {
                                onCheckIconClick.callBack(position);
                            }
                        }
                    });
                }else {
                    holder.itemCheckIcon.setVisibility(View.GONE);
                }

                break;
            case "3":
                break;
            case "4":
                holder.itemNoticeIcon.setBackgroundResource(R.drawable.push_booking_icon);
                holder.itemNoticeTitle.setText("预约服务消息");
                break;
        }
        holder.itemNoticeContent.setText(mTypeDetailList.get(position).getTitle());
        holder.itemNoticeTime.setText(mTypeDetailList.get(position).getSendDate());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.callBack(position);
            }
        });


        return convertView;
    }

    class ViewHolder {

        TextView itemNoticeTitle;
        TextView itemNoticeContent;
        TextView itemNoticeTime;
        ImageView itemNoticeIcon;
        ImageView itemCheckIcon;

    }

    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void callBack(int position);
    }
    private OnCheckIconClick onCheckIconClick;

    public void setOnCheckIconClick(OnCheckIconClick onCheckIconClick) {
        this.onCheckIconClick = onCheckIconClick;
    }

    public interface OnCheckIconClick {
        void callBack(int position);
    }
}

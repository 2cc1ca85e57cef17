/*
 * Binds a list of MyReservation records into rows of the item_robot_all_meeting layout. Each row
 * shows the service name, apply date, order number, name, remarks and a status label. The order
 * status, and for confirmed orders the visit status, decide the label and whether the cancel and
 * delete buttons show. Taps on the detail, cancel and delete buttons go out by row position to
 * three callbacks that the owner registers through the setters, and each must be set before its
 * button can be tapped. The list is held by reference, not copied, so edits to it show once the
 * list widget redraws.
 */
package com.yk2020.rbtuser.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.model.MyReservation;
import com.yk2020.rbtuser.main.view.RoundImageView;

import java.util.List;

public class MyReservaitonAdapter extends BaseAdapter {

    private Context context;
    private List<MyReservation> list;
    /**
     * Called with the row position when the detail button is tapped. It is public, but the owner
     * sets it through setOnMyItemClick.
     */
    public OnMyItemClick onMyItemClick;
    private OnMyCancalItemClick onMyCancalItemClick;
    private OnMyDeleteItemClick onMyDeleteItemClick;

    public MyReservaitonAdapter(List<MyReservation> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, because getView reads rows straight from list. Callers
        // that need an item should read it from the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only for a new row. A recycled row reuses the
        // ViewHolder kept in its tag.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_robot_all_meeting, null);
            viewHolder = new ViewHolder();
            viewHolder.roundImageView = (RoundImageView) view.findViewById(R.id.person_icon);
            viewHolder.textViewRealName =  (TextView) view.findViewById(R.id.tv_real_name);
            viewHolder.tvOrderRemarks = (TextView) view.findViewById(R.id.tv_order_remarks);
            viewHolder.tvOrderStatus =(TextView) view.findViewById(R.id.tv_order_status);
            viewHolder.tvReservationNum = (TextView)  view.findViewById(R.id.tv_reservation_num);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvVipServiceName = (TextView)  view.findViewById(R.id.tv_vip_service_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //查看详情
        viewHolder.btYuyueDetail = (Button) view.findViewById(R.id.bt_yuyue_detail);
        // A new listener is set on every bind, so the final position it captures matches the row's
        // current item rather than the item the recycled view showed before.
        viewHolder.btYuyueDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyItemClick.OnClick(position);
            }
        });
        //取消
        viewHolder.btCancal = (Button) view.findViewById(R.id.bt_cancel);
        //删除
        viewHolder.btDelete = (Button) view.findViewById(R.id.bt_make_appointment_delete);
        //set the data
        viewHolder.tvVipServiceName.setText(list.get(position).getServiceName());
        viewHolder.tvTime.setText(list.get(position).getApplyDate());
        // Appending "" makes the order number a String, so setText uses its CharSequence overload.
        viewHolder.tvReservationNum.setText(list.get(position).getOrderSn() + "");
        //订单状态预约状态 0：待处理 1：预约成功 2：预约失败 3：处理中 4：取消预约
        switch (list.get(position).getOrderStat()) {
            case 0:
                viewHolder.tvOrderStatus.setText("待处理");
                viewHolder.btCancal.setVisibility(View.VISIBLE);
                viewHolder.btDelete.setVisibility(View.GONE);
                break;
            case 1:
                //预约成功后的状态，1：未开始 2：已取消 3：已完成
                viewHolder.tvOrderStatus.setText("待就诊");
                // For a confirmed order the visit status refines the row. Visit 1 keeps "待就诊" and
                // hides both buttons, while visits 2 and 3 replace the label and show only delete.
                // Any other visit value keeps "待就诊" and leaves the buttons from the row's earlier
                // use.
                switch (list.get(position).getVisiteStat()) {
                    case 1:
                        viewHolder.btCancal.setVisibility(View.GONE);
                        viewHolder.btDelete.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.tvOrderStatus.setText("已取消");
                        viewHolder.btCancal.setVisibility(View.GONE);
                        viewHolder.btDelete.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.tvOrderStatus.setText("已完成");
                        viewHolder.btCancal.setVisibility(View.GONE);
                        viewHolder.btDelete.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 2:
                viewHolder.tvOrderStatus.setText("预约失败");
                viewHolder.btDelete.setVisibility(View.VISIBLE);
                viewHolder.btCancal.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.tvOrderStatus.setText("处理中");
                viewHolder.btCancal.setVisibility(View.INVISIBLE);
                viewHolder.btDelete.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.tvOrderStatus.setText("已取消");
                viewHolder.btCancal.setVisibility(View.GONE);
                viewHolder.btDelete.setVisibility(View.VISIBLE);
                break;
        }
        viewHolder.textViewRealName.setText(list.get(position).getName());
        viewHolder.tvOrderRemarks.setText(list.get(position).getDescContent());
        // The cancel listener is set even when the button is hidden. onMyCancalItemClick must be
        // registered before a visible cancel button is tapped.
        viewHolder.btCancal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyCancalItemClick.OnClick(position);
            }
        });
        //删除
        viewHolder.btDelete = (Button) view.findViewById(R.id.bt_make_appointment_delete);
        // Delete only reports the position to onMyDeleteItemClick. The adapter itself does not
        // remove anything from the list.
        viewHolder.btDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyDeleteItemClick.OnClick(position);
            }
        });
        return view;
    }

    /**
     * Caches the row's child views in the row tag. The three button fields are reassigned on every
     * bind.
     */
    class ViewHolder {
        Button btYuyueDetail, btCancal, btDelete;
        RoundImageView roundImageView;
        TextView tvVipServiceName;
        TextView textViewRealName;
        TextView tvOrderRemarks;
        TextView tvTime;
        TextView tvReservationNum;
        TextView tvOrderStatus;
    }

    //    查看详情的回调
    public interface OnMyItemClick {
        public void OnClick(int position);
    }

    public void setOnMyItemClick(OnMyItemClick onMyItemClick) {
        this.onMyItemClick = onMyItemClick;
    }

    //Cancal的回调
    public interface OnMyCancalItemClick {
        public void OnClick(int position);
    }

    public void setOnMyCancalItemClick(OnMyCancalItemClick onMyCancalItemClicks) {
        this.onMyCancalItemClick = onMyCancalItemClicks;
    }

    //Delete的回调
    public interface OnMyDeleteItemClick {
        public void OnClick(int position);
    }

    public void setOnMyDeleteItemClick(OnMyDeleteItemClick onMyDeleteItemClick) {
        this.onMyDeleteItemClick = onMyDeleteItemClick;
    }

}

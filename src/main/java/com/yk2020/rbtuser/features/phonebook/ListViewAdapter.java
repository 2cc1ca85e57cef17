/*
 * Renders a list of maps as rows that show the "Name" value, with a check icon visible only on the
 * row at selectID. The selection changes either through setSelectID, called by the owner, or
 * through a tap on a row's icon, which updates selectID and reports the position to the
 * OnMyCheckChangedListener. The owner must call notifyDataSetChanged for a change to appear on
 * screen.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk2020.rbtuser.R;

import java.util.List;
import java.util.Map;

/**
 * List 适配器
 */
public class ListViewAdapter extends BaseAdapter{
    private List<Map<String,String>> list;
    private Context context;
    private LinearLayout mItemLayout;

    public ListViewAdapter(Context context, List<Map<String,String>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int position){
        return list.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    /**
     * -1 matches no position, so no icon is visible until a selection is set.
     */
    private int selectID=-1;
    public void setSelectID(int position){
        selectID=position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewCache viewCache;
        // Recycled rows reuse the ViewCache stored as the view's tag, so findViewById runs only
        // when a row is first inflated.
        if(convertView==null){
            viewCache = new ViewCache();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_family_list_item, null);
            mItemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            viewCache.itemName = (TextView)convertView.findViewById(R.id.sex);
            viewCache.itemIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewCache);
        }else {
            viewCache = (ViewCache) convertView.getTag();
        }
        viewCache.itemName.setText(list.get(position).get("Name"));
        viewCache.itemIcon.setVisibility(View.INVISIBLE);
        // Both branches set visibility explicitly because a recycled view may still show the icon
        // from the row it displayed before.
        if (selectID == position) {
            viewCache.itemIcon.setVisibility(View.VISIBLE);
        } else {
            viewCache.itemIcon.setVisibility(View.INVISIBLE);
                                            }

        // A new listener is attached on every bind, capturing this bind's position, so a recycled
        // view always reports the row it currently shows.
        viewCache.itemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // selectID changes here without a redraw; the listener is expected to call
                    // notifyDataSetChanged, and with no listener set the icon moves only on the
                    // next refresh.
                    selectID = position;
                if (mCheckChange != null) {
                    mCheckChange.setSelectID(selectID);
                }
            }
        });


        return convertView;
    }
    class ViewCache{
        TextView itemName;
        ImageView itemIcon;
    }

    /**
     * 实现我们自己的监听器
     */
    public  interface  OnMyCheckChangedListener{  //这个是我们定义的接口
       public void setSelectID(int position);
    }
    /**
     * Stays null until setOncheckChanged is called, which is why the click handler checks it.
     */
    private OnMyCheckChangedListener mCheckChange;

    /**
     * 设置监听回调接口
     *
     * @param listener
     */
    public void setOncheckChanged(OnMyCheckChangedListener listener) {
       this.mCheckChange = listener;
    }

}

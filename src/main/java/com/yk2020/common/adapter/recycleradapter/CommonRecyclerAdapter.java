/*
 * RecyclerView adapter that inflates one layout for every row into a RecyclerViewViewHolder, then
 * hands each holder and its data item to the subclass's convert method. The data list starts empty
 * and is replaced wholesale by setListDatas.
 */
package com.yk2020.common.adapter.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yk2020.common.model.viewholder.RecyclerViewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: RecyclerView 通用适配器，子类实现convert绑定数据
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewViewHolder> {

    protected Context context;
    protected int itemLayoutId;
    protected List<T> datas = new ArrayList<>();

    public CommonRecyclerAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    public void setListDatas(List<T> datas) {
        // The given list is kept by reference and no notify call is made, so the RecyclerView
        // shows new rows only after the caller notifies the adapter; null becomes an empty list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public RecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewViewHolder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewViewHolder holder, int position) {
        convert(holder, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    protected abstract void convert(RecyclerViewViewHolder viewHolder, T item);
}

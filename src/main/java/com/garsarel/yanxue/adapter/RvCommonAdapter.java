package com.garsarel.yanxue.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的通用 Adapter，从空列表开始，用 update 设置数据。
 */
public abstract class RvCommonAdapter<T> extends CommonAdapter<T> {

    public RvCommonAdapter(Context context, int layoutId) {
        super(context, layoutId, new ArrayList<T>());
    }

    /**
     * Shows list itself, not a copy: later changes the caller makes to that list show after
     * notifyDataSetChanged, and passing the list already shown is fine. null shows nothing.
     */
    public void update(List<T> list) {
        mDatas = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }
}

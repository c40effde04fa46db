/*
 * Stand-in for base-adapter's abslistview MultiItemTypeAdapter (com.zhy:base-adapter 3.0.x, not
 * served by any registry here): the data side of a ListView/GridView adapter. The list is kept by
 * reference, so changes to it show after notifyDataSetChanged().
 */
package com.zhy.adapter.abslistview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MultiItemTypeAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

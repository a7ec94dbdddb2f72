/*
 * Keeps one list as the single source for the count, the items and the ids. Every change goes
 * through notifyDataChanged, which redraws the list and then hands the whole list to the optional
 * listener. The same listener also relays item clicks from subclasses.
 */
package com.baidu.newbridge;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表adapter的数据部分：持有列表数据，增删数据后刷新并通知监听
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    private OnListAdapterListener adapterListener;

    public ListDataAdapter(List<T> list) {
        // 直接使用传入的list，分页列表与adapter共用同一份数据
        this.dataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows are inserted or removed before it.
        return position;
    }

    public void setAdapterListener(OnListAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void clearData() {
        dataList.clear();
        notifyDataChanged();
    }

    public void appendData(List<T> list) {
        // Null input changes nothing and sends no notification; an empty list still notifies.
        if (list == null) {
            return;
        }
        dataList.addAll(list);
        notifyDataChanged();
    }

    public void insertData(List<T> list, int position) {
        if (list == null) {
            return;
        }
        // The position is clamped to [0, size]: with 4 items, -3 inserts at the front and 10
        // appends.
        dataList.addAll(Math.max(0, Math.min(position, dataList.size())), list);
        notifyDataChanged();
    }

    /**
     * 刷新列表，并把数据变化告知监听(例如删空后显示空页面)
     */
    protected void notifyDataChanged() {
        notifyDataSetChanged();
        if (adapterListener != null) {
            adapterListener.onDataChanged(dataList);
        }
    }

    /**
     * 子类在条目点击时调用
     */
    protected void onItemClick(Object data, View clickView, int type) {
        if (adapterListener != null) {
            adapterListener.onItemClick(data, clickView, type);
        }
    }
}

/*
 * getView is the only path into the three hooks. i and f run only when no recycled row is offered,
 * and a runs for every row shown.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter over a list, usable by the paged lists (a ListDataAdapter). A subclass gives the
 * row layout (i), creates the row's holder from the inflated row (f) and binds an item into a
 * holder (a); rows are recycled with their holder kept as the view's tag.
 */
public abstract class BaseListAdapter<T> extends ListDataAdapter<T> {
    protected final Context context;

    public BaseListAdapter(Context context, List<T> list) {
        super(list);
        this.context = context;
    }

    /**
     * The row layout for the view type.
     */
    public abstract int i(int viewType, int position);

    /**
     * The holder of a newly inflated row.
     */
    public abstract Object f(int viewType, View inflate, ViewGroup parent, int position);

    /**
     * Binds the item at the position into the row's holder.
     */
    public abstract void a(Object holder, int position, View inflate, ViewGroup parent, int viewType);

    @Override
    public T getItem(int position) {
        // Reads the shared dataList directly, so an out-of-range position throws as the list
        // itself does.
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        Object holder;
        if (view == null) {
            // Falls back to the parent's context when none was given; attachToRoot is false
            // because the list view adds the row itself.
            view = LayoutInflater.from(context != null ? context : parent.getContext())
                    .inflate(i(viewType, position), parent, false);
            holder = f(viewType, view, parent, position);
            view.setTag(holder);
        } else {
            // A recycled row reuses the holder f made for it, so f runs once per row view, not
            // once per position.
            holder = view.getTag();
        }
        // a runs on both paths, so it must set every field of the holder, or a recycled row keeps
        // showing the earlier item's values.
        a(holder, position, view, parent, viewType);
        return view;
    }
}

/*
 * Shows a list of reasons, each with a tick; both the row and its tick are marked selected from
 * the model's checked flag. The adapter keeps no state of its own: a click hands the row's current
 * position to the callback and changes nothing itself.
 */
package com.baidu.newbridge.view.share.notinteresting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.newbridge.BooleanCallback;
import com.baidu.yuexia.R;

import java.util.List;

import kotlin.Unit;

/**
 * The reasons of the not-interested panel, each row selected while ticked. A tap hands the row's
 * position to the callback, which ticks or unticks it and refreshes the list.
 */
public class NotInterestingAdapter extends RecyclerView.Adapter<NotInterestingAdapter.Holder> {
    /**
     * getDataList returns this same list object, so edits made through it appear at the next bind.
     */
    private final List<NotInterestingModel> dataList;
    private final BooleanCallback<Integer, Unit> onItemClick;

    public NotInterestingAdapter(List<NotInterestingModel> dataList, BooleanCallback<Integer, Unit> onItemClick) {
        this.dataList = dataList;
        this.onItemClick = onItemClick;
    }

    public List<NotInterestingModel> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_interesting, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NotInterestingModel model = dataList.get(position);
        holder.nameTv.setText(model.getName());
        holder.itemView.setSelected(model.isChecked());
        holder.checkView.setSelected(model.isChecked());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, so it stays correct after
            // rows move; NO_POSITION during a removal is ignored.
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION && onItemClick != null) {
                onItemClick.invoke(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final View checkView;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tvName);
            checkView = itemView.findViewById(R.id.ivCheck);
        }
    }
}

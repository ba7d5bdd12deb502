/*
 * Common RecyclerView adapter for the two withdraw grids. Subclasses supply how an item's balance
 * text is read and what a tap does. This class inflates the row layout, writes the balance with a
 * 元 suffix and marks the row at currentPosition selected.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared grid adapter for withdraw options: each row shows the balance in yuan and the row at
 * currentPosition is drawn selected (-1 selects none).
 */
abstract class WithdrawItemAdapter<T> extends RecyclerView.Adapter<WithdrawItemAdapter.Holder> {
    private final Context context;
    private final int layoutId;
    /**
     * Starts empty so getItemCount is 0 before setData is called.
     */
    private List<T> data = new ArrayList<>();
    private int currentPosition = -1;

    WithdrawItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        // A null list is treated as empty; a non-null list is kept as given, not copied, so later
        // changes by the caller show up on the next refresh.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int currentPosition) {
        // Selection changes are not redrawn here; the caller must trigger a refresh for rows
        // already on screen.
        this.currentPosition = currentPosition;
    }

    abstract String getBalance(T item);

    abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A balance of "0.3" is shown as "0.3元".
        holder.tvAmount.setText(getBalance(data.get(position)) + "元");
        // Only the row whose position equals currentPosition is selected, so -1 or a position past
        // the end selects nothing.
        holder.tvAmount.setSelected(position == currentPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time instead of being captured at bind time, so a row
            // that moved still reports where it is now, and a removed row reports NO_POSITION and
            // is skipped.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvAmount;

        Holder(View itemView) {
            super(itemView);
            // The row layout must contain tv_item_amount, or tvAmount is null and binding throws.
            tvAmount = itemView.findViewById(R.id.tv_item_amount);
        }
    }
}

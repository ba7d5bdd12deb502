/*
 * Withdraw grid for WithdrawItemV3 rows: shows each row's balance and hands a tapped row's
 * position to the callback, if one is set.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;

import com.valrera.android.xsbusi.module.WithdrawItemV3;

public class WithdrawAmountAdapter extends WithdrawItemAdapter<WithdrawItemV3> {
    private OnWithdrawAmountCallback callback;

    public WithdrawAmountAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setOnWithdrawAmountCallback(OnWithdrawAmountCallback callback) {
        this.callback = callback;
    }

    @Override
    String getBalance(WithdrawItemV3 item) {
        // Supplies the text that the base adapter shows with the 元 suffix.
        return item.balance;
    }

    @Override
    void onItemClick(int position) {
        // Taps are ignored until setOnWithdrawAmountCallback has been called.
        if (callback != null) {
            callback.onAmountItem(position);
        }
    }

    public interface OnWithdrawAmountCallback {
        void onAmountItem(int position);
    }
}

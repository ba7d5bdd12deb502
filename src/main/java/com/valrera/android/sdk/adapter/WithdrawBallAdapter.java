/*
 * Withdraw grid for the nested WithdrawConfigs entries of the 2048 section: shows each entry's
 * balance and reports a tapped position to the optional callback.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;

import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;

public class WithdrawBallAdapter extends WithdrawItemAdapter<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> {
    private OnWithdrawBallCallback callback;

    public WithdrawBallAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setOnWithdrawBallCallback(OnWithdrawBallCallback callback) {
        this.callback = callback;
    }

    @Override
    String getBalance(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {
        // The base adapter appends 元 to this value when binding.
        return item.balance;
    }

    @Override
    void onItemClick(int position) {
        // With no callback registered, a tap has no effect.
        if (callback != null) {
            callback.onBallItem(position);
        }
    }

    public interface OnWithdrawBallCallback {
        void onBallItem(int position);
    }
}

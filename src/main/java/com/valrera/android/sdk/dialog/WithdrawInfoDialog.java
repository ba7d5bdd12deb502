/*
 * Builds a title-less dialog whose only content is a padded, 16sp TextView with the fixed withdraw
 * notice.
 */
package com.valrera.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * Withdraw notice shown before a withdrawal; callers act on dismiss.
 */
public class WithdrawInfoDialog extends Dialog {

    public WithdrawInfoDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView, which it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tvInfo = new TextView(activity);
        // Converts 20dp to pixels; at a density of 3.0 the padding is 60 px on each side.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        tvInfo.setPadding(padding, padding, padding, padding);
        tvInfo.setTextSize(16);
        tvInfo.setText("提现将在1-3个工作日内到账微信零钱");
        setContentView(tvInfo);
    }
}

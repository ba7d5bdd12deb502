/*
 * A BaseInterView dialog telling the user they have a withdraw or draw chance, with the current
 * cash balance from XSBusiSdk. The isWithdrawTip flag fixed at construction picks the texts. In
 * both modes the button closes the dialog and then calls XSBusiSdk.openWithdraw.
 * showLuckyDrawTipView opens it on the main activity held by AdVideoHelper, for callers that have
 * no activity reference.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

/**
 * 抽奖引导对话框
 */
public class LuckyDrawTipView extends BaseInterView {
    private ViewGroup luckyDrawTipSpan;
    private TextView tvDrawTip;
    private TextView tvDrawOp;

    /**
     * True selects the withdraw texts and false the draw texts; it is read once, in initView.
     */
    private boolean isWithdrawTip;


    /**
     * Does nothing if the main activity is gone or finishing. Otherwise the dialog is built on the
     * UI thread, on that same activity, unless it has started finishing by then.
     */
    public static void showLuckyDrawTipView(final boolean isFirst) {
        if(AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null || AdVideoHelper.mainActivity.get().isFinishing()) return;

        final Activity activity = AdVideoHelper.mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // isFirst is passed as isWithdrawTip, so true shows the withdraw version.
                if (!activity.isFinishing()) new LuckyDrawTipView(activity, isFirst).show();
            }
        });
    }

    /**
     * Takes a boxed Boolean, so null throws NullPointerException when unboxed. The layout must be
     * set before initView, because initView looks up views in it.
     */
    public LuckyDrawTipView(Activity activity, Boolean isWithdrawTip) {
        super(activity);

        this.isWithdrawTip = isWithdrawTip;

        setContentView(R.layout.manman_dialog_luckydrawtip_layout);

        initView();
    }

    /**
     * Returns the tip container found in initView.
     */
    @Override
    public View getContentView() {
        return luckyDrawTipSpan;
    }

    private void initView() {
        luckyDrawTipSpan = findViewById(R.id.drawTipSpan);
        tvDrawTip = findViewById(R.id.drawTip);
        tvDrawTip.getPaint().setFakeBoldText(true);
        tvDrawOp = findViewById(R.id.drawOp);
        tvDrawOp.getPaint().setFakeBoldText(true);

        if (isWithdrawTip) {
                // The balance is read once, when the dialog is built, and is not refreshed while
                // it stays open.
                tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>新手提现</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
                tvDrawOp.setText("立即提现");
        } else {
                tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>抽奖</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
                tvDrawOp.setText("立即抽奖");
        }
        // Both modes lead to the withdraw screen; the dialog is dismissed before it opens.
        tvDrawOp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LuckyDrawTipView.this.dismiss();
                XSBusiSdk.openWithdraw();
            }
        });
    }
}

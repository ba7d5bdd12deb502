/*
 * Runs a withdrawal screen with two selectable grids, one of cash tiers and one of 2048-count
 * tiers, plus overlays for the record list, a success tip, WX login and a failed-condition tip.
 * initData shows cached balances and then chains two SDK config requests; when both return, the
 * results are filtered into the grids and the first cash tier is selected if one exists. A tap in
 * either grid stores that item and clears the other grid's item, so the withdraw button, the
 * WX-bind retry and the condition panel all act on one selection at a time. Withdrawal runs local
 * checks in a fixed order, shows a progress tip on the first unmet condition, and otherwise calls
 * the SDK and updates balances and configs from its result.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.adapter.WithdrawAmountAdapter;
import com.valrera.android.sdk.adapter.WithdrawBallAdapter;
import com.valrera.android.sdk.dialog.WithdrawInfoDialog;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both adapter callbacks, so taps in the two grids arrive at onAmountItem and
 * onBallItem.
 */
public class WithdrawActivity2 extends BaseActivity implements WithdrawAmountAdapter.OnWithdrawAmountCallback, WithdrawBallAdapter.OnWithdrawBallCallback {
    /**
     * Selects which condition panel updateConditions fills and shows, hiding the other panel.
     */
    private static final int CONDITIONS_AMOUNT = 0;
    private static final int CONDITIONS_BALL = 1;

    /**
     * Compared with XSBusiSdk.getWithdrawMode() for the 0.3 tier, and passed to the error tip,
     * where it picks the title image and whether vErrorTipText is visible.
     */
    private static final int MODE_WITHDRAW_RED = 0;
    private static final int MODE_WITHDRAW_2048 = 1;

    /**
     * Indexes into the filtered grid lists. A tap sets one index and sets the other to -1, which
     * updateListData passes on so the other grid shows no current item.
     */
    private int amountPosition;
    private int ballPosition;
    /**
     * A tap sets one of itemAmount and itemBall and sets the other to null; the withdraw click and
     * the bind retry try itemAmount first.
     */
    private WithdrawItemV3 itemAmount;
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs itemBall;

    private TextView tvAmount;
    private TextView tvCount2048;
    private TextView tvWithdrawInfo;
    private WithdrawAmountAdapter withdrawAmountAdapter;
    private WithdrawBallAdapter withdrawBallAdapter;
    private LinearLayout llAmountConditions;
    private LinearLayout llBallConditions;
    private TextView tvAmountCTitle;
    private TextView tvAmountCInfo;
    private TextView tvBallCTitle;
    private TextView tvBallCInfo;
    private View withdrawSucTip;
    private CheckBox wxLoginCb;
    private View wxLoginBtn;
    private View wxLoginSpan;

    /**
     * Both fields are set together, and only when both config requests succeed; the tier lists are
     * rebuilt from them.
     */
    private WithdrawConfigBean withdrawConfig;
    private WithdrawConfigV6Bean withdrawConfigV6Bean;

    // 提现明细
    private View withdrawRecordSpan;
    /**
     * Shared by RecordAdapter and the row click listener, so a list position maps straight to a
     * record here. Changes are followed by notifyDataSetChanged.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();
    private RecordAdapter recordAdapter;

    // 错误提示
    private View vErrorTipSpan;
    private ImageView ivErrorTipTitle;
    private View vErrorTipClose;
    private View vErrorTipOK;
    private View vErrorTipText;
    private TextView tvErrorTipInfo;
    private TextView tvErrorTipProText;
    private ProgressBar pbErrorTipPro;

    @Override
    protected int getLayoutResId() {
        return R.layout.qdp_activity_withdraw2;
    }

    @Override
    protected void initView() {
        super.initView();
        RecyclerView rvAmountList = findViewById(R.id.rv_amount_list);
        // A three-column grid with vertical scrolling turned off, so the RecyclerView never
        // scrolls its own rows.
        rvAmountList.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Both grids use the same item layout; each adapter reports taps through its own callback
        // set below.
        withdrawAmountAdapter = new WithdrawAmountAdapter(this, R.layout.qdp_item_withdraw_new);
        rvAmountList.setAdapter(withdrawAmountAdapter);
        withdrawAmountAdapter.setOnWithdrawAmountCallback(this);

        RecyclerView rvBallList = findViewById(R.id.rv_ball_list);
        rvBallList.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        withdrawBallAdapter = new WithdrawBallAdapter(this, R.layout.qdp_item_withdraw_new);
        rvBallList.setAdapter(withdrawBallAdapter);
        withdrawBallAdapter.setOnWithdrawBallCallback(this);

        tvAmount = findViewById(R.id.tv_amount);
        tvCount2048 = findViewById(R.id.tv_count_2048);

        llAmountConditions = findViewById(R.id.ll_amount_conditions);
        llBallConditions = findViewById(R.id.ll_ball_conditions);
        tvAmountCTitle = findViewById(R.id.tv_amount_condition_title);
        tvAmountCInfo = findViewById(R.id.tv_amount_condition_info);
        tvBallCTitle = findViewById(R.id.tv_ball_condition_title);
        tvBallCInfo = findViewById(R.id.tv_ball_condition_info);

        tvWithdrawInfo = findViewById(R.id.tv_withdraw_info);

        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        ListView recordList = findViewById(R.id.recordList);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);
        // The adapter reads curRecords directly, so the clicked position indexes the same record
        // that the row shows.
        recordList.setOnItemClickListener((parent, view, position, id) -> {
            WithdrawRecord record = curRecords.get(position);
            showToast(record.info);
        });

        findViewById(R.id.withdrawRecordClose).setOnClickListener(v -> dismissWithdrawRecord());
        findViewById(R.id.llRecord).setOnClickListener(v -> showWithdrawRecord());

        // Clicks with no selection do nothing. When a cash tier is selected, that tier is used.
        findViewById(R.id.withdraw).setOnClickListener(v -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else if (itemBall != null) {
                withdrawBall(itemBall);
            }
        });

        TextView userId = findViewById(R.id.userId);
        // The id text is replaced only when getTdid returns a non-empty value; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(UnityNative.getTdid())) {
            userId.setText(UnityNative.getTdid());
        }

        // These lookups must run before any overlay is shown and before onKeyDown, which reads the
        // visibility of all four overlays.
        initWithdrawSucTipView();
        initWxLoginView();
        initWithdrawErrorTipView();
    }

    @Override
    protected void initData() {
        // Shows cached SDK values straight away, before the config request returns.
        tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
        tvCount2048.setText(XSBusiSdk.get2048Count() + "个");
        // The loading state lasts until both chained config callbacks finish; it is cleared on the
        // UI thread in the inner callback.
        showLoading();
        updateWithdrawConfig();
    }

    private void updateWithdrawConfig() {
        // getBallWithdrawConfig is requested only from inside the first callback, so both results
        // reach the inner lambda together. UI work is skipped once the activity is finishing, and
        // it is posted with runOnUiThread because the callbacks may arrive off the main thread.
        XSBusiSdk.getNewWithdrawConfig((configBean -> XSBusiSdk.getBallWithdrawConfig((bean) -> {
            if (!isFinishing()) {
                WithdrawActivity2.this.runOnUiThread(() -> {
                    hideLoading();
                    // On any missing result, the config fields keep their earlier values and the
                    // grids keep their current data; only a toast is shown.
                    if (configBean == null || bean == null || bean.xiGuaExplainV3 == null) {
                        showToast("获取提现配置失败");
                        return;
                    }
                    // Both fields must be set before initListData, because it and onAmountItem
                    // read them to rebuild the filtered lists.
                    WithdrawActivity2.this.withdrawConfig = configBean;
                    WithdrawActivity2.this.withdrawConfigV6Bean = bean;
                    initListData();
                    updateWithdrawInfo(withdrawConfig);
                });
            }
        })));
    }

    /**
     * Type 1 cash entries stay only while hasDelete() is false and residue is positive; entries of
     * every other type always stay. Example: entries [type 1 residue 0, type 2, type 1 residue 1]
     * give [type 2, type 1 residue 1], so index 0 is the type 2 entry.
     */
    private void initListData() {
        List<WithdrawItemV3> amountList = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type == 1) {
                if (!XSBusiSdk.hasDelete() && withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                    amountList.add(withdrawConfig.withdrawConfigs.get(i));
                }
            } else {
                amountList.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        // Grid positions are positions in this filtered list; onAmountItem repeats the same filter
        // to turn a tap position back into an entry.
        withdrawAmountAdapter.setData(amountList);

        // Ball entries are kept only while residue is positive; onBallItem repeats this filter for
        // the same reason.
        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> configsList = new ArrayList<>();
        for (int i = 0 ; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i ++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                configsList.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }
        withdrawBallAdapter.setData(configsList);

        // Index 0 is selected only when an amount entry survives the filter; otherwise no amount
        // item is selected. updateConditions also runs inside onAmountItem, so this later call
        // only redraws the same amount panel.
        if (amountList.isEmpty()) {
            this.itemAmount = null;
            return;
        }
        this.onAmountItem(0);
        updateConditions(CONDITIONS_AMOUNT);
    }

    /**
     * The panel for the given type reads that type's selected item (itemAmount or itemBall), so
     * that item must already be set. The rule line always starts with the item's tipBar1. Progress
     * lines are then added only for the first unmet condition.
     */
    private void updateConditions(int type) {
        if (type == CONDITIONS_AMOUNT) {
            llAmountConditions.setVisibility(View.VISIBLE);
            llBallConditions.setVisibility(View.GONE);
            tvAmountCTitle.setText(itemAmount.balance + "元提现说明：");
            tvAmountCInfo.setText("【提现条件】：" + itemAmount.tipBar1);
            // The tier is matched by its balance string. In the 2048 mode, the 0.3 tier replaces
            // the rule line with a red-packet requirement and the number already claimed.
            if ("0.3".equals(itemAmount.balance) && XSBusiSdk.getWithdrawMode() == MODE_WITHDRAW_2048) {
                tvAmountCInfo.setText("【提现条件】：领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
                tvAmountCInfo.append("\n【已领取红包】：" + XSBusiSdk.getSUCCCount() + "个");
            }
            // Progress lines appear only when the balance is covered. Example: balance "1", cash
            // "1.5", daysLogin 2 of totalDdays 7 adds the login-days line and today's 2048 count;
            // the level line is shown only once the days are met.
            if (Utils.getFloatValue(itemAmount.balance) <= Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
                if (withdrawConfig == null) {
                    return;
                }
                if (itemAmount.daysLogin < itemAmount.totalDdays) {
                    tvAmountCInfo.append("\n【已累计登录天数】：" + itemAmount.daysLogin + "天");
                    tvAmountCInfo.append("\n【今日合成2048数】：" + XSBusiSdk.getDaily2048Count() + "个");
                } else if (withdrawConfig.level < itemAmount.totalLevel) {
                    tvAmountCInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
                }
            }
        } else if (type == CONDITIONS_BALL) {
            llAmountConditions.setVisibility(View.GONE);
            llBallConditions.setVisibility(View.VISIBLE);
            tvBallCTitle.setText(itemBall.balance + "元提现说明：");
            tvBallCInfo.setText("【提现条件】：" + itemBall.tipBar1);
            // The 2048 count is checked first. When it is below spTotalGates, only the current
            // count is added and the later checks are skipped.
            if (XSBusiSdk.get2048Count() < itemBall.spTotalGates) {
                tvBallCInfo.append("\n【当前数量】：" + XSBusiSdk.get2048Count() + "个");
            } else if (withdrawConfigV6Bean == null || withdrawConfigV6Bean.xiGuaExplainV3 == null) {
                return;
            } else if (itemBall.daysLogin < itemBall.totalDdays) {
                tvBallCInfo.append("\n【已累计登录天数】：" + itemBall.daysLogin + "天");
                tvBallCInfo.append("\n【今日合成2048数】：" + XSBusiSdk.getDaily2048Count() + "个");
            } else if (withdrawConfigV6Bean.xiGuaExplainV3.level < itemBall.totalLevel) {
                tvBallCInfo.append("\n【当前等级】：" + withdrawConfigV6Bean.xiGuaExplainV3.level + "级");
            }
        }
    }

    /**
     * Pushes both selections to the adapters; the cleared grid receives -1.
     */
    private void updateListData() {
        withdrawAmountAdapter.setCurrentPosition(amountPosition);
        withdrawAmountAdapter.notifyDataSetChanged();
        withdrawBallAdapter.setCurrentPosition(ballPosition);
        withdrawBallAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAmountItem(int position) {
        List<WithdrawItemV3> amountList = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type == 1) {
                if (!XSBusiSdk.hasDelete() && withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                    amountList.add(withdrawConfig.withdrawConfigs.get(i));
                }
            } else {
                amountList.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        this.itemAmount = amountList.get(position);
        // Clearing itemBall makes every later withdraw action use this cash tier.
        this.itemBall = null;
        this.amountPosition = position;
        this.ballPosition = -1;
        this.updateConditions(CONDITIONS_AMOUNT);
        this.updateListData();
    }

    @Override
    public void onBallItem(int position) {
        this.itemAmount = null;
        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> configsList = new ArrayList<>();
        for (int i = 0 ; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i ++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                configsList.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }
        this.itemBall = configsList.get(position);
        this.amountPosition = -1;
        this.ballPosition = position;
        this.updateConditions(CONDITIONS_BALL);
        this.updateListData();
    }

    /**
     * Joins the tip lines with newlines and then removes the last newline. Example: ["a", "b"]
     * builds "a\nb\n" and shows "a\nb". A null or empty array returns early and leaves the current
     * text.
     */
    private void updateWithdrawInfo(WithdrawConfigBean config) {
        if (config.tipBarList == null || config.tipBarList.length <= 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : config.tipBarList) {
            stringBuilder.append(str);
            stringBuilder.append("\n");
        }
        // At least one newline was appended, so the length is at least 1 here.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        tvWithdrawInfo.setText(stringBuilder.toString());
    }

    /**
     * The checks run in order: WX binding, selection, loaded config, remaining residue for type 1,
     * the 0.3 red-packet rule, cash balance for type 2, login days, then level. The first failure
     * shows a toast, the login overlay or the error tip, and returns without a request.
     */
    private void withdrawAmount(WithdrawItemV3 item) {
        // An unbound user gets the login overlay; after a successful bind, tryBindWx calls this
        // again with the current selection.
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }
        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (this.withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (item.type == 1 && item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }
        if ("0.3".equals(item.balance) && XSBusiSdk.getWithdrawMode() == MODE_WITHDRAW_2048
                && XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
            showToast("领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
            return;
        }

        // 余额不足提示
        if (item.type == 2) {
            // The progress bar gets floored integers while the text under it shows the raw
            // strings. Example: user amount "0.75" and balance "1" give progress 0 of max 1, the
            // text "0.75/1", and a shortfall from formatFloatStr(0.25).
            if (Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount())
                    && withdrawConfig != null) {
                String notEnough = Utils.formatFloatStr(Utils.getFloatValue(item.balance) - Utils.getFloatValue(XSBusiSdk.getUserAmount()));
                showWithdrawErrorTip(MODE_WITHDRAW_RED, "余额满" + item.balance + "元即可提现,还差<font color=#FC6A59>" + notEnough + "元</font>",
                        (int) Math.floor(Utils.getFloatValue(XSBusiSdk.getUserAmount())),
                        (int) Math.floor(Utils.getFloatValue(item.balance)),
                        XSBusiSdk.getUserAmount(), item.balance);
                return;
            }
        }

        // 累计登录天数
        if (item.daysLogin < item.totalDdays) {
            // When today's 2048 count is still under the daily goal, the tip shows what is left
            // for today; otherwise it shows the days left. Example: goal 5, daily count 3 gives
            // "2个2048" and progress 3/5.
            if (XSBusiSdk.getLogin2048() > XSBusiSdk.getDaily2048Count()) {
                showWithdrawErrorTip(MODE_WITHDRAW_RED, "累计登录" + item.totalDdays + "天，" + "每天合成" + XSBusiSdk.getLogin2048() + "个2048即可提现，今日还需合成<font color=#FC6A59>"
                                + (XSBusiSdk.getLogin2048() - XSBusiSdk.getDaily2048Count()) + "个2048</font>",
                        XSBusiSdk.getDaily2048Count(), XSBusiSdk.getLogin2048());
            } else {
                showWithdrawErrorTip(MODE_WITHDRAW_RED, "累计登录" + item.totalDdays + "天，" + "每天合成" + XSBusiSdk.getLogin2048() + "个2048即可提现，还差<font color=#FC6A59>"
                                + (item.totalDdays - item.daysLogin) + "天</font>",
                        item.daysLogin, item.totalDdays);
            }
            return;
        }

        // 等级
        if (withdrawConfig != null && withdrawConfig.level < item.totalLevel) {
            showWithdrawErrorTip(MODE_WITHDRAW_RED, "等级达到" + item.totalLevel + "即可提现，" + "还差" + (item.totalLevel - withdrawConfig.level) + "级",
                    withdrawConfig.level, item.totalLevel);
            return;
        }

        // hideLoading runs at the start of the callback, before the finishing check.
        showLoading();
        XSBusiSdk.withdraw(this, item.id, result -> {
            hideLoading();
            if (!isFinishing()) {
                WithdrawActivity2.this.runOnUiThread(() -> {
                    // The balance text is refreshed from the SDK for every result code, before the
                    // code is checked.
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    showToast(result.msg);
                    // Code "1007" reopens the login overlay and returns before the refresh check.
                    // Code "0" shows the success overlay with the tier amount. Any code with
                    // refresh set reloads both configs and rebuilds the grids.
                    if (result.code.equals("1007")) {
                        showWXLoginView();
                        return;
                    } else if (result.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        TextView tvTip = findViewById(R.id.rewardText);
                        tvTip.setText(item.balance);
                    }
                    if (result.refresh) {
                        updateWithdrawConfig();
                    }
                });
            }
        });
    }

    /**
     * Runs the same check order as withdrawAmount, except that a 2048-count requirement replaces
     * the cash checks. Example: spTotalGates 10 with 4 owned shows "还差6个" and progress 4/10.
     */
    private void withdrawBall(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }
        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        // The level check below reads xiGuaExplainV3, so both levels of the config must be
        // present.
        if (this.withdrawConfigV6Bean == null || this.withdrawConfigV6Bean.xiGuaExplainV3 == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }

        // 2048 数量
        int requireCount = item.spTotalGates;
        int count2048 = XSBusiSdk.get2048Count();
        if (requireCount > count2048) {
            showWithdrawErrorTip(MODE_WITHDRAW_2048, "消耗" + requireCount + "个2048即可提现，还差<font color=#FC6A59>"
                    + (requireCount - count2048) + "个</font>",
                    count2048, requireCount);
            return;
        }

        // 累计登录天数
        if (item.daysLogin < item.totalDdays) {
            if (XSBusiSdk.getLogin2048() > XSBusiSdk.getDaily2048Count()) {
                showWithdrawErrorTip(MODE_WITHDRAW_2048, "累计登录" + item.totalDdays + "天，" + "每天合成" + XSBusiSdk.getLogin2048() + "个2048即可提现，今日还需合成<font color=#FC6A59>"
                                + (XSBusiSdk.getLogin2048() - XSBusiSdk.getDaily2048Count()) + "个2048</font>",
                        XSBusiSdk.getDaily2048Count(), XSBusiSdk.getLogin2048());
            } else {
                showWithdrawErrorTip(MODE_WITHDRAW_2048, "累计登录" + item.totalDdays + "天，" + "每天合成" + XSBusiSdk.getLogin2048() + "个2048即可提现，还差<font color=#FC6A59>"
                                + (item.totalDdays - item.daysLogin) + "天</font>",
                        item.daysLogin, item.totalDdays);
            }
            return;
        }

        // 等级
        if (withdrawConfigV6Bean.xiGuaExplainV3.level < item.totalLevel) {
            showWithdrawErrorTip(MODE_WITHDRAW_2048, "等级达到" + item.totalLevel + "即可提现，" + "还差" + (item.totalLevel - withdrawConfigV6Bean.xiGuaExplainV3.level) + "级",
                    withdrawConfigV6Bean.xiGuaExplainV3.level, item.totalLevel);
            return;
        }

        showLoading();
        // The callback has the same structure as the cash withdrawal callback, and it also
        // refreshes the 2048 count shown on screen.
        XSBusiSdk.withdrawBall(item.id, result -> {
            hideLoading();
            if (!isFinishing()) {
                WithdrawActivity2.this.runOnUiThread(() -> {
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    tvCount2048.setText(XSBusiSdk.get2048Count() + "个");
                    showToast(result.msg);
                    if (result.code.equals("1007")) {
                        showWXLoginView();
                        return;
                    } else if (result.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        TextView tvTip = findViewById(R.id.rewardText);
                        tvTip.setText(item.balance);
                    }
                    if (result.refresh) {
                        updateWithdrawConfig();
                    }
                });
            }
        });
    }

    /**
     * When unbound, a successful bind calls this method again with the same tip, and the balance
     * check runs on that retry.
     */
    public void onLuckyWithdraw(WithdrawTip withdrawTip) {
        if (!XSBusiSdk.isWXBind()) {
            XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {

                @Override
                public void onWxBindSuccess() {
                    onLuckyWithdraw(withdrawTip);
                }

                @Override
                public void onWxBindError(String errMsg) {
                    showToast("" + errMsg);
                }
            });
        } else if (Utils.getFloatValue(withdrawTip.value) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
            // A tip value above the cash balance gives only the insufficient-balance toast.
            SafeToast.show(ValreRaApplication.mApplication, "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
        } else {
            // When the balance is enough, a fixed conditions toast is shown and an event is
            // logged; no withdrawal request is sent here.
            SafeToast.show(ValreRaApplication.mApplication, "需完成累计登录，且等级达到30级即可提现", Toast.LENGTH_SHORT);
            UnityNative.OnEvent("LUKYWITHDRAW");
        }
    }

    /**
     * Closing the success overlay only hides it, while its action button finishes the activity.
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        findViewById(R.id.withdrawSucClose).setOnClickListener(v -> withdrawSucTip.setVisibility(View.GONE));
        findViewById(R.id.rewardOp).setOnClickListener(v -> finish());
    }

    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        TextView wxLoginText = findViewById(R.id.wxLoginText);
        wxLoginText.getPaint().setFakeBoldText(true);
        TextView wxLoginTipText = findViewById(R.id.wxLoginTipText);
        wxLoginTipText.getPaint().setFakeBoldText(true);
        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });
        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView wxLoginPrivacyText = findViewById(R.id.wxLoginPrivacyText);
        wxLoginPrivacyText.getPaint().setFakeBoldText(true);
        wxLoginPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's own text is rebuilt as a span string, and LinkMovementMethod, set above,
        // makes the spans respond to taps.
        wxLoginPrivacyText.setText(getClickableSpan(wxLoginPrivacyText.getText().toString()));
    }

    /**
     * Each listener opens a fixed web page through ACTION_VIEW. A span covers the first occurrence
     * of each four-character term, so its end is start + 4, the length of the term.
     */
    private SpannableString getClickableSpan(String src) {
        View.OnClickListener privacy = v -> {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.studio.example/legal/pprivacy.html"));
            startActivity(intent);
        };
        View.OnClickListener service = v -> {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.studio.example/legal/pservice.html"));
            startActivity(intent);
        };

        SpannableString spannableString = new SpannableString(src);
        int indexPrivacy = src.indexOf("隐私政策");
        int indexService = src.indexOf("用户协议");
        spannableString.setSpan(new Clickable(privacy), indexPrivacy, indexPrivacy + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new Clickable(service), indexService, indexService + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Each call resets the checkbox default: unchecked for a coop channel without attr, or for the
     * named channel, and checked otherwise. The button listener is set again on every call,
     * replacing the earlier one.
     */
    private void showWXLoginView() {
        wxLoginSpan.setVisibility(View.VISIBLE);
        if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
            wxLoginCb.setChecked(false);
        } else if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
            wxLoginCb.setChecked(false);
        } else {
            wxLoginCb.setChecked(true);
        }
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binding starts only with the box checked, and the overlay is hidden first.
                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx();
                } else {
                    SafeToast.show(WithdrawActivity2.this, "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Both outcomes hide the overlay. On success the current selection, if there is one, is
     * withdrawn again, so the user does not need to press withdraw a second time.
     */
    private void tryBindWx() {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {

            @Override
            public void onWxBindSuccess() {
                wxLoginSpan.setVisibility(View.GONE);
                if (itemAmount != null) {
                    withdrawAmount(itemAmount);
                } else if (itemBall != null) {
                    withdrawBall(itemBall);
                }
            }

            @Override
            public void onWxBindError(String errMsg) {
                wxLoginSpan.setVisibility(View.GONE);
                showToast("" + errMsg);
            }
        });
    }

    private void showWithdrawInfoPop() {
        if (!XSBusiSdk.isWXBind()) {
            return;
        }
        WithdrawInfoDialog dialog = new WithdrawInfoDialog(WithdrawActivity2.this);
        dialog.show();
        dialog.setOnDismissListener(dialog1 -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else if (itemBall != null) {
                withdrawBall(itemBall);
            }
        });
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    /**
     * The list is cleared and redrawn before the overlay opens, so records from an earlier open
     * are not shown while page 0 loads.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);
        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {

            @Override
            public void onWithdrawRecordResult(WithdrawRecordList result) {
                if (!isFinishing()) {
                    WithdrawActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Code "0" with data replaces the list. Code "0" with no data leaves the list cleared by
     * showWithdrawRecord. Any other code shows the message.
     */
    private void onWithdrawResultGet(WithdrawRecordList records) {
        if ("0".equals(records.code)) {
            if (records.data != null && !records.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(records.data);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            showToast("" + records.msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            } else if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            } else if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            } else if (vErrorTipSpan.getVisibility() == View.VISIBLE) {
                vErrorTipSpan.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reads curRecords directly with no copy of its own, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int position) {
            return curRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated without a parent, and their views are cached in a ViewHolder
            // stored as the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(WithdrawActivity2.this).inflate(R.layout.qdp_item_withdrawrecord_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.itemView = convertView.findViewById(R.id.container);
                viewHolder.tvDate = convertView.findViewById(R.id.date);
                viewHolder.tvAmount = convertView.findViewById(R.id.amount);
                viewHolder.tvAmount.getPaint().setFakeBoldText(true);
                viewHolder.tvInfo = convertView.findViewById(R.id.statusInfo);
                viewHolder.vStatus = convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            }
            WithdrawRecord current = curRecords.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Only the last row gets a 10dp bottom margin. Other rows set the margin back to 0,
            // because a recycled view may still carry it. The cast requires the container's layout
            // params to be FrameLayout.LayoutParams.
            if (position == getCount() - 1) {
                ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                params.bottomMargin = Utils.dip2px(WithdrawActivity2.this, 10);
                viewHolder.itemView.setLayoutParams(params);
            } else {
                ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                params.bottomMargin = 0;
                viewHolder.itemView.setLayoutParams(params);
            }
            // Each space in the date becomes a line break, so a date and a time separated by a
            // space take two lines.
            viewHolder.tvDate.setText(current.date.replace(" ", "\n"));
            viewHolder.tvAmount.setText("+" + current.amount + "元");
            viewHolder.vStatus.setVisibility(View.VISIBLE);
            viewHolder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            // The status is chosen by searching the message text, and the first match wins.
            // Success keeps the green amount, failure turns it red, review shows its own icon, and
            // anything else hides the icon.
            if (current.msg.contains("成功")) {
                viewHolder.vStatus.setBackgroundResource(R.mipmap.qdp_ic_withdraw_success);
            } else if (current.msg.contains("失败")) {
                viewHolder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                viewHolder.vStatus.setBackgroundResource(R.mipmap.qdp_ic_withdraw_failure);
            } else if (current.msg.contains("审核")) {
                viewHolder.vStatus.setBackgroundResource(R.mipmap.qdp_ic_withdraw_review);
            } else {
                viewHolder.vStatus.setVisibility(View.GONE);
            }
            viewHolder.tvInfo.setText(current.info);
            return convertView;
        }

        private class ViewHolder {
            public View vStatus;
            public TextView tvInfo;
            public TextView tvDate;
            public TextView tvAmount;
            public View itemView;
        }

    }

    /**
     * The OK button finishes the activity, while close only hides the tip.
     */
    private void initWithdrawErrorTipView() {
        vErrorTipSpan = findViewById(R.id.witdrawErrorSpan);
        ivErrorTipTitle = findViewById(R.id.withdrawErrorTitle);
        vErrorTipClose = findViewById(R.id.withdrawErrorClose);
        vErrorTipClose.setOnClickListener(v -> vErrorTipSpan.setVisibility(View.GONE));
        vErrorTipOK = findViewById(R.id.withdrawErrorOK);
        vErrorTipOK.setOnClickListener(v -> finish());
        vErrorTipText = findViewById(R.id.withdrawErrorTip);
        tvErrorTipInfo = findViewById(R.id.withdrawErrorInfo);
        pbErrorTipPro = findViewById(R.id.withdrawErrorPro);
        tvErrorTipProText = findViewById(R.id.withdrawErrorProText);
    }

    /**
     * Used when the text should show the original amount strings while the bar uses integer
     * values.
     */
    private void showWithdrawErrorTip(int mode, String info, int progress, int max, String currentAmount, String ofAmount) {
        updateWithdrawErrorView(mode, info);
        pbErrorTipPro.setMax(max);
        pbErrorTipPro.setProgress(progress);
        tvErrorTipProText.setText(currentAmount + "/" + ofAmount);
    }

    /**
     * The text under the bar shows the same integers as the bar, as "progress/max".
     */
    private void showWithdrawErrorTip(int mode, String info, int progress, int max) {
        updateWithdrawErrorView(mode, info);
        pbErrorTipPro.setMax(max);
        pbErrorTipPro.setProgress(progress);
        tvErrorTipProText.setText(progress + "/" + max);
    }

    /**
     * Mode picks the title image and whether the extra tip text shows; any other value keeps the
     * previous image. Html.fromHtml renders the font-colour tags inside the info strings.
     */
    private void updateWithdrawErrorView(int mode, String info) {
        vErrorTipSpan.setVisibility(View.VISIBLE);
        if (mode == MODE_WITHDRAW_RED) {
            ivErrorTipTitle.setImageResource(R.mipmap.ic_withdraw_error_red);
            vErrorTipText.setVisibility(View.VISIBLE);
        } else if (mode == MODE_WITHDRAW_2048) {
            ivErrorTipTitle.setImageResource(R.mipmap.ic_withdraw_error_2048);
            vErrorTipText.setVisibility(View.GONE);
        }
        tvErrorTipInfo.setText(Html.fromHtml(info));
    }

    /**
     * Passes span taps to the given listener and draws the span in red with no underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 通知刷新主界面
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
    }
}

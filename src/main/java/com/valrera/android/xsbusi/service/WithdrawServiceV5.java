/*
 * Loads the list of cash withdrawal amounts from the server and withdraws one of them. A load is
 * started through checkConfigUpdate, and its outcome arrives in onUpdateConfigSuccess or
 * onUpdateConfigFailOver, which answer the single waiting config callback. The static isExpired
 * flag forces a reload on the next request; a successful or server-failed withdrawal sets it
 * again, and a success also sets WithdrawServiceV6's flag. withdraw checks binding, the blackBox
 * token, the item and the balance locally before it posts anything. Every successful load also
 * runs the one-time "withdraw_300" notice, whose told state persists in DataCenter.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV5;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 金额提现：提现列表和金额档位的提现。
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigV5> {

    /**
     * Static, so it is shared by every instance and can be read by other services and tests; it is
     * true until a load succeeds.
     */
    public static volatile boolean isExpired = true;

    /**
     * DataCenter flag that reads 1 once the game has been told about the 300 amount, and 0 or
     * absent before that.
     */
    private static final String KEY_300_TOLD = "withdraw_300_told";
    /**
     * Codes sent to the withdraw callback, one for each local or request failure; a success is
     * reported with 0.
     */
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;

    private WithdrawConfigCallback configCallback;

    @Override
    protected boolean isExpired() {
        // A reload is needed when the flag is set or any link of config.data.withdrawConfigs is
        // missing, for example after a failed load has left config null.
        return isExpired || !hasConfig();
    }

    private boolean hasConfig() {
        return config != null && config.data != null && config.data.withdrawConfigs != null;
    }

    @Override
    protected String getRequestAction() {
        return "xigua/withdraw/config/v5";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        return map;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // Cleared before the callbacks run, so a callback that asks again gets the cached data
        // instead of starting another load.
        isExpired = false;
        // Any successful load can send the 300 notice, including one forced by
        // getWithdrawConfig(), so check300Withdraw only has to start a load.
        tell300();
        answerConfig(config.data);
    }

    @Override
    protected void onUpdateConfigFailOver() {
        answerConfig(null);
    }

    // The waiting callback is answered once, with null when the config could not be loaded.
    private void answerConfig(WithdrawConfigBean data) {
        WithdrawConfigCallback callback = configCallback;
        // Cleared before the call, so a callback that registers a new wait from inside is not
        // wiped afterwards.
        configCallback = null;
        if (callback != null) {
            callback.onWithdrawConfigGet(data);
        }
    }

    // 重新拉取提现列表
    public void getWithdrawConfig() {
        // Forces a reload without a callback of its own; a callback still waiting from
        // getWithdrawConfig(callback) is answered when the reload ends.
        isExpired = true;
        checkConfigUpdate();
    }

    public void getWithdrawConfig(WithdrawConfigCallback callback) {
        if (isExpired()) {
            configCallback = callback;
            checkConfigUpdate();
        } else {
            // The cached list is fresh, so the callback is answered at once on the caller's
            // thread.
            callback.onWithdrawConfigGet(config.data);
        }
    }

    public void withdraw(int id, final WithdrawCallback callback) {
        // The checks run in this order and stop at the first failure; each failure answers the
        // callback directly without any request.
        if (!UnityNative.hasRegister()) {
            callback.onWithdrawResult(new WithdrawResult(WithdrawServiceV6.CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // An empty blackBox from FMAgent makes the user retry later; a non-empty one is sent with
        // the request.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            callback.onWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            return;
        }
        WithdrawItemV3 item = null;
        if (hasConfig()) {
            // There is no break, so with duplicate ids the last matching item wins.
            for (WithdrawItemV3 each : config.data.withdrawConfigs) {
                if (each.id == id) {
                    item = each;
                }
            }
        }
        if (item == null) {
            callback.onWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            return;
        }
        // Type 1 items have a limited residue and are used up at 0 or below; other types ignore
        // residue.
        if (item.type == 1 && item.residue <= 0) {
            callback.onWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            return;
        }
        // An unparseable balance reads as 0 and passes. For example, a balance of "20" against an
        // amount of 5.0 stops with 1005.
        if (Utils.getFloatValue(item.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            callback.onWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("blackBox", blackBox);
        map.put("n", id);
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        map.put("types", 2);
        postRequest("withdraw", map, new RequestHandler<WithdrawBeanV3>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawBeanV3 bean, String msg) {
                // Both the V5 and the V6 lists are marked stale, because a withdrawal changes what
                // they show.
                isExpired = true;
                WithdrawServiceV6.isExpired = true;
                // String concatenation turns a missing message into the text "null" rather than a
                // null reference.
                callback.onWithdrawResult(new WithdrawResult(0, bean.msg + "", true));
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                callback.onWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg + "", false));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                // A server error also marks the list stale, unlike a plain request failure, which
                // leaves the cache as it is.
                isExpired = true;
                callback.onWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg + "", true));
            }
        });
    }

    /**
     * Once the balance reaches the "300" amount and that item still has residue, the game is told
     * (event "withdraw_300"), only the first time. The amount list is loaded first when it never
     * was; the check then runs when it arrives.
     */
    public void check300Withdraw() {
        // A load starts only when there is no list and the user was never told, and its success
        // runs tell300. Once the flag is set, tell300 returns at once.
        if (!hasConfig() && DataCenter.getInt(KEY_300_TOLD, 0) == 0) {
            checkConfigUpdate();
        } else {
            tell300();
        }
    }

    private void tell300() {
        if (!hasConfig() || DataCenter.getInt(KEY_300_TOLD, 0) == 1) {
            return;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            // The balance text must be exactly "300", so "300.0" does not match; the user's amount
            // must also be at least 300.
            if ("300".equals(item.balance) && item.residue > 0
                    && ServiceManager.getService(GameDataService.class).getAmount() >= 300) {
                // The flag is stored before the bridge call, so later loads never send the event
                // again.
                DataCenter.putInt(KEY_300_TOLD, 1);
                BridgeHelper.getBridge().XSSdkCallback("withdraw_300", "{}");
                return;
            }
        }
    }
}

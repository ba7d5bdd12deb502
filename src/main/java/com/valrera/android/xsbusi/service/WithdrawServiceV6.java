/*
 * Fetches and caches a cash-out configuration from the server, and runs a cash-out request against
 * one configured item. getGameConfig either answers from the cached config or holds one callback
 * and starts a refresh through the base class, which reports back through onUpdateConfigSuccess or
 * onUpdateConfigFailOver. withdraw runs local checks in a fixed order (busy guard, registration,
 * device blackBox, item lookup, remaining count, balance) before posting the request. Every
 * outcome goes through sendWithdrawResult, which may refetch the config first, and then
 * onWithdrawComplete, which clears the busy state and fires the callback once. hasWithdraw reports
 * whether the 0.3 item can currently be claimed.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.google.gson.Gson;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV6;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV6 extends BaseService<WithdrawConfigV6> {

    /**
     * Static, so it is shared by every instance. It starts true so the first getGameConfig
     * triggers a fetch, and in this class it is set false only in onUpdateConfigSuccess.
     */
    public static volatile boolean isExpired = true;

    /**
     * Set at the start of withdraw and cleared only by onWithdrawComplete, so it stays set until a
     * result has been delivered.
     */
    private volatile boolean withdrawDoing;
    /**
     * Stops a second getGameConfig from starting another update while one is already running.
     */
    private volatile boolean getConfigDoing;

    /**
     * elapsedRealtime at the start of the current withdraw, used by the 90 second busy guard.
     */
    private volatile long withdrawTTL;
    private WithdrawCallback withdrawCallback;
    /**
     * Only one pending config callback is kept, so a second getGameConfig made while expired
     * replaces the first, and the first is never answered.
     */
    private WithdrawNewConfigCallback withdrawConfigCallback;
    /**
     * The item picked by the current withdraw. The network callbacks read it to subtract
     * spTotalGates, and it is cleared on completion.
     */
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs withdrawItem;
    /**
     * Wall-clock time of the last FMAgent.init. Starting at 0 makes the first getGameConfig call
     * init.
     */
    private long lastFMAgentInit = 0;

    /**
     * Bound to the main looper, so toasts and retry delays run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final String KEY_FIRST_OPEN = "first_open";

    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    /**
     * 10 minutes, or 600000 ms.
     */
    private static final int FMAGENT_INIT_PERIOD = 10 * 60 * 1000;
    public static final int CODE_WXBIND_ERROR = 1007;

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;

        // The callback is used once and then cleared, so a later update does not call it again.
        if (withdrawConfigCallback != null) {
            WithdrawConfigV6Bean data = handleWithdrawConfig4OPPO(config.data);
            withdrawConfigCallback.onWithdrawConfigGet(data);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;

        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        map.put("explainType", 1);
        return map;
    }

    /**
     * Re-inits FMAgent at most once per 10 minutes of wall-clock time. For example, with the last
     * init at t, a call at t+5min skips it and a call at t+11min inits again. When the config is
     * expired, the callback is stored and answered later from the update hooks.
     */
    public void getGameConfig(WithdrawNewConfigCallback callback) {
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_PERIOD) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        if (isExpired()) {
            withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            // The cached config is still valid, so the callback is answered at once and any
            // pending state is dropped.
            getConfigDoing = false;
            withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
        }
    }

    /**
     * Runs only when hasRealAttr is false. It rewrites tipBar1 in place on items whose balance
     * string matches exactly, so the changes persist in the cached config. Items with other
     * balances, including "0.30", are left as they are.
     */
    private WithdrawConfigV6Bean handleWithdrawConfig4OPPO(WithdrawConfigV6Bean data) {
        if (!XSBusiSdk.hasRealAttr() && data != null && data.xiGuaExplainV3 != null
                && data.xiGuaExplainV3.withdrawConfigs != null) {
            // The value is put into the tip texts for the four larger tiers only.
            int login2048 = XSBusiSdk.getLogin2048();
            for (WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs withdrawConfig : data.xiGuaExplainV3.withdrawConfigs) {
                if (withdrawConfig.balance.equals("0.3")) {
                    withdrawConfig.tipBar1 = "消耗1个2048即可提现";
                } else if (withdrawConfig.balance.equals("0.5")) {
                    withdrawConfig.tipBar1 = "消耗3个2048即可提现";
                } else if (withdrawConfig.balance.equals("25")) {
                    withdrawConfig.tipBar1 = "消耗15个2048\n累计登陆3天，并每天合成" + login2048 + "个2048\n用户等级到达30级即可提现";
                } else if (withdrawConfig.balance.equals("100")) {
                    withdrawConfig.tipBar1 = "消耗40个2048\n累计登陆7天，并每天合成" + login2048 + "个2048\n用户等级到达31级即可提现";
                } else if (withdrawConfig.balance.equals("300")) {
                    withdrawConfig.tipBar1 = "消耗80个2048\n累计登陆10天，并每天合成" + login2048 + "个2048\n用户等级到达32级即可提现";
                } else if (withdrawConfig.balance.equals("500")) {
                    withdrawConfig.tipBar1 = "消耗120个2048\n累计登陆15天，并每天合成" + login2048 + "个2048\n用户等级到达33级即可提现";
                }
            }
        }
        return data;
    }

    public void withdraw(int id, WithdrawCallback callback) {
        if (withdrawDoing) {
            // If busy and started less than 90000 ms ago, the call shows a toast and returns
            // without storing the callback. For example, a start at 10000 and a call at 70000 give
            // 60000, which is less than 90000, so the call is rejected. Past 90 s, the old flag is
            // treated as stale: an error is logged and the call proceeds.
            if (SystemClock.elapsedRealtime() - withdrawTTL < 1000 * 90) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                    }
                });
                return;
            } else {
                XSSDKDebug.onError("ERROR_WITHDRAW_1008");
            }
        }
        // State is set before the checks so that every early return below ends in
        // onWithdrawComplete, which resets it.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        withdrawCallback = callback;

        // 绑定微信
        if (!UnityNative.hasRegister()) {
            // With refresh false, the result goes straight to the callback without a config
            // refetch.
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }

        // The device blackBox from FMAgent. An empty value ends the attempt before any server
        // call.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        // Looked up in the cached config. On failure, refresh is true, so the list is reloaded
        // before the callback runs.
        withdrawItem = getWithdrawItemById(id);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }

        // Only type 1 items track residue. A residue of 0 blocks the withdraw, and daysUp 1
        // selects the daily-limit message.
        if (hasTimeLimit(withdrawItem)) {
            if (withdrawItem.residue == 0) {
                if (withdrawItem.daysUp == 1) {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
                } else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
                }
                return;
            }
        }

        // The balance string is parsed to a float and compared with the game amount. For example,
        // item "25" against an amount of 20.5 is rejected with no server call.
        if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }

        // Any exception while building or posting the request gives an error result with no
        // refresh.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("blackBox", blackBox);
            map.put("n", id);
            map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            map.put("dfdrRewardType", 2);
            map.put("types", 32);
            postRequest("withdraw", map, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBeanV3 bean, String extra) {
                    // On success, the item's spTotalGates is deducted from the 2048 count and a
                    // withdraw_2048 event is logged with the amount and counts. The result is then
                    // sent with refresh true. bean.msg + "" turns a null msg into "null".
                    ServiceManager.getService(RedPacketServiceV3.class).sub2048Count(withdrawItem.spTotalGates);
                    Map<String, Object> params = new HashMap<>();
                    params.put("withdraw_amount", withdrawItem.balance);
                    params.put("count_2048", XSBusiSdk.get2048Count());
                    params.put("red_count", XSBusiSdk.getSUCCCount());
                    XSSdk.onEvent("withdraw_2048", new Gson().toJson(params));
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, bean.msg + "", true));
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    onWithdrawRequestError(msg + "", false);
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    // All three branches refresh the list. Only RESPCODE_WAIT_WITHDRAW also
                    // deducts the 2048 count, as success does.
                    if (RESPCODE_HASDRAW.equals(code)) {
                        onWithdrawRequestError(msg + "", true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        ServiceManager.getService(RedPacketServiceV3.class).sub2048Count(withdrawItem.spTotalGates);
                        onWithdrawRequestError(msg + "", true);
                    } else {
                        onWithdrawRequestError(msg + "", true);
                    }
                }
            });
        } catch (Exception ex) {
            onWithdrawRequestError("提现异常", false);
        }
    }

    public void onWithdrawRequestError(String msg, boolean isRefreshWithdrawList) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, isRefreshWithdrawList));
    }

    /**
     * On the refresh path, the callback waits until the config refetch succeeds or gives up.
     */
    private void sendWithdrawResult(WithdrawResult result) {
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * Posts straight to the config action and does not go through checkConfigUpdate. On success,
     * it replaces config and calls restoreConfig before completing. retryCount 3 gives at most
     * three attempts, 2 s apart: a failure at 3 retries with 2, a failure at 2 retries with 1, and
     * a failure at 1 completes. The result is delivered in every case.
     */
    private void refreshWithdrawConfig(final WithdrawResult withdrawResult, final int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV6>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV6 bean, String extra) {
                config = bean;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    /**
     * The single exit of withdraw. Clearing the callback and item here makes the callback fire at
     * most once per withdraw.
     */
    private void onWithdrawComplete(WithdrawResult result) {
        withdrawDoing = false;
        withdrawTTL = 0;
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(result);
        }
        withdrawCallback = null;
        withdrawItem = null;
    }

    /**
     * Linear scan that returns the first item with a matching id, or null if there is none. It
     * requires config, its data and the item list to be loaded.
     */
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs getWithdrawItemById(int id) {
        for (WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item : config.data.xiGuaExplainV3.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private boolean hasTimeLimit(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {
        return item.type == 1;
    }

    @Override
    protected String getRequestAction() {
        return "xigua/rewardExplain/v3";
    }

    /**
     * Returns true only if the user amount, parsed as a double, is above 0.3 and some item with
     * balance "0.3" has non-zero residue, a 2048 count of at least spTotalGates, and a SUCC count
     * of at least the withdraw3 limit. For example, an amount of "0.3" is not above 0.3, so the
     * result is false.
     */
    public boolean hasWithdraw() {

        boolean hasWithdraw = false;

        if (null != config && null != config.data && null != config.data.xiGuaExplainV3 &&
                null != config.data.xiGuaExplainV3.withdrawConfigs && config.data.xiGuaExplainV3.withdrawConfigs.size() > 0) {
            double userAmount = Double.parseDouble(XSBusiSdk.getUserAmount());
            if (userAmount > 0.3) {
                for (int i = 0; i < config.data.xiGuaExplainV3.withdrawConfigs.size(); i++) {
                    WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs withdrawConfig = config.data.xiGuaExplainV3.withdrawConfigs.get(i);
                    int userSUCCCount = XSBusiSdk.getSUCCCount();
                    int userWithdraw3Limit = XSBusiSdk.getWithdraw3Limit();
                    if (withdrawConfig.balance.equals("0.3") && withdrawConfig.residue != 0) {
                        if (XSBusiSdk.get2048Count() >= withdrawConfig.spTotalGates && userSUCCCount >= userWithdraw3Limit) {
                            hasWithdraw = true;
                        }
                    }
                }
            }
        }
        return hasWithdraw;
    }
}

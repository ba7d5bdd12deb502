/*
 * Static facade used by the game and the SDK screens. Balance and counter reads, withdraw configs,
 * withdrawals, withdraw history, WeChat binding and init-config switches all pass through it to
 * services taken from ServiceManager. Balance reads return GameDataService's stored string. Switch
 * getters read InitConfigService data, which falls back to defaults until a config is loaded. A
 * successful withdrawal triggers a balance reload and a refresh_account message to the game before
 * the caller's callback runs.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Intent;

import com.valrera.android.sdk.WithdrawActivity2;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏和 SDK 各界面调用的入口。
 */
public class XSBusiSdk {

    /**
     * Goes through InitConfigService.data(), so callers get a default Data, never null, when no
     * config has been loaded.
     */
    private static InitConfigService.InitConfig.Data initConfig() {
        return ServiceManager.getService(InitConfigService.class).data();
    }

    private static RedPacketServiceV3 redPacket() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    /**
     * Returns the locally stored balance string, which is "0" until a balance has been saved; no
     * server request is made.
     */
    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * Returns the same value as getUserAmount; no separate cash balance is kept.
     */
    public static String getCashAmount() {
        return getUserAmount();
    }

    public static int get2048Count() {
        return redPacket().get2048Count();
    }

    public static int getSUCCCount() {
        return redPacket().getSUCCCOUNT();
    }

    public static int getDaily2048Count() {
        return redPacket().getDaily2048Count();
    }

    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig(callback);
    }

    public static void getBallWithdrawConfig(WithdrawNewConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV6.class).getGameConfig(callback);
    }

    public static void withdraw(Activity activity, int id, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).withdraw(id, afterWithdraw(callback));
    }

    /**
     * withdraw and withdrawBall differ only in the service version, V5 or V6; both wrap the
     * callback with afterWithdraw.
     */
    public static void withdrawBall(int id, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV6.class).withdraw(id, afterWithdraw(callback));
    }

    // A withdrawal lowers the balance on the server: it is reloaded before the result is handed on.
    private static WithdrawCallback afterWithdraw(final WithdrawCallback callback) {
        return result -> {
            // WithdrawResult stores its int code as a string, so a code of 0 arrives as "0" and
            // marks success. Any other code is passed on at once, without a reload.
            if ("0".equals(result.code)) {
                // The caller's callback runs on the request thread after the reload settles,
                // loaded or not. When the reload worked, the callback already sees the lowered
                // balance.
                refreshAccount(() -> callback.onWithdrawResult(result));
            } else {
                callback.onWithdrawResult(result);
            }
        };
    }

    /**
     * Fetches one page of withdraw history. Every outcome reaches the callback as a
     * WithdrawRecordList, so the caller checks its code instead of listening on a separate error
     * path.
     */
    public static void getWithdrawRecord(int page, final WithdrawRecordCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        BaseService.postRequest("xigua/withdraw/record", params, new BaseService.RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList response, String msg) {
                callback.onWithdrawRecordResult(response);
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                // A transport failure is folded into the server-error path, with the HTTP status
                // turned into text: a 502 gives code "502", and no response at all gives "-1".
                onPostRequestServerError(action, "" + status, msg);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                // Only code and msg are set on this list; its data stays null.
                WithdrawRecordList result = new WithdrawRecordList();
                result.code = code;
                result.msg = msg;
                callback.onWithdrawRecordResult(result);
            }
        });
    }

    public static void wxBind(WxHandler.WXLoginResultCallback callback) {
        WxHandler.bind(callback);
    }

    public static boolean isWXBind() {
        return UnityNative.hasRegister();
    }

    public static void openWithdraw() {
        Intent intent = new Intent(XSBusi.context, WithdrawActivity2.class);
        // NEW_TASK is required when starting an activity from a non-Activity Context, and
        // XSBusi.context may be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSBusi.context.startActivity(intent);
    }

    public static void refreshAccount() {
        refreshAccount(null);
    }

    // 重新读取余额并通知游戏
    private static void refreshAccount(final Runnable then) {
        // The lambda runs on the request thread once the reload settles, so the message carries
        // the newest stored balance, or the old one if the reload failed.
        ServiceManager.getService(GameDataService.class).reloadAmount(() -> {
            // The JSON is built by hand around the stored string, so a balance of 12.50 sends
            // {"amount":"12.50"}. BridgeHelper then wraps this text as its data field.
            BridgeHelper.getBridge().XSSdkCallback("refresh_account", "{\"amount\":\"" + getUserAmount() + "\"}");
            // then is null when the public refreshAccount is called, which only notifies the game.
            if (then != null) {
                then.run();
            }
        });
    }

    /**
     * These getters read InitConfigService data directly; before a config is loaded, each of them
     * returns Data's default of false or 0.
     */
    public static boolean hasDelete() {
        return initConfig().delete;
    }

    public static int getWithdrawMode() {
        return initConfig().withdrawMode;
    }

    public static int getWithdraw3Limit() {
        return initConfig().withdraw3Limit;
    }

    public static int getLogin2048() {
        return initConfig().login2048;
    }

    public static boolean isCoopChannel() {
        return initConfig().coopChannel;
    }

    public static boolean hasAttr() {
        return initConfig().attr;
    }

    public static boolean hasRealAttr() {
        return initConfig().realAttr;
    }

    public static int getQuestionMarkNum() {
        return initConfig().questionMarkNum;
    }

    public static boolean hasInterAd() {
        return initConfig().interAd;
    }

    public static int getFirstWithdraw() {
        return initConfig().firstWithdraw;
    }

    public static boolean isAnswerInsertion() {
        return initConfig().answerInsertion;
    }

    public static boolean getForecast() {
        return initConfig().forecast;
    }

    public static int getWithdrawSecondLimit() {
        return initConfig().withdrawSecondLimit;
    }
}

/*
 * Keeps the player's balance as a string under user_amount, with "0" as the default. onReward
 * overwrites it with the balance reported by a reward, and reloadAmount fetches it from
 * user/account. Readers such as XSBusiSdk see only this stored copy.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;

/**
 * 账户余额：以服务器给的余额为准，保存在 DataCenter。
 */
public class GameDataService {
    private static final String KEY_AMOUNT = "user_amount";

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    public void onReward(int source, String amount, String balance) {
        // Stores the server's balance as given, replacing the old value instead of adding amount
        // to it.
        DataCenter.putString(KEY_AMOUNT, balance);
    }

    /**
     * Reloads the balance from the server; then runs done (on the request thread), loaded or not.
     */
    public void reloadAmount(final Runnable done) {
        BaseService.postRequest("user/account", new HashMap<>(), new BaseService.RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult response, String msg) {
                // A reply without data or balance leaves the stored value as it was, so the old
                // balance stays readable.
                if (response.data != null && response.data.balance != null) {
                    DataCenter.putString(KEY_AMOUNT, response.data.balance);
                }
                done.run();
            }

            @Override
            public void onPostRequestFail(String action, int status, String msg) {
                done.run();
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                done.run();
            }
        });
    }
}

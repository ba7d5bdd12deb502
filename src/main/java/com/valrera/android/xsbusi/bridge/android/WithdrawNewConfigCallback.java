/*
 * Receives the V6 withdraw configuration; its method name is the same as in
 * WithdrawConfigCallback.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;

public interface WithdrawNewConfigCallback {
    void onWithdrawConfigGet(WithdrawConfigV6Bean config);
}

// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: a reward video that loads at once
// and "plays" for 15 s, then verifies the reward and closes.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GMRewardAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMRewardedAdListener listener;
    private boolean ready;

    /**
     * Activity and ad unit id are ignored here.
     */
    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMRewardedAdLoadCallback callback) {
        ready = true;
        handler.post(callback::onRewardVideoCached);
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        ready = false;
        handler.post(() -> listener.onRewardedAdShow());
        handler.postDelayed(() -> {
            listener.onRewardVerify();
            listener.onRewardedAdClosed();
        }, 15000);
    }
}

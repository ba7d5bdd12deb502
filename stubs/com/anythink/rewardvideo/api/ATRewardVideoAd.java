// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: a reward video that loads at once
// and "plays" for 15 s, then rewards and closes.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        handler.post(() -> listener.onRewardedVideoAdLoaded());
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> listener.onRewardedVideoAdPlayStart(info));
        // Always rewards and closes at 15 s; real ads wait for the user.
        handler.postDelayed(() -> {
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        }, 15000);
    }
}

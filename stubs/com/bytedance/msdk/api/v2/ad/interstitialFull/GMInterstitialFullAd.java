// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: a full-screen / interstitial video
// that loads at once and "plays" for 15 s, then completes and closes.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GMInterstitialFullAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMInterstitialFullAdListener listener;
    private boolean ready;

    /**
     * Activity and ad unit id are ignored here.
     */
    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMInterstitialFullAdLoadCallback callback) {
        ready = true;
        handler.post(callback::onInterstitialFullCached);
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        ready = false;
        handler.post(() -> listener.onInterstitialFullShow());
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onInterstitialFullClosed();
        }, 15000);
    }
}

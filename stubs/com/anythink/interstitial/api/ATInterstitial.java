// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: an interstitial / full-screen video
// that loads at once and "plays" for 15 s, then ends and closes.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

public class ATInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        handler.post(() -> listener.onInterstitialAdLoaded());
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> listener.onInterstitialAdShow(info));
        // Closes by itself after 15 s; a real ad closes when the user does.
        handler.postDelayed(() -> {
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        }, 15000);
    }
}

// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: a splash that loads at once,
// shows a plain coloured view in the container and is dismissed after 3 s.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is ignored, so its timeout and size take no effect.
     */
    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        handler.post(callback::onSplashAdLoadSuccess);
    }

    public void showAd(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> listener.onAdShow());
        handler.postDelayed(() -> listener.onAdDismiss(), 3000);
    }
}

// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: a splash that loads at once,
// shows a plain coloured view in the container and is dismissed after 3 s.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

public class ATSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        ready = true;
        // Always loads without timeout or error, unlike a real network load.
        handler.post(() -> listener.onAdLoaded(false));
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        View view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> listener.onAdShow(info));
        handler.postDelayed(() -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()), 3000);
    }
}

// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: full-screen / interstitial show callbacks.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();

    void onVideoComplete();

    void onInterstitialFullClosed();
}

/*
 * Interstitial that reuses all of the full-screen loading and showing logic with the interstitial
 * ad id and its own singleton.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * GroMore 插屏，与全屏视频同一种广告，只是广告位不同
 */
public class GMADInterstitialManager extends GMADFullManager implements IAdInterService {
    /**
     * A separate static field from the parent's, so this singleton and GMADFullManager's never
     * share ad state.
     */
    private static GMADInterstitialManager instance;

    public static synchronized GMADInterstitialManager getInstance() {
        if (instance == null) {
            instance = new GMADInterstitialManager();
        }
        return instance;
    }

    private GMADInterstitialManager() {
        super(GMAdID.getInterAdId());
    }

    @Override
    public void showInterAd(Activity activity) {
        // An empty callback is passed so the full-screen show path runs with no one reacting to
        // play or close.
        showRewardAd(activity, new XSAdSdk.VideoRewardCallback() {});
    }
}

/*
 * TopOn interstitial that runs the full-screen loading and showing logic with the interstitial
 * placement id and its own singleton.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * TopOn 插屏，与全屏视频同一种广告，只是广告位不同
 */
public class ATADInterstitialManager extends ATADFullManager implements IAdInterService {
    /**
     * Its own static field, so this singleton is separate from ATADFullManager's.
     */
    private static ATADInterstitialManager instance;

    public static synchronized ATADInterstitialManager getInstance() {
        if (instance == null) {
            instance = new ATADInterstitialManager();
        }
        return instance;
    }

    private ATADInterstitialManager() {
        super(ATAdID.getAdID(ATAdID.INTERSTITIAL));
    }

    @Override
    public void showInterAd(Activity activity) {
        // The empty callback lets the video show path run with nobody reacting to its events.
        showRewardAd(activity, new XSAdSdk.VideoRewardCallback() {});
    }
}

/*
 * Contract for showing an interstitial ad on a given activity.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

/**
 * 插屏广告
 */
public interface IAdInterService {
    void showInterAd(Activity activity);
}

/*
 * Contract for showing a reward or full-screen video and reporting its progress through a
 * VideoRewardCallback.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.xsbusi.XSAdSdk;

/**
 * 激励/全屏视频广告
 */
public interface IAdVideoService {
    void showRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback);
}

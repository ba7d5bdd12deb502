/*
 * Loads and shows a TopOn interstitial used as a full-screen video, as a lazily created singleton.
 * Every load makes a new ATInterstitial and makes it current. If the call had a callback, the ad
 * shows as soon as it loads. showRewardAd shows a ready ad or loads one to show. Show and close go
 * to the shared showCallback, the video end is sent to the game as ATFULL_COMPLETE, and each close
 * preloads with the same activity.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * TopOn 全屏视频（TopOn 用插屏广告承载）
 */
public class ATADFullManager implements IAdVideoService {
    private static ATADFullManager instance;

    private final String placementId;
    private ATInterstitial fullAd;
    // 当前展示的回调
    private XSAdSdk.VideoRewardCallback showCallback;

    public static synchronized ATADFullManager getInstance() {
        if (instance == null) {
            // The placement id is looked up once, when the singleton is created.
            instance = new ATADFullManager(ATAdID.getAdID(ATAdID.FULL_VIDEO));
        }
        return instance;
    }

    protected ATADFullManager(String placementId) {
        this.placementId = placementId;
    }

    /**
     * A null callback only preloads; otherwise the ad is shown once loaded.
     */
    public void loadRewardAd(final Activity activity, final XSAdSdk.VideoRewardCallback callback) {
        if (callback != null) {
            // A preload leaves showCallback untouched, so the previous show's callback is kept.
            showCallback = callback;
        }
        final ATInterstitial ad = new ATInterstitial(activity, placementId);
        // The new ad replaces fullAd, so the ready check in showRewardAd always looks at the
        // latest load.
        fullAd = ad;
        ad.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // The listener captures this call's callback, so an ad loaded by a preload does
                // not show itself; it waits for showRewardAd.
                if (callback != null) ad.show(activity);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // Load failures reach only a caller that asked to show.
                if (callback != null) callback.onAdError();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                // Reads the shared field at event time, so the latest stored callback is notified.
                if (showCallback != null) showCallback.onAdPlay();
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                UnityNative.OnEvent("ATFULL_COMPLETE");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // After onAdOver, a preload without a callback reuses the activity from this load.
                if (showCallback != null) showCallback.onAdOver();
                //预加载下一个
                loadRewardAd(activity, null);
            }
        });
        ad.load();
    }

    @Override
    public void showRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback) {
        // Stored before the ready check so either branch reports play and close to this caller.
        showCallback = callback;
        if (fullAd != null && fullAd.isAdReady()) {
            fullAd.show(activity);
        } else {
            loadRewardAd(activity, callback);
        }
    }
}

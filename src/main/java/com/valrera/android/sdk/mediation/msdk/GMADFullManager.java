/*
 * Loads and shows a GroMore full-screen video for one ad id, as a lazily created singleton.
 * loadRewardAd creates a new ad object each time and replaces fullAd with it. It can either just
 * preload or show as soon as the ad is cached. showRewardAd shows the current ad if it is ready
 * and otherwise loads and shows. Play and close events go to the shared showCallback, and each
 * close starts a preload of the next ad.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * GroMore 全屏视频
 */
public class GMADFullManager implements IAdVideoService {
    private static GMADFullManager instance;

    private final String adId;
    private GMInterstitialFullAd fullAd;
    // 当前展示的回调
    private XSAdSdk.VideoRewardCallback showCallback;

    public static synchronized GMADFullManager getInstance() {
        if (instance == null) {
            // The ad id is read once, when the singleton is first built.
            instance = new GMADFullManager(GMAdID.getFullAdId());
        }
        return instance;
    }

    protected GMADFullManager(String adId) {
        this.adId = adId;
    }

    /**
     * show == false or a null callback only preloads; otherwise the ad is shown once cached.
     */
    public void loadRewardAd(final Activity activity, final XSAdSdk.VideoRewardCallback callback, boolean show) {
        // Showing needs both the show flag and a callback; for example loadRewardAd(a, null, true)
        // only preloads.
        final boolean waiting = show && callback != null;
        if (waiting) {
            // Only a showing call replaces showCallback, so a preload keeps the callback of the
            // last show.
            showCallback = callback;
        }
        final GMInterstitialFullAd ad = new GMInterstitialFullAd(activity, adId);
        // Each call replaces fullAd, so an earlier ad that has not finished loading is no longer
        // the one showRewardAd checks.
        fullAd = ad;
        ad.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                // Reads the field at event time, so whichever callback was set last gets the
                // event, not necessarily the one given to this call.
                if (showCallback != null) showCallback.onAdPlay();
            }

            @Override
            public void onVideoComplete() {
                UnityNative.OnEvent("GMFULL_COMPLETE");
            }

            @Override
            public void onInterstitialFullClosed() {
                // The callback hears onAdOver before the next preload starts; that preload passes
                // no callback, so it never shows on its own.
                if (showCallback != null) showCallback.onAdOver();
                //预加载下一个
                loadRewardAd(null, null, false);
            }
        });
        ad.loadAd(new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // Load failures are reported only to a caller waiting to show; a failed preload is
                // silent.
                if (waiting) callback.onAdError();
            }

            @Override
            public void onInterstitialFullCached() {
                if (waiting) ad.showAd(activity);
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback) {
        // The callback is stored before the ready check, so both the direct show and the
        // load-then-show path report to it.
        showCallback = callback;
        if (fullAd != null && fullAd.isReady()) {
            fullAd.showAd(activity);
        } else {
            loadRewardAd(activity, callback, true);
        }
    }
}

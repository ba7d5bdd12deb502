/*
 * Loads and shows a GroMore rewarded video for one ad id, as a lazily created singleton.
 * loadRewardAd creates a new ad each call and replaces rewardAd with it. It either preloads or
 * shows once cached. showRewardAd uses a ready ad directly and otherwise loads and shows. Play and
 * close go to the shared showCallback; reward verification is sent to the game as GMREWARD_VERIFY,
 * and every close preloads the next ad.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * GroMore 激励视频（第一个广告位）
 */
public class GMADRewardManager implements IAdVideoService {
    private static GMADRewardManager instance;

    private final String adId;
    private GMRewardAd rewardAd;
    // 当前展示的回调
    private XSAdSdk.VideoRewardCallback showCallback;

    public static synchronized GMADRewardManager getInstance() {
        if (instance == null) {
            // The reward ad id is read once, when the singleton is first created.
            instance = new GMADRewardManager(GMAdID.getRewardAdId());
        }
        return instance;
    }

    protected GMADRewardManager(String adId) {
        this.adId = adId;
    }

    /**
     * show == false or a null callback only preloads; otherwise the ad is shown once cached.
     */
    public void loadRewardAd(final Activity activity, final XSAdSdk.VideoRewardCallback callback, boolean show) {
        // Both conditions are needed to show; a false flag or a null callback makes the call a
        // preload.
        final boolean waiting = show && callback != null;
        if (waiting) {
            showCallback = callback;
        }
        // A fresh ad is created every call and becomes the one showRewardAd checks, replacing any
        // earlier one.
        final GMRewardAd ad = new GMRewardAd(activity, adId);
        rewardAd = ad;
        ad.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                // Uses the shared field, so the most recently set callback receives this event.
                if (showCallback != null) showCallback.onAdPlay();
            }

            @Override
            public void onRewardVerify() {
                // The verify event goes to the game directly, independent of which callback is
                // set.
                UnityNative.OnEvent("GMREWARD_VERIFY");
            }

            @Override
            public void onRewardedAdClosed() {
                // onAdOver fires first, then a preload without a callback starts, so the next ad
                // is ready without being shown.
                if (showCallback != null) showCallback.onAdOver();
                //预加载下一个
                loadRewardAd(null, null, false);
            }
        });
        ad.loadAd(new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // Only a waiting caller learns of a load failure; preloads fail silently.
                if (waiting) callback.onAdError();
            }

            @Override
            public void onRewardVideoCached() {
                if (waiting) ad.showRewardAd(activity);
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback) {
        // Set before branching so both the ready-ad path and the load path report to this
        // callback.
        showCallback = callback;
        if (rewardAd != null && rewardAd.isReady()) {
            rewardAd.showRewardAd(activity);
        } else {
            loadRewardAd(activity, callback, true);
        }
    }
}

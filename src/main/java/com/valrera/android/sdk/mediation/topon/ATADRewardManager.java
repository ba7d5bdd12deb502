/*
 * Loads and shows a TopOn rewarded video for one placement, as a lazily created singleton. Each
 * load makes a new ATRewardVideoAd and makes it current. The ad shows itself on load only when a
 * callback was passed. showRewardAd plays a ready ad or loads one to play. Play start and close go
 * to the shared showCallback, the reward is sent to the game as ATREWARD_VERIFY, and each close
 * preloads using the same activity.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * TopOn 激励视频（第一个广告位）
 */
public class ATADRewardManager implements IAdVideoService {
    private static ATADRewardManager instance;

    private final String placementId;
    private ATRewardVideoAd rewardAd;
    // 当前展示的回调
    private XSAdSdk.VideoRewardCallback showCallback;

    public static synchronized ATADRewardManager getInstance() {
        if (instance == null) {
            // The placement id is read once, when the singleton is first built.
            instance = new ATADRewardManager(ATAdID.getAdID(ATAdID.REWARD_VIDEO));
        }
        return instance;
    }

    protected ATADRewardManager(String placementId) {
        this.placementId = placementId;
    }

    /**
     * A null callback only preloads; otherwise the ad is shown once loaded.
     */
    public void loadRewardAd(final Activity activity, final XSAdSdk.VideoRewardCallback callback) {
        if (callback != null) {
            // Only a call with a callback replaces showCallback; preloads keep the last one.
            showCallback = callback;
        }
        final ATRewardVideoAd ad = new ATRewardVideoAd(activity, placementId);
        rewardAd = ad;
        ad.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The captured callback decides auto-show, so a preloaded ad stays cached until
                // showRewardAd plays it.
                if (callback != null) ad.show(activity);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // A failed preload has no callback and reports nothing.
                if (callback != null) callback.onAdError();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                if (showCallback != null) showCallback.onAdPlay();
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // The reward event goes straight to the game, whichever callback is stored.
                UnityNative.OnEvent("ATREWARD_VERIFY");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // onAdOver runs before the next preload, which passes no callback and so does not
                // show on load.
                if (showCallback != null) showCallback.onAdOver();
                //预加载下一个
                loadRewardAd(activity, null);
            }
        });
        ad.load();
    }

    @Override
    public void showRewardAd(Activity activity, XSAdSdk.VideoRewardCallback callback) {
        // Stored first so both the ready path and the load path report to this caller.
        showCallback = callback;
        if (rewardAd != null && rewardAd.isAdReady()) {
            rewardAd.show(activity);
        } else {
            loadRewardAd(activity, callback);
        }
    }
}

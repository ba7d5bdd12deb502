/*
 * Second rewarded-video placement: the same load and show behaviour as the parent, with a
 * different ad id and its own singleton.
 */
package com.valrera.android.sdk.mediation.msdk;

/**
 * GroMore 激励视频（第二个广告位，答题插入视频用）
 */
public class GMADRewardManager2 extends GMADRewardManager {
    private static GMADRewardManager2 instance;

    public static synchronized GMADRewardManager2 getInstance() {
        if (instance == null) {
            instance = new GMADRewardManager2();
        }
        return instance;
    }

    private GMADRewardManager2() {
        // The second reward ad id is what separates this placement from the parent's.
        super(GMAdID.getReward2AdId());
    }
}

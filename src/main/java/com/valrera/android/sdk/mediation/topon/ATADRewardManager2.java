/*
 * Second TopOn rewarded placement: parent behaviour with the second reward placement id and a
 * separate singleton.
 */
package com.valrera.android.sdk.mediation.topon;

/**
 * TopOn 激励视频（第二个广告位，答题插入视频用）
 */
public class ATADRewardManager2 extends ATADRewardManager {
    private static ATADRewardManager2 instance;

    public static synchronized ATADRewardManager2 getInstance() {
        if (instance == null) {
            instance = new ATADRewardManager2();
        }
        return instance;
    }

    private ATADRewardManager2() {
        // Only the placement id differs from ATADRewardManager.
        super(ATAdID.getReward2AdId());
    }
}

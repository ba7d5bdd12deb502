/*
 * Gives the business layer its ad entry points. Each call looks up the main activity that
 * AdVideoHelper holds weakly and, only if it is alive and not finishing, hands the play to a
 * MediationManger slot on the UI thread. showAd shares one cooldown stamped in lastAdTime, while
 * showIntersitial and showInterVideo do not check it. Outcomes reach the caller through
 * VideoRewardCallback, whose hooks default to doing nothing.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;

import java.lang.ref.WeakReference;

/**
 * 业务层展示广告的入口
 */
public class XSAdSdk {
    // 广告冷却 30 秒，第一次展示不受冷却限制
    private static final long AD_CD = 30 * 1000;
    /**
     * The first check passes even right after boot: with elapsedRealtime at 5000, 5000 minus
     * -30000 is 35000, which is not below 30000.
     */
    private static long lastAdTime = -AD_CD;

    public interface VideoRewardCallback {
        default void onAdPlay() {}

        default void onAdOver() {}

        default void onAdError() {}

        default void onAdCD() {}
    }

    public static void showAd(final AdData adData, final VideoRewardCallback callback) {
        // The time base is elapsedRealtime, which counts from boot and ignores wall-clock changes.
        // An AdData whose isCdIgnor() is true skips the check entirely.
        if (!adData.isCdIgnor() && SystemClock.elapsedRealtime() - lastAdTime < AD_CD) {
            callback.onAdCD();
            return;
        }
        final Activity activity = getMainActivity();
        if (activity == null) {
            callback.onAdError();
            return;
        }
        UnityNative.OnEventString("AD_SHOW", JSON.toJSONString(adData));
        // The stamp is set before the play is posted to the UI thread, so a play that later errors
        // still starts the cooldown.
        lastAdTime = SystemClock.elapsedRealtime();
        // A type of exactly full_video picks the full-screen slot; any other type, null included,
        // goes to the first reward slot.
        activity.runOnUiThread(() -> ("full_video".equals(adData.getType())
                ? MediationManger.getFullInstance() : MediationManger.getReward1Instance()).showRewardAd(activity, callback));
    }

    public static void showIntersitial(int scene) {
        final Activity activity = getMainActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MediationManger.getInterInstance().showInterAd(activity));
        }
    }

    // 答题插入视频，播放在第二个激励广告位上，不受冷却限制
    public static void showInterVideo(String scene, VideoRewardCallback callback) {
        // A null callback is replaced with an empty one, so neither the error path nor the reward
        // slot ever receives null.
        final VideoRewardCallback cb = callback == null ? new VideoRewardCallback() {} : callback;
        final Activity activity = getMainActivity();
        if (activity == null) {
            cb.onAdError();
            return;
        }
        UnityNative.OnEvent("INTER_VIDEO_" + scene);
        activity.runOnUiThread(() -> MediationManger.getReward2Instance().showRewardAd(activity, cb));
    }

    // 主界面还在时返回它，否则 null
    private static Activity getMainActivity() {
        WeakReference<Activity> ref = AdVideoHelper.mainActivity;
        Activity activity = ref == null ? null : ref.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}

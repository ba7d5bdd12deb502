/*
 * Picks one of two ad mediation SDKs at runtime and hides that choice from callers.
 * getMediationSupport reads the mediation setting from InitConfigService once and caches it. Every
 * other branching method uses the GMMediationAdSdk path when the setting equals
 * MEDIATION_SUPPORT_MSDK, and the TopOn (ATSDK) path for any other value. initMediation starts
 * both SDKs whatever the setting is. Splash ads are loaded and shown directly here, with both
 * SDKs' events routed into one ATSplashAdListener; rewarded, full-screen and interstitial ads go
 * through per-SDK manager singletons behind IAdVideoService and IAdInterService.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.json.JSONObject;

/**
 * 广告聚合的统一封装
 */

public class MediationManger {
    /**
     * Only MEDIATION_SUPPORT_MSDK is ever compared against, so MEDIATION_SUPPORT_TOPON and any
     * unexpected value such as 2 all select the TopOn path.
     */
    private static final int MEDIATION_SUPPORT_TOPON = 0;
    private static final int MEDIATION_SUPPORT_MSDK = 1;

    /**
     * -1 means the setting has not been read yet; if the service itself returns -1, the lookup
     * repeats on every call.
     */
    private static int MEDIA_SUPPORT = -1;

    public static int getMediationSupport() {
        if(MEDIA_SUPPORT == -1) {
            MEDIA_SUPPORT =   ServiceManager.getService(InitConfigService.class).getMediation();
        }
        return MEDIA_SUPPORT;
    }

    /**
     * GM receives the application context and TopOn receives the context as passed. Both SDKs are
     * started even though later calls use only the selected one.
     */
    public static void initMediation(Context context){
        //gm init
        GMMediationAdSdk.initialize(context.getApplicationContext(), new GMAdConfig.
                        Builder().
                        setAppId(GMAdID.ADKEY).
                        setAppName(UtilsHelper.getAppName(context)).
                        build());

        //adTopon
        ATSDK.init(context, ATAdID.APPID, ATAdID.APP_SECRET);
    }

    /**
     * A mutable holder that lets the TopOn listener reach the ad object, which cannot be
     * referenced while it is still being constructed with that listener; the field is filled right
     * after construction.
     */
    private static class ATSplashWrapper {
        public ATSplashAd splashAd;
    }

    /**
     * Both paths report through the same listener. On the GM path every ATAdInfo argument is null,
     * so listener code must accept null ad info.
     */
    public static void showSplashAd(final Activity activity, final ViewGroup container, final ATSplashAdListener listener){
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            // Posted to the container's message queue so its width and height are read after
            // pending layout; before the first layout both are 0, and they size the image slot
            // below.
            container.post(()-> {
                final GMSplashAd gmSplashAd = new GMSplashAd(activity, GMAdID.SPLASH);
                GMAdSlotSplash splash = new GMAdSlotSplash.Builder()
                        .setImageAdSize(container.getWidth(), container.getHeight())//根据广告平台选择的尺寸，传入同比例尺寸
                        .setSplashPreLoad(true)
                        .setMuted(false)
                        .setTimeOut(5000)
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())// 百度sdk的配置
                        .setSplashButtonType(1)// 开屏广告点击跳过button类型
                        .setDownloadType(1)// 开屏广告点击下载类型
                        .build();

                gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
                    @Override
                    public void onAdClicked() {
                        listener.onAdClick(null);
                    }

                    @Override
                    public void onAdShow() {
                        listener.onAdShow(null);
                        UnityNative.OnEvent("GMSPLASH_SHOW");
                    }

                    @Override
                    public void onAdShowFail(AdError adError) {
                        // A show failure is reported as onNoAdError, the same event the caller
                        // gets for a load failure.
                        listener.onNoAdError(null);
                    }

                    // Skip and normal dismissal both end as onAdDismiss(null, null), so the caller
                    // cannot tell them apart.
                    @Override
                    public void onAdSkip() {
                        listener.onAdDismiss(null, null);
                    }

                    @Override
                    public void onAdDismiss() {
                        listener.onAdDismiss(null, null);
                    }
                });
                // The Unity events bracket the request: LOAD_START before loading, LOAD_OVER once
                // the loaded ad has been handed to showAd.
                UnityNative.OnEvent("GMSPLASH_LOAD_START");
                gmSplashAd.loadAd(splash, new GMSplashAdLoadCallback(){
                    @Override
                    public void onSplashAdLoadFail(AdError adError) {
                        listener.onNoAdError(null);
                    }

                    @Override
                    public void onSplashAdLoadSuccess() {
                        // The ad is shown as soon as it loads, with a false loaded flag; no loaded
                        // ad is kept for later display.
                        listener.onAdLoaded(false);
                        gmSplashAd.showAd(container);
                        UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                    }

                    @Override
                    public void onAdLoadTimeout() {
                        listener.onAdLoadTimeout();
                    }
                });
            });
        } else {
            ATSplashWrapper splashWrapper = new ATSplashWrapper();
            final ATSplashAd splashAd = new ATSplashAd(activity, ATAdID.SPLASH_PLACEMENTID, new ATSplashAdListener() {
                @Override
                public void onAdLoaded(boolean b) {
                    // Only a false flag forwards onAdLoaded and shows the ad through the holder; a
                    // true flag sends only the LOAD_OVER event.
                    if(!b) {
                        listener.onAdLoaded(b);
                        splashWrapper.splashAd.show(activity, container);
                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }

                @Override
                public void onNoAdError(com.anythink.core.api.AdError adError) {
                    listener.onNoAdError(adError);
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    listener.onAdShow(atAdInfo);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    listener.onAdClick(atAdInfo);
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    // The SDK's extra splash info is dropped, so the caller always receives null
                    // as the second argument.
                    listener.onAdDismiss(atAdInfo, null);
                }
            });
            splashWrapper.splashAd = splashAd;
            // An ad that is already ready is shown at once without a new load; ATSPLASH_LOAD_START
            // is sent after either branch.
            if (splashAd.isAdReady()) {
                splashAd.show(activity, container);
            } else {
                splashAd.loadAd();
            }
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }
    }


    /**
     * Warms up three slots in a fixed order: reward, full-screen, then second reward. Interstitial
     * is not preloaded. The GM managers receive null arguments and false, while the TopOn managers
     * receive the activity.
     */
    public static void adPreLoad(Activity activity) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            //先预下1 reward ad
            GMADRewardManager.getInstance().loadRewardAd(null,null,
                    false);

            //预下2 full ad
            GMADFullManager.getInstance().loadRewardAd(null, null,false);

            //预下载3 reward2 ad
            GMADRewardManager2.getInstance().loadRewardAd(null,null,
                    false);

        } else {
            ATADRewardManager.getInstance().loadRewardAd(activity, null);

            //预下2 full ad
            ATADFullManager.getInstance().loadRewardAd(activity, null);

            //预下载3 reward2 ad
            ATADRewardManager2.getInstance().loadRewardAd(activity, null);
        }
    }

    /**
     * The getters below use the same switch as adPreLoad, so the reward, second reward and
     * full-screen managers they return are the ones adPreLoad warmed up.
     */
    public static IAdVideoService getReward1Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        } else {
            return ATADRewardManager.getInstance();
        }
    }

    public static IAdVideoService getReward2Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        } else {
            return ATADRewardManager2.getInstance();
        }
    }

    /**
     * The interstitial manager is not preloaded by adPreLoad.
     */
    public static IAdInterService getInterInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADInterstitialManager.getInstance();
        } else {
            return ATADInterstitialManager.getInstance();
        }
    }

    public static IAdVideoService getFullInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADFullManager.getInstance();
        } else {
            return ATADFullManager.getInstance();
        }
    }

    /**
     * 读取 gm_usb 中 rewardVideo 的 label_name
     *@return label_name
     */
    public static String getUserFlag() {
        // Returns null when the extra info or the gm_usb entry is missing, the string is empty,
        // rewardVideo is absent, or anything throws, including a non-String value failing the
        // cast. optString gives an empty string when label_name is missing. Example: gm_usb
        // {"rewardVideo":{"label_name":"a"}} returns "a".
        try {
            if ( GMMediationAdSdk.getGMSDKExtraInfo() != null && GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb") != null) {
                String json = (String) GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb");
                if (!TextUtils.isEmpty(json)) {
                    JSONObject rewardObject = new JSONObject(json).optJSONObject("rewardVideo");
                    if (rewardObject != null) {
                        return rewardObject.optString("label_name");
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}

/*
 * Holds the GM mediation app key and ad placement IDs. MediationManger reads ADKEY and SPLASH
 * directly. The rewarded, second rewarded, full-screen and interstitial IDs are private and
 * reached only through their getters, which return the fixed values with no channel lookup. The
 * type-name strings and the two maps have the same shape as in ATAdID.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

/**
 * 广告聚合(穿山甲）的统一封装
 */

public class GMAdID {
    //穿山甲 APPKEY
    public static final String ADKEY = "YOUR_GM_APP_ID";

    //穿山甲开屏广告ID
    public static final String SPLASH = "102320525";

    //穿山甲激励广告ID
    private static final String REWARD_PLACEMENTID = "102320345";

    //穿山甲激励广告ID2
    private static final String REWARD_PLACEMENTID2 = "102320526";

    //穿山甲全屏广告ID
    private static final String FULL_PLACEMENTID = "102319796";

    //穿山甲插屏广告ID
    private static final String INTERSTITIAL_PLACEMENTID = "102320251";

    //穿山甲原生广告ID
    private static final String NATIVE_PLACEMENTID = "";

    //穿山甲banner广告ID
    private static final String BANNER_PLACEMENTID = "";



    public static String getRewardAdId(){
            return REWARD_PLACEMENTID;
    }

    public static String getReward2AdId(){
            return REWARD_PLACEMENTID2;
    }

    public static String getFullAdId(){
            return FULL_PLACEMENTID;
    }

    public static String getInterAdId(){
            return INTERSTITIAL_PLACEMENTID;
    }


    public static final String NATIVE_AD = "native";
    public static final String BANNER_AD = "banner";

    /**
     * Same type keys as ATAdID, matched by exact string equality wherever they are compared.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";

    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();

    public static void init(){
    }



}

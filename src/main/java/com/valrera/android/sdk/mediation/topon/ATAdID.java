/*
 * Holds the TopOn app credentials and placement IDs. getAdID maps an ad-type string to a placement
 * ID. For full and reward videos it first checks the two static maps, keyed by the channel from
 * ChannelTools.getChannel(). Both maps start empty, so the fixed IDs come back until other code
 * fills them. The remaining getters return fixed IDs directly and never look at the maps.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

/**
 * 广告聚合(TopOn)的统一封装
 */

public class ATAdID {
    //AppID
    public static final String APPID = "YOUR_TOPON_APP_ID";

    //APPSECRET
    public static final String APP_SECRET = "YOUR_TOPON_APP_SECRET";

    //SplashPlacementID
    public static final String SPLASH_PLACEMENTID = "b64479e8a7223a";

    private static final String REWARD_PLACEMENTID = "b64479e877ef17";

    private static final String REWARD_PLACEMENTID2 = "b64479e88747c7";

    private static final String FULL_PLACEMENTID = "b64479e8951100";

    private static final String INTERSTITIAL_PLACEMENTID = "b64479e89e759f";

    private static final String NATIVE_PLACEMENTID = "b6221b270ef682";

    private static final String BANNER_PLACEMENTID = "b6221b271eda6d";

    /**
     * Type keys accepted by getAdID; they are compared with equals, so case and spelling must
     * match exactly.
     */
    public static final String NATIVE_AD = "native";
    public static final String BANNER_AD = "banner";

    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";

    /**
     * Per-channel overrides, from channel name to placement ID. Nothing is cached, so an entry
     * added at any time takes effect on the next getAdID call.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();
    public static void init(){
    }
    /**
     * Full and reward videos return the per-channel override from their map when one exists,
     * otherwise the fixed ID. An unknown type returns null, and a null type throws
     * NullPointerException.
     */
    public static String getAdID(String type){
            String channel = ChannelTools.getChannel();
            if (type.equals(FULL_VIDEO)) {
                    // A channel mapped to null counts as no override, since get returns null in
                    // both cases. Example: with hashMapFull holding channelA→X, channelA gets X
                    // and every other channel gets FULL_PLACEMENTID.
                    if (hashMapFull.get(channel) == null){
                            return FULL_PLACEMENTID;
                    }else {
                            return hashMapFull.get(channel);
                    }
            }else if (type.equals(REWARD_VIDEO)) {
                    if (hashMapReward.get(channel) == null){
                            return REWARD_PLACEMENTID;
                    }else {
                            return hashMapReward.get(channel);
                    }
            }else if (type.equals(INTERSTITIAL)) {
                    // Interstitial, native and banner have no override map and use the fixed IDs.
                    return INTERSTITIAL_PLACEMENTID;
            }else if (type.equals(NATIVE_AD)) {
                    return NATIVE_PLACEMENTID;
            }else if (type.equals(BANNER_AD)) {
                    return BANNER_PLACEMENTID;
            }

            return null;
    }

            /**
             * Returns the fixed reward ID even when hashMapReward has an override for the current
             * channel, so it can differ from getAdID(REWARD_VIDEO).
             */
            public static String getRewardAdId(){
            return REWARD_PLACEMENTID;
    }

            /**
             * The second reward slot has no type key and no override path; this is its only
             * accessor.
             */
            public static String getReward2AdId(){
            return REWARD_PLACEMENTID2;
    }


            public static String getInterAdId(){
            return INTERSTITIAL_PLACEMENTID;
    }

}

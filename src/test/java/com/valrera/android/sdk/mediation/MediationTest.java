/*
 * Plays ads through each mediation and checks what reaches the game. start picks the mediation
 * before the main activity is created; 0 yields AT events and 1 yields GM events. playAll runs a
 * fixed sequence of rewarded, full-screen and interstitial ads with looper time between them, then
 * checks the callback log and the event counts. The last two tests read the user flag from the GM
 * extra info map and the ad ids per channel, undoing their edits in finally blocks because those
 * maps live for the whole process.
 */
package com.valrera.android.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.MainActivity;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class MediationTest extends GameTestBase {

    private static MainActivity start(int mediation) {
        awaitStart();
        // Set after the SDK start and before the activity is built, so the activity picks its
        // splash from this value.
        ServiceManager.getService(InitConfigService.class).data().mediation = mediation;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void groMoreSplash() {
        ViewGroup content = start(1).findViewById(android.R.id.content);
        waitFor("GroMore splash", () -> gameData("GMSPLASH_SHOW") != null);
        assertEquals(2, content.getChildCount());
        idleFor(4);
        assertEquals("splash gone", 1, content.getChildCount());
        // Only the chosen mediation's splash shows.
        assertNull(gameData("ATSPLASH_SHOW"));
    }

    @Test
    public void topOnAds() {
        playAll(0, "AT");
    }

    @Test
    public void groMoreAds() {
        playAll(1, "GM");
    }

    private static void playAll(int mediation, String sdk) {
        start(mediation);
        // Lets the splash end before any ad is requested.
        idleFor(4);
        StringBuilder log = new StringBuilder();
        XSAdSdk.VideoRewardCallback cb = new XSAdSdk.VideoRewardCallback() {
            public void onAdPlay() { log.append("play "); }
            public void onAdOver() { log.append("over "); }
            public void onAdError() { log.append("error "); }
            public void onAdCD() { log.append("cd "); }
        };
        XSAdSdk.showAd(ad("reward_video", false), cb);
        // Each 16-second idle lets a video play to its end.
        idleFor(16);
        // Asked again soon after, the reward video gets cd, while the full video with cdIgnor set
        // still plays.
        XSAdSdk.showAd(ad("reward_video", false), cb);
        XSAdSdk.showAd(ad("full_video", true), cb);
        idleFor(16);
        XSAdSdk.showInterVideo("quiz", null);
        idleFor(16);
        XSAdSdk.showIntersitial(1);
        idleFor(16);
        XSAdSdk.showAd(ad("reward_video", false), cb);
        idleFor(16);
        // Three plays reach the callback. showInterVideo and showIntersitial add events without
        // it, so the verify and complete counts run higher.
        assertEquals("play over cd play over play over ", log.toString());
        assertEquals(3, count(sdk + "REWARD_VERIFY"));
        assertEquals(2, count(sdk + "FULL_COMPLETE"));
    }

    private static AdData ad(String type, boolean cdIgnor) {
        AdData ad = new AdData();
        ad.setType(type);
        ad.setCdIgnor(cdIgnor);
        return ad;
    }

    private static long count(String event) {
        // Matching the quoted name counts only that exact event, not longer names that contain it.
        return UnityPlayer.messages.stream().filter(m -> m.contains("\"" + event + "\"")).count();
    }

    @Test
    public void userFlag() {
        Map<String, Object> extra = GMMediationAdSdk.getGMSDKExtraInfo();
        try {
            // A missing gm_usb, a value without rewardVideo and malformed JSON all give null.
            assertNull(MediationManger.getUserFlag());
            for (String bad : new String[]{"{\"splash\":{}}", "{bad"}) {
                extra.put("gm_usb", bad);
                assertNull(MediationManger.getUserFlag());
            }
            extra.put("gm_usb", "{\"rewardVideo\":{\"label_name\":\"vip\"}}");
            // The flag is rewardVideo's label_name.
            assertEquals("vip", MediationManger.getUserFlag());
        } finally {
            extra.remove("gm_usb");
        }
    }

    @Test
    public void adIds() {
        String channel = ChannelTools.getChannel();
        try {
            assertEquals(ATAdID.getRewardAdId(), ATAdID.getAdID(ATAdID.REWARD_VIDEO));
            assertEquals(ATAdID.getInterAdId(), ATAdID.getAdID(ATAdID.INTERSTITIAL));
            ATAdID.hashMapFull.put("other", "x");
            // Read while only another channel has an entry; the value is used in the distinct-id
            // check below.
            String full = ATAdID.getAdID(ATAdID.FULL_VIDEO);
            ATAdID.hashMapFull.put(channel, "f");
            ATAdID.hashMapReward.put(channel, "r");
            // the reward override is the reward video's alone
            assertEquals(Arrays.asList("f", "r", ATAdID.getInterAdId()), Arrays.asList(ATAdID.getAdID(ATAdID.FULL_VIDEO),
                    ATAdID.getAdID(ATAdID.REWARD_VIDEO), ATAdID.getAdID(ATAdID.INTERSTITIAL)));
            // Types without a mapping give null.
            assertNull(ATAdID.getAdID("splash"));
            // The eight default ids across AT and GM are all distinct.
            assertEquals(8, new HashSet<>(Arrays.asList(full, ATAdID.getRewardAdId(), ATAdID.getReward2AdId(),
                    ATAdID.getInterAdId(), GMAdID.getRewardAdId(), GMAdID.getReward2AdId(),
                    GMAdID.getFullAdId(), GMAdID.getInterAdId())).size());
        } finally {
            ATAdID.hashMapFull.clear();
            ATAdID.hashMapReward.clear();
        }
    }
}

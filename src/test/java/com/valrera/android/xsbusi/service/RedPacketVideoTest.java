/*
 * Tests that claims tied to a video pay according to how the ad ran, with MainActivity built so
 * the ad has an activity to show in. start sets fullvideo and playTime in the loaded config before
 * the first claim, next reads the following gate's config id, and claim idles for the given
 * seconds before it reads redpacket_got as code and value. The ad classes used here close a video
 * 15 s after it is shown, so idling 16 s lets the video finish and idling 0 s reads the answer
 * before it can.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.MainActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RedPacketVideoTest extends GameTestBase {
    private RedPacketServiceV3 rp;
    private MainActivity main;

    // claims the newcomer packet (gate 1); the next one asked for is gate 2, the first with a video
    private void start(int fullvideo, int playTime) {
        awaitStart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(4);
        rp = ServiceManager.getService(RedPacketServiceV3.class);
        rp.config.data.fullvideo = fullvideo;
        rp.config.data.playTime = playTime;
        rp.getWinRewardConfig(7);
        claim(next(0), 0);
    }

    private String next(int source) {
        UnityPlayer.messages.clear();
        // A source of 0 skips the ask and reads the config message that was already sent, as start
        // does after asking for source 7.
        if (source > 0) rp.getWinRewardConfig(source);
        return gameJson("redpacket_config").getAsJsonObject("config").get("configId").getAsString();
    }

    private String claim(String configId, int videoSeconds) {
        UnityPlayer.messages.clear();
        rp.getRedPacketReward(configId, false, null);
        idleFor(videoSeconds);
        JsonObject got = gameJson("redpacket_got");
        return got.get("code").getAsInt() + " " + got.get("value").getAsString();
    }

    @Test
    public void fullVideoDoubles() {
        start(4, 10);
        // Gate 2 with fullvideo 4 pays 0.5 after a 16 s video, so the balance goes from 5.30 to
        // 5.80.
        assertEquals("0 0.5", claim(next(1), 16));
        assertEquals("5.80", XSBusiSdk.getUserAmount());
        claim(next(1), 0);
        // Raising playTime to 20 makes a 16 s video count as closed early, and the gate pays 0.15.
        rp.config.data.playTime = 20;
        assertEquals("closed before playTime", "0 0.15", claim(next(1), 16));
    }

    @Test
    public void rewardVideoErrorAndCoolDown() {
        start(0, 10);
        String gate2 = next(1);
        // With MainActivity finished the claim answers -2 with value 0; once a new activity is
        // built, the same gate pays 0.5.
        main.finish();
        assertEquals("-2 0.0", claim(gate2, 16));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("0 0.5", claim(gate2, 16));
        claim(next(1), 0);
        String gate4 = next(1);
        // Asking right after the previous video answers -3; after 15 more seconds the same gate
        // pays 0.3.
        assertEquals("-3 0.0", claim(gate4, 0));
        idleFor(15);
        assertEquals("0 0.3", claim(gate4, 16));
    }
}

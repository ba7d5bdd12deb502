/*
 * Tests for RedPacketServiceV3 on a started SDK: counting merges and 2048s, choosing a red packet
 * config by source, claiming it once and paying it into the balance, achievement tasks, and the
 * daily counts starting over on a new day. The service answers the game through UnityPlayer
 * messages; the helpers clear that list before each call, so gameJson and gameData read only the
 * message that call produced. Claims and 2048 reports answer asynchronously, so claim and add2048
 * wait on the callback list or on a DataCenter key. The balances asserted here start from 5.00.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.GameTestBase;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedPacketServiceTest extends GameTestBase {
    private RedPacketServiceV3 rp;
    /**
     * A CopyOnWriteArrayList, so waitFor can read it while callbacks add to it without locking.
     */
    private final List<RedPacketRewardResult> got = new CopyOnWriteArrayList<>();

    private RedPacketServiceV3 start() {
        awaitStart();
        UnityPlayer.messages.clear();
        // Drops the messages sent during startup, so each test begins with an empty message list.
        return rp = ServiceManager.getService(RedPacketServiceV3.class);
    }

    private JsonObject ask(int source) {
        UnityPlayer.messages.clear();
        // The answer comes back as the redpacket_config game message, not as a return value.
        rp.getWinRewardConfig(source);
        return gameJson("redpacket_config");
    }

    private static String id(JsonObject result) {
        return result.getAsJsonObject("config").get("configId").getAsString();
    }

    /**
     * Notes the size before the call and returns the first result added after it, so results from
     * earlier claims are never read as this one's.
     */
    private RedPacketRewardResult claim(String configId) {
        int n = got.size();
        rp.getRedPacketReward(configId, false, got::add);
        waitFor("claim", () -> got.size() > n);
        return got.get(n);
    }

    private void add2048() {
        rp.add2048Count();
        // The report counts as done once key_bear_date has been written to DataCenter.
        waitFor("2048", () -> DataCenter.getString("key_bear_date", null) != null);
    }

    @Test
    public void r1CombinesEarnPacketsRuleByCount() {
        start();
        // The rules are edited in place in the shared init config, so the service reads the
        // changed bounds on its next report.
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).data().combineRules;
        // out of order: a rule whose lower bound is above the count must not apply (mended bounds)
        rules.get(1).times = new int[] {6, 10};
        Collections.reverse(rules);
        // With the rules reversed, the first two merges only send progress; the third sends a
        // config with realSource 7, and the fourth starts new progress of 1 out of 3.
        rp.reportSynthetic();
        rp.reportSynthetic();
        assertTrue(gameData("redpacket_progress") != null && gameData("redpacket_config") == null);
        rp.reportSynthetic();
        JsonObject c = gameJson("redpacket_config");
        assertEquals(7, c.getAsJsonObject("config").get("realSource").getAsInt());
        UnityPlayer.messages.clear();
        rp.reportSynthetic();
        JsonObject p = gameJson("redpacket_progress");
        assertEquals(3, p.get("allPro").getAsInt());
        assertEquals(1, p.get("currentPro").getAsInt());
    }

    @Test
    public void r2ConfigBySourceNewcomerOnce() {
        start();
        JsonObject c = ask(7).getAsJsonObject("config");
        // Source 7 is the newcomer packet, given only once: the second ask gets a message and no
        // config.
        assertEquals(3, c.get("redUIType").getAsInt());
        assertFalse(c.get("hasExtraRewardv2").getAsBoolean());
        assertEquals("您已领取过新人奖励", ask(7).get("msg").getAsString());
        c = ask(1).getAsJsonObject("config");
        assertTrue(c.get("hasExtraRewardv2").getAsBoolean() && c.get("isFullVideo").getAsBoolean());
        assertEquals(5, c.get("redUIType").getAsInt());
        // without qts the force rule {[1,-1],[2,3]} decides, against the server: gate 3 yes, gate 4 no
        ServiceManager.getService(InitConfigService.class).data().qtsOpen = false;
        // Two asks in a row, gates 3 and 4: the first has the extra reward and the second does
        // not.
        assertTrue(ask(1).getAsJsonObject("config").get("hasExtraRewardv2").getAsBoolean());
        assertFalse(ask(1).getAsJsonObject("config").get("hasExtraRewardv2").getAsBoolean());
        c = ask(4).getAsJsonObject("config");
        assertEquals(4, c.get("realSource").getAsInt());
        assertEquals(0.05f, c.get("value").getAsFloat(), 0);
        // With the loaded config cleared, an ask answers with code -1.
        rp.config = null;
        assertEquals(-1, ask(1).get("code").getAsInt());
    }

    @Test
    public void r3DirectDrawPaysOnce() {
        start();
        String first = id(ask(7));
        // A claim with a null callback is reported to the game as redpacket_got, paying 0.3, and
        // the later balance refresh shows 5.00 + 0.3 = 5.30.
        rp.getRedPacketReward(first, false, null);
        JsonObject r = gameJson("redpacket_got");
        assertEquals(0, r.get("code").getAsInt());
        assertEquals(0.3f, r.get("value").getAsFloat(), 0);
        waitFor("balance", () -> "{\"amount\":\"5.30\"}".equals(gameData("refresh_account")));
        // A config id already claimed and one never issued both answer with the same message.
        assertEquals("未找到红包配置", claim(first).msg);
        assertEquals("未找到红包配置", claim("unknown").msg);
        // Sets the claimed count to 2, so the next source 1 ask is for the third packet; it pays
        // 0.2 into the callback, sends no redpacket_got message and leaves 5.30 + 0.2 = 5.50.
        rp.setSUCCCount(2);
        String third = id(ask(1));
        UnityPlayer.messages.clear();
        RedPacketRewardResult res = claim(third);
        assertEquals(0.2f, res.value, 0);
        assertEquals(1, res.source);
        assertNull(gameData("redpacket_got"));
        assertEquals("5.50", XSBusiSdk.getUserAmount());
    }

    @Test
    public void r4AchievementTasks() {
        start();
        List<RedPacketConfigResult> cfg = new CopyOnWriteArrayList<>();
        // Task 1 gives a config with source 1006; claiming it pays 0.2, so the balance goes from
        // 5.00 to 5.20.
        rp.getAchiveTaskRewardConfig(1, cfg::add);
        waitFor("task", () -> cfg.size() == 1);
        assertEquals(1006, cfg.get(0).config.source);
        RedPacketRewardResult res = claim(cfg.get(0).config.configId);
        assertEquals(0.2f, res.value, 0);
        waitFor("balance", () -> "{\"amount\":\"5.20\"}".equals(gameData("refresh_account")));
        // Task 5 does not exist and answers with a message.
        rp.getAchiveTaskRewardConfig(5, cfg::add);
        waitFor("no task", () -> cfg.size() == 2);
        assertEquals("任务不存在", cfg.get(1).msg);
        // With the balance at 290, inside the range named in the wait label, the task 2 config is
        // worth 0.01, while getAchiveTaskRewardValue(2) still returns 0.5; tasks 3 and -1 are
        // worth 0.
        DataCenter.putString("user_amount", "290");
        rp.getAchiveTaskRewardConfig(2, cfg::add);
        waitFor("280..300", () -> cfg.size() == 3);
        assertEquals(0.01f, cfg.get(2).config.value, 0);
        assertEquals(0.5f, rp.getAchiveTaskRewardValue(2), 0);
        assertEquals(0f, rp.getAchiveTaskRewardValue(3) + rp.getAchiveTaskRewardValue(-1), 0);
    }

    @Test
    public void r5Count2048AndServerDown() {
        start();
        // two reports back to back: both answers must count, the daily count too
        rp.add2048Count();
        rp.add2048Count();
        // Waits on key_bear_count in DataCenter, which reaches 2 only after both replies have been
        // stored.
        waitFor("two 2048s", () -> DataCenter.getInt("key_bear_count", 0) == 2);
        assertTrue(gameData("synthetic_count") != null && XSBusiSdk.get2048Count() == 2);
        assertEquals(2, XSBusiSdk.getDaily2048Count());
        // Takes one off the total count only; the daily count stays at 2.
        rp.sub2048Count(1);
        assertEquals(1, rp.get2048Count());
        // With the server down, a new report still sends synthetic_count to the game but changes
        // neither count.
        BaseServiceTest.serverAt(BaseServiceTest.DEAD);
        UnityPlayer.messages.clear();
        rp.add2048Count();
        gameJson("synthetic_count");
        assertEquals(1, rp.get2048Count());
        assertEquals(2, rp.getDaily2048Count());
    }

    @Test
    public void r6NewDayStartsCountsAgain() {
        start();
        ask(7);
        add2048();
        // After one claim and one 2048 today, both daily counts are 1, and setAntiMode(1) turns
        // anti mode on.
        rp.setAntiMode(1);
        assertEquals(1, rp.getDailySUCCount() * rp.getDaily2048Count());
        assertTrue(rp.getAntiMode());
        // Writing yesterday's date in yy-MM-dd form under both date keys makes the next reads see
        // a new day: the daily counts are 0 and anti mode is off, while the totals stay at 1.
        String yesterday = new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        DataCenter.putString("SUC_DAILY_DATE", yesterday);
        DataCenter.putString("key_bear_date", yesterday);
        assertEquals(0, rp.getDailySUCCount() + rp.getDaily2048Count());
        assertFalse(rp.getAntiMode());
        assertEquals(1, rp.get2048Count() * rp.getSUCCCOUNT());
    }
}

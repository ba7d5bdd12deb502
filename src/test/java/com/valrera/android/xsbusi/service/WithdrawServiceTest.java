/*
 * Tests for WithdrawServiceV6 and WithdrawServiceV5: fetching and caching the ball withdraw
 * config, the chain of checks a withdrawBall request passes and the code each failed check gives,
 * whether a withdrawal is open, the one-time 300 notice, and a failed record fetch. item and ball
 * append each callback answer to a list and wait for it to grow, so answers are read in order.
 * Later steps rely on state left by earlier ones in the same test: the cached config, the WeChat
 * bind, FMAgent's environment, the 2048 count and the server URL.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawRecordList;

import cn.tongdun.android.shell.FMAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WithdrawServiceTest extends GameTestBase {
    private final List<WithdrawConfigV6Bean> cfg = new CopyOnWriteArrayList<>();
    private final List<WithdrawResult> res = new CopyOnWriteArrayList<>();
    private WithdrawServiceV6 w;

    /**
     * Returns entry i of the withdraw configs from the answer just received, or null when the
     * answer itself is null.
     */
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item(int i) {
        int n = cfg.size();
        w.getGameConfig(cfg::add);
        waitFor("ball config", () -> cfg.size() > n);
        return cfg.get(n) == null ? null : cfg.get(n).xiGuaExplainV3.withdrawConfigs.get(i);
    }

    private void start() {
        awaitStart();
        w = ServiceManager.getService(WithdrawServiceV6.class);
    }

    private WithdrawResult ball(int id) {
        int n = res.size();
        XSBusiSdk.withdrawBall(id, res::add);
        waitFor("withdrawal", () -> res.size() > n);
        return res.get(n);
    }

    @Test
    public void b1ConfigFetchedCachedTipsRewritten() {
        start();
        assertEquals("消耗1个2048", item(0).tipBar1);
        item(0);
        // The second fetch returns the same object, so the config came from cache.
        assertSame("cached", cfg.get(0), cfg.get(1));
        // With realAttr off, the tip texts of the cached config come back rewritten on the next
        // fetch.
        ServiceManager.getService(InitConfigService.class).data().realAttr = false;
        assertEquals("消耗1个2048即可提现", item(0).tipBar1);
        assertTrue(item(2).tipBar1.contains("每天合成2个2048"));
        BaseServiceTest.serverAt(BaseServiceTest.DEAD);
        // isExpired forces a new fetch, which fails against the unreachable server and answers
        // null.
        WithdrawServiceV6.isExpired = true;
        assertNull(item(0));
    }

    @Test
    public void b2WithdrawChain() throws Exception {
        start();
        item(0);
        // Before a WeChat bind the request stops at 1007.
        assertEquals("1007", ball(101).code);
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
            }

            public void onWxBindError(String errMsg) {
            }
        });
        waitFor("bind", XSBusiSdk::isWXBind);
        // With FMAgent's private env set to null, onEvent returns an empty string and the request
        // stops at 1001; init sets env again for the rest of the chain.
        field(FMAgent.class, "env").set(null, null);
        assertEquals("1001", ball(101).code);
        FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
        // Each request now fails a different check: unknown id 999 gives 1002, ball 104 is already
        // claimed, and 103 gives 1005.
        assertEquals("1002", ball(999).code);
        assertEquals("您已领取该福利", ball(104).msg);
        assertEquals("1005", ball(103).code);
        // One 2048 is earned so that a ball can be paid.
        ServiceManager.getService(RedPacketServiceV3.class).add2048Count();
        waitFor("2048", () -> XSBusiSdk.get2048Count() == 1);
        // Two requests go out without waiting between them; one answers with code 0, while the
        // other is refused with a toast and adds nothing to res.
        XSBusiSdk.withdrawBall(101, res::add);
        assertEquals("0", ball(102).code);
        assertTrue("second one refused", ShadowToast.showedToast("提现正在进行中，请耐心等待"));
        // One payout takes the balance from 5.00 to 4.70 and uses up the only 2048.
        assertEquals("4.70", XSBusiSdk.getUserAmount());
        assertEquals(0, XSBusiSdk.get2048Count());
        assertEquals("今日次数用完，明日再来领取吧！", ball(101).msg);
        w.config.data.xiGuaExplainV3.withdrawConfigs.get(0).residue = 1;
        // Setting residue back to 1 turns the used-up answer into 1006.
        assertEquals("1006", ball(101).code);
        BaseServiceTest.serverAt(BaseServiceTest.DEAD);
        XSBusiSdk.withdrawBall(999, res::add);
        // Idles a second on each poll so that work scheduled on the looper can run; the request
        // for 999 is the ninth answer in res.
        waitFor("answer after failed refreshes", () -> {
            idleFor(1);
            return res.size() == 9;
        });
    }

    @Test
    public void b3HasWithdraw() {
        start();
        // hasWithdraw is false until the config is loaded, then needs at least one 2048 and a
        // packet count of 3; at 2 it is false again.
        assertFalse("no config", w.hasWithdraw());
        item(0);
        RedPacketServiceV3 rp = ServiceManager.getService(RedPacketServiceV3.class);
        rp.setSUCCCount(3);
        assertFalse("no 2048", w.hasWithdraw());
        rp.add2048Count();
        waitFor("2048", () -> rp.get2048Count() == 1);
        assertTrue(w.hasWithdraw());
        rp.setSUCCCount(2);
        assertFalse("under the packet limit", w.hasWithdraw());
    }

    @Test
    public void v5Tells300Once() {
        awaitStart();
        WithdrawServiceV5 v5 = ServiceManager.getService(WithdrawServiceV5.class);
        // At 300 the notice is sent once as an empty JSON object; the told flag in DataCenter
        // stops a repeat, and with the flag removed, 299.99 is below the bar.
        DataCenter.putString("user_amount", "300");
        v5.check300Withdraw();
        assertEquals("told though the amount list was never loaded", "{}", gameJson("withdraw_300").toString());
        UnityPlayer.messages.clear();
        v5.check300Withdraw();
        assertNull(gameData("withdraw_300"));
        DataCenter.remove("withdraw_300_told");
        DataCenter.putString("user_amount", "299.99");
        v5.check300Withdraw();
        assertNull(gameData("withdraw_300"));
    }

    @Test
    public void recordFailureAnswered() {
        awaitStart();
        // With the server down the record callback still gets exactly one answer, with code -1 and
        // no data.
        BaseServiceTest.serverAt(BaseServiceTest.DEAD);
        List<WithdrawRecordList> got = new CopyOnWriteArrayList<>();
        XSBusiSdk.getWithdrawRecord(0, got::add);
        waitFor("records", () -> got.size() == 1);
        assertEquals("-1", got.get(0).code);
        assertNull(got.get(0).data);
    }
}

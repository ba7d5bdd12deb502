/*
 * Drives the withdrawal screen, WithdrawActivity2, against the test server. It covers opening the
 * screen, picking amount and 2048 items, each refusal panel, wx binding, the records, lucky
 * withdrawals and the back key. To set up each case, the tests edit the shared init config and use
 * reflection to reach the server's JSON state, the activity's loaded configs and the service's
 * cached list. Requests answer on their own threads, so results are awaited, and idleFor lets rows
 * be laid out before they are read or clicked.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawConfigV5;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.server.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WithdrawScreenTest extends GameTestBase {
    private ActivityController<WithdrawActivity2> ctl;
    private WithdrawActivity2 s;

    private void open() {
        awaitStart();
        XSBusiSdk.openWithdraw();
        // openWithdraw only records the start intent; the activity is built from that intent, and
        // setup brings it up to resumed.
        ctl = Robolectric.buildActivity(WithdrawActivity2.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        s = ctl.get();
    }

    private void openLoaded() {
        open();
        // The ball list filling is the sign that the loads are done, since the amount list can
        // legitimately stay empty.
        waitFor("the lists", () -> ((RecyclerView) s.findViewById(R.id.rv_ball_list)).getAdapter().getItemCount() > 0);
    }

    private static InitConfigService.InitConfig.Data cfg() {
        // Returns the live init config; tests change its fields to switch the screen's rules.
        return ServiceManager.getService(InitConfigService.class).data();
    }

    private static JsonObject server() throws Exception {
        // Returns the server's private static JSON state; editing it changes the server's next
        // answers.
        return (JsonObject) field(GameServer.class, "state").get(null);
    }

    private String text(int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        s.findViewById(id).performClick();
    }

    private void row(int list, int i) {
        // Without a layout pass, findViewHolderForAdapterPosition would return null for the row.
        idleFor(1);
        ((RecyclerView) s.findViewById(list)).findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    // the rows' texts, the selected one in [brackets]
    private String rows(int list) {
        idleFor(1);
        RecyclerView rv = s.findViewById(list);
        StringBuilder b = new StringBuilder();
        // Only the rows laid out after the idle are read.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_item_amount);
            b.append(t.isSelected() ? "[" + t.getText() + "]" : t.getText()).append(' ');
        }
        return b.toString().trim();
    }

    private void errorPanel(String info, String progress) {
        waitFor(info, () -> shown(R.id.witdrawErrorSpan) && text(R.id.withdrawErrorInfo).equals(info));
        assertEquals(progress, text(R.id.withdrawErrorProText));
        // Closing the panel means the next check has to open a fresh one.
        click(R.id.withdrawErrorClose);
    }

    private void succeeds(String amount) {
        // The result panel appears only after the server has answered.
        waitFor("the withdrawal", () -> shown(R.id.witdrawResultSpan));
        assertEquals(amount, text(R.id.rewardText));
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithBalanceListsAndFirstAmount() {
        openLoaded();
        // The 5.00 balance and the 0 count of 2048s are the server's starting values, and the
        // first amount item starts selected.
        assertEquals("5.00元", text(R.id.tv_amount));
        assertEquals("0个", text(R.id.tv_count_2048));
        assertEquals(UnityNative.getTdid(), text(R.id.userId));
        assertEquals("[0.3元] 1元 2元 20元 300元", rows(R.id.rv_amount_list));
        assertEquals("0.3元 0.5元 25元", rows(R.id.rv_ball_list));
        assertEquals("0.3元提现说明：", text(R.id.tv_amount_condition_title));
        assertEquals("【提现条件】：新人专享，立即可提", text(R.id.tv_amount_condition_info));
        assertEquals("1. 提现将在1-3个工作日内到账微信零钱\n2. 每个档位每天可提现一次", text(R.id.tv_withdraw_info));
        // a user id wider than the row leaves the 2048 count its own width
        ((TextView) s.findViewById(R.id.userId)).setText("9".repeat(400));
        idleFor(1);
        // A positive width shows that the long id does not squeeze the count out of the row.
        assertTrue(s.findViewById(R.id.tv_count_2048).getWidth() > 0);
    }

    @Test
    public void configFailureToasts() throws Exception {
        awaitStart();
        // With level set to text, the config answer fails, so the screen toasts and its amount
        // list stays empty.
        server().addProperty("level", "x");
        open();
        waitFor("the toast", () -> "获取提现配置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) s.findViewById(R.id.rv_amount_list)).getAdapter().getItemCount());
    }

    @Test
    public void noAmountEntryLeftStillLoadsTheBalls() throws Exception {
        awaitStart();
        JsonArray amounts = server().getAsJsonArray("amountItems");
        // Marks the first amount item as used up and keeps only type 1 items. asList is a live
        // view, so removeIf edits the server's own array.
        amounts.get(0).getAsJsonObject().addProperty("residue", 0);
        amounts.asList().removeIf(item -> item.getAsJsonObject().get("type").getAsInt() != 1);
        openLoaded();
        assertEquals("", rows(R.id.rv_amount_list));
        assertEquals("0.3元 0.5元 25元", rows(R.id.rv_ball_list));
    }

    @Test
    public void pickingItemsShowsTheirConditions() {
        openLoaded();
        // Picking a ball hides the amount conditions and clears the amount list's selection.
        row(R.id.rv_ball_list, 1);
        assertFalse(shown(R.id.ll_amount_conditions));
        assertEquals("0.5元提现说明：", text(R.id.tv_ball_condition_title));
        // A ball's rule shows the 2048 cost next to the current count.
        assertEquals("【提现条件】：消耗3个2048\n【当前数量】：0个", text(R.id.tv_ball_condition_info));
        assertEquals("0.3元 1元 2元 20元 300元", rows(R.id.rv_amount_list));
        assertEquals("0.3元 [0.5元] 25元", rows(R.id.rv_ball_list));

        // Each amount item shows its own rule together with the user's progress: days logged in,
        // today's 2048s, or level.
        row(R.id.rv_amount_list, 1);
        assertFalse(shown(R.id.ll_ball_conditions));
        assertEquals("【提现条件】：累计登录3天\n【已累计登录天数】：1天\n【今日合成2048数】：0个", text(R.id.tv_amount_condition_info));
        assertEquals("0.3元 [1元] 2元 20元 300元", rows(R.id.rv_amount_list));
        row(R.id.rv_amount_list, 2);
        assertEquals("【提现条件】：等级达到10级\n【当前等级】：5级", text(R.id.tv_amount_condition_info));
        row(R.id.rv_amount_list, 3);
        assertEquals("【提现条件】：累计登录5天，等级达到30级", text(R.id.tv_amount_condition_info));
        // withdrawMode 1 replaces the first item's rule with a red packet count.
        cfg().withdrawMode = 1;
        row(R.id.rv_amount_list, 0);
        assertEquals("【提现条件】：领取3个红包后可提现\n【已领取红包】：0个", text(R.id.tv_amount_condition_info));
    }

    @Test
    public void amountWithdrawChecksThenWithdraws() throws Exception {
        openLoaded();
        // Row 3 is the 20元 item. The user is not bound yet, so the click opens the wx login panel,
        // and the bind then runs the withdrawal.
        row(R.id.rv_amount_list, 3);
        click(R.id.withdraw);
        assertTrue(shown(R.id.wxLoginSpan));
        click(R.id.wxLoginBtn);
        // 20 minus 5.00 leaves 15 to go, shown as progress 5.00/20.
        errorPanel("余额满20元即可提现,还差15元", "5.00/20");
        assertTrue(shown(R.id.withdrawErrorTip));
        row(R.id.rv_amount_list, 1);
        click(R.id.withdraw);
        // Row 1 needs 3 login days and 2 2048s a day; today's 0 of 2 is reported first.
        errorPanel("累计登录3天，每天合成2个2048即可提现，今日还需合成2个2048", "0/2");
        // With no daily 2048 needed, the day rule shows instead: 1 of 3 days, so 2 to go.
        cfg().login2048 = 0;
        click(R.id.withdraw);
        errorPanel("累计登录3天，每天合成0个2048即可提现，还差2天", "1/3");
        // Row 2 needs level 10, so level 5 is 5 levels short.
        row(R.id.rv_amount_list, 2);
        click(R.id.withdraw);
        errorPanel("等级达到10即可提现，还差5级", "5/10");

        row(R.id.rv_amount_list, 0);
        // a stale list: the selected item is the service's own config object
        WithdrawItemV3 first = ((WithdrawConfigV5) field(BaseService.class, "config")
                .get(ServiceManager.getService(WithdrawServiceV5.class))).data.withdrawConfigs.get(0);
        // A residue of 0 on the cached item is caught before any request is made.
        first.residue = 0;
        click(R.id.withdraw);
        assertEquals("已经提现过了", ShadowToast.getTextOfLatestToast());
        first.residue = 1;
        // withdrawMode 1 makes the item need 3 red packets, and setting the count to 3 lets it
        // through.
        cfg().withdrawMode = 1;
        click(R.id.withdraw);
        assertEquals("领取3个红包后可提现", ShadowToast.getTextOfLatestToast());
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(3);
        click(R.id.withdraw);
        succeeds("0.3");
        // The balance drops by the amount withdrawn: 5.00 - 0.3 = 4.70.
        assertEquals("4.70元", text(R.id.tv_amount));
        // The list reloads without the used 0.3 item and selects the new first row.
        waitFor("the reloaded list", () -> rows(R.id.rv_amount_list).equals("[1元] 2元 20元 300元"));
    }

    @Test
    public void ballWithdrawChecksCountThenLowersIt() throws Exception {
        openLoaded();
        row(R.id.rv_ball_list, 1);
        // Row 1 needs 3 2048s and none are owned; unlike the amount errors, the tip under the
        // panel stays hidden.
        click(R.id.withdraw);
        click(R.id.wxLoginBtn);
        errorPanel("消耗3个2048即可提现，还差3个", "0/3");
        assertFalse(shown(R.id.withdrawErrorTip));

        // the level panel reads the ball list's level (5), not the amount list's
        ((WithdrawConfigBean) field(WithdrawActivity2.class, "withdrawConfig").get(s)).level = 35;
        WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item = ((WithdrawConfigV6Bean) field(WithdrawActivity2.class,
                "withdrawConfigV6Bean").get(s)).xiGuaExplainV3.withdrawConfigs.get(1);
        // With the 2048 rule zeroed, the level rule is the one that refuses.
        item.spTotalGates = 0;
        item.totalLevel = 30;
        click(R.id.withdraw);
        errorPanel("等级达到30即可提现，还差25级", "5/30");

        RedPacketServiceV3 rp = ServiceManager.getService(RedPacketServiceV3.class);
        // The new count is awaited before withdrawing row 0, the 0.3 item, which uses that single
        // 2048.
        rp.add2048Count();
        waitFor("the 2048", () -> rp.get2048Count() == 1);
        row(R.id.rv_ball_list, 0);
        click(R.id.withdraw);
        succeeds("0.3");
        // Spending the one 2048 brings the count back to 0 and the balance to 4.70.
        assertEquals("0个", text(R.id.tv_count_2048));
        assertEquals("4.70元", text(R.id.tv_amount));
    }

    @Test
    public void wxPanelNeedsPrivacyThenBindsAndRetries() {
        openLoaded();
        // These two settings leave the privacy box unchecked, so binding first needs consent.
        cfg().coopChannel = true;
        cfg().attr = false;
        click(R.id.withdraw);
        CheckBox cb = s.findViewById(R.id.wxLoginPrivacy);
        assertFalse(cb.isChecked());
        click(R.id.wxLoginBtn);
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.wxLoginSpan));

        TextView privacy = s.findViewById(R.id.wxLoginPrivacyText);
        Spanned spanned = (Spanned) privacy.getText();
        for (String page : new String[] {"pprivacy", "pservice"}) {
            // The first clickable span opens the privacy page and the second opens the service
            // page, each as an activity started with a web address.
            ClickableSpan span = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[page.equals("pprivacy") ? 0 : 1];
            span.onClick(privacy);
            assertEquals("http://web.studio.example/legal/" + page + ".html",
                    shadowOf(s).getNextStartedActivity().getDataString());
        }

        // Once the box is checked, the bind goes through and the withdrawal waiting behind it runs
        // for the selected 0.3 item.
        cb.setChecked(true);
        click(R.id.wxLoginBtn);
        assertFalse(shown(R.id.wxLoginSpan));
        succeeds("0.3");
        assertTrue(XSBusiSdk.isWXBind());
    }

    @Test
    public void recordsShowStatusAndInfoOrTheServerError() throws Exception {
        openLoaded();
        // The three server records come back in the order review, failure, success, which the
        // icons confirm.
        click(R.id.llRecord);
        ListView list = s.findViewById(R.id.recordList);
        waitFor("the records", () -> list.getAdapter().getCount() == 3);
        idleFor(1);
        int[] icons = {R.mipmap.qdp_ic_withdraw_review, R.mipmap.qdp_ic_withdraw_failure, R.mipmap.qdp_ic_withdraw_success};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(list.getChildAt(i).findViewById(R.id.status).getBackground()).getCreatedFromResId());
        }
        TextView failed = list.getChildAt(1).findViewById(R.id.amount);
        assertEquals("+1元", failed.getText().toString());
        // A failed record's amount is shown in red, and clicking the record toasts the reason it
        // failed.
        assertEquals(Color.parseColor("#AC1E39"), failed.getCurrentTextColor());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("微信账户未实名，已退回余额", ShadowToast.getTextOfLatestToast());
        click(R.id.withdrawRecordClose);
        assertFalse(shown(R.id.withdrawRecordSpan));

        // With broken records in the server state, the list is emptied at once, before the error
        // toast arrives.
        server().addProperty("records", "x");
        click(R.id.llRecord);
        assertEquals(0, list.getAdapter().getCount());
        waitFor("the error", () -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void luckyWithdrawBindsFirstThenChecksOnce() {
        openLoaded();
        WithdrawTip tip = new WithdrawTip();
        tip.value = "0.3";
        // Nothing is toasted before binding; once the bind finishes, the 0.3 check runs and
        // refuses on the login and level rule.
        s.onLuckyWithdraw(tip);
        assertNull(ShadowToast.getTextOfLatestToast());
        waitFor("the bind", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("需完成累计登录，且等级达到30级即可提现", ShadowToast.getTextOfLatestToast());
        // The game hears of the lucky withdrawal once and only one toast shows, so the check ran a
        // single time.
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("LUKYWITHDRAW")).count());
        assertEquals(1, ShadowToast.shownToastCount());
        // The user is already bound, so a request for 10 against the 5.00 balance is refused at
        // once.
        tip.value = "10";
        s.onLuckyWithdraw(tip);
        assertEquals("账户余额不足\n观看视频领取红包可获得更多现金奖励。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOverlaysInOrderThenTheScreenTellsTheGame() {
        openLoaded();
        // The overlays are listed in the order back closes them, and all four are made visible
        // first.
        int[] overlays = {R.id.withdrawRecordSpan, R.id.witdrawResultSpan, R.id.wxLoginSpan, R.id.witdrawErrorSpan};
        for (int id : overlays) {
            s.findViewById(id).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < overlays.length; i++) {
            back();
            assertFalse(shown(overlays[i]));
            // Each press closes only the topmost remaining overlay and leaves the next one shown.
            assertTrue(i == 3 || shown(overlays[i + 1]));
            assertFalse(s.isFinishing());
        }
        // With no overlay left, back finishes the screen, but refresh_home reaches the game only
        // on destroy.
        back();
        assertTrue(s.isFinishing());
        assertNull(gameData("refresh_home"));
        ctl.pause().stop().destroy();
        assertNotNull(gameData("refresh_home"));
    }

    private void back() {
        // Both down and up events are sent, as a real key press would produce.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1);
    }
}

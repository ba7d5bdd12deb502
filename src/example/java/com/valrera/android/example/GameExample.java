/*
 * Runs the app's startup, red-packet claim and withdraw flow end to end under Robolectric, driving
 * the SDK from the game's side. It starts MainActivity and reports three combines through
 * RedPacketServiceV3. It then claims a reward using the configId read from
 * gameJson("redpacket_config") and records one 2048. The withdraw screen is then built from the
 * intent that openWithdraw started, and its lists are awaited and printed. Finally it taps through
 * the withdraw and WeChat buttons and waits for the result panel and the reloaded lists.
 */
package com.valrera.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.MainActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity2;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example: the app starts under Robolectric against the game server stand-in, and
 * this class does the game's part: it reports combines, claims the red packet they earn, reports
 * a 2048, opens the withdraw screen and withdraws. Lines marked [Unity] are what reached the game.
 */
public class GameExample extends GameTestBase {

    @Test
    public void play() {
        awaitStart();
        // setup() runs the activity through create, start and resume, so MainActivity's splash
        // request and ad preload happen here; idleFor(4) then gives posted work time to run.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(4);

        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);
        for (int i = 0; i < 3; i++) {
            redPacket.reportSynthetic();
        }
        // The chain throws a NullPointerException if the message has no "config" object or no
        // "configId" key, so the run stops here rather than claiming with a bad id.
        String configId = gameJson("redpacket_config").getAsJsonObject("config").get("configId").getAsString();
        redPacket.getRedPacketReward(configId, false, null);
        gameJson("redpacket_got");
        redPacket.add2048Count();
        // The condition is an exact match on 1, so any other 2048 report earlier in the run would
        // keep this wait from ever passing.
        waitFor("the 2048 count", () -> redPacket.get2048Count() == 1);

        XSBusiSdk.openWithdraw();
        // Robolectric records started activities instead of launching them, so the intent is
        // pulled from the application's shadow and the screen is built by hand from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WithdrawActivity2 screen = Robolectric.buildActivity(WithdrawActivity2.class, intent).setup().get();
        RecyclerView amounts = screen.findViewById(R.id.rv_amount_list);
        // The amount list fills after setup returns, so printing waits until its adapter holds at
        // least one row.
        waitFor("the withdraw lists", () -> amounts.getAdapter().getItemCount() > 0);
        printScreen("withdraw screen", screen);

        screen.findViewById(R.id.withdraw).performClick();
        // Prints whether tapping withdraw brought up the WeChat panel, before that panel's login
        // button is pressed.
        System.out.println("WeChat panel shown: " + (screen.findViewById(R.id.wxLoginSpan).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.wxLoginBtn).performClick();
        waitFor("the withdrawal", () -> screen.findViewById(R.id.witdrawResultSpan).getVisibility() == View.VISIBLE);
        // After a withdrawal the amount list is expected to come back with exactly four options.
        waitFor("the reloaded lists", () -> amounts.getAdapter().getItemCount() == 4);
        printScreen("after the withdrawal", screen);
        System.out.println("success panel: " + text(screen, R.id.rewardText) + "元, toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void printScreen(String title, WithdrawActivity2 screen) {
        // One idle step lets pending posts to the main looper land before the views are read.
        idleFor(1);
        System.out.println("== " + title + " ==");
        System.out.println("余额 " + text(screen, R.id.tv_amount) + "  2048 " + text(screen, R.id.tv_count_2048)
                + "  用户 " + text(screen, R.id.userId));
        System.out.println("红包提现 " + rows(screen.findViewById(R.id.rv_amount_list)));
        System.out.println("2048提现 " + rows(screen.findViewById(R.id.rv_ball_list)));
        System.out.println(text(screen, R.id.tv_amount_condition_title) + " " + text(screen, R.id.tv_amount_condition_info));
        System.out.println(text(screen, R.id.tv_withdraw_info));
    }

    // a row in [brackets] is the selected one
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // Reads attached child views rather than adapter items, so rows that are not laid out are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_item_amount);
            rows.append(row.isSelected() ? " [" + row.getText() + "]" : " " + row.getText());
        }
        return rows.toString();
    }

    private static String text(WithdrawActivity2 screen, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests for two SDK views: the lucky-draw tip laid over MainActivity's content frame,
 * and the CashWithdrawItems grid of withdraw amounts. Each test first calls awaitStart from
 * GameTestBase, and the tip test idles the looper before it reads what the view shows. The grid
 * test feeds a fixed list built by item, finds cells with slot, and records every item the grid
 * reports by passing a list's add as the callback. Config read through ServiceManager is changed
 * in place between steps, so the steps only hold in this order.
 */
package com.valrera.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.MainActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity2;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewsTest extends GameTestBase {

    /**
     * Scans only the direct children of the content frame and returns the first LuckyDrawTipView,
     * or null when none is attached; the tests use that null to check that the tip was removed or
     * never added.
     */
    private static LuckyDrawTipView tipOver(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LuckyDrawTipView) {
                return (LuckyDrawTipView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a text view ends the
     * test with an exception rather than a failed assertion.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void luckyDrawTipOverMainOpensWithdraw() {
        awaitStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The false flag gives the draw wording and true gives the withdraw wording; the test
        // idles a second before reading the tip.
        LuckyDrawTipView.showLuckyDrawTipView(false);
        idleFor(1);
        assertEquals("获得抽奖机会\n当前账户余额:5.00元", text(tipOver(content), R.id.drawTip));
        assertEquals("立即抽奖", text(tipOver(content), R.id.drawOp));
        // Dismissed so that the next tipOver finds the withdraw tip and not this one.
        tipOver(content).dismiss();

        LuckyDrawTipView.showLuckyDrawTipView(true);
        idleFor(1);
        LuckyDrawTipView tip = tipOver(content);
        assertEquals("获得新手提现机会\n当前账户余额:5.00元", text(tip, R.id.drawTip));
        assertEquals("立即提现", text(tip, R.id.drawOp));
        // One click both removes the tip from the content frame and starts WithdrawActivity2,
        // which is read back from the application's shadow.
        tip.findViewById(R.id.drawOp).performClick();
        assertNull(tipOver(content));
        assertEquals(WithdrawActivity2.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // Once MainActivity has finished, asking for the tip adds nothing to its old content
        // frame.
        main.finish();
        LuckyDrawTipView.showLuckyDrawTipView(true);
        idleFor(1);
        assertNull(tipOver(content));
    }

    /**
     * Sets only the fields this test varies: id, type, residue and the balance string.
     */
    private static WithdrawItemV3 item(int id, int type, int residue, String balance) {
        WithdrawItemV3 item = new WithdrawItemV3();
        item.id = id;
        item.type = type;
        item.residue = residue;
        item.balance = balance;
        return item;
    }

    /**
     * Cells are laid out three to a row child, so index i sits in row i / 3 at position i % 3;
     * index 4, for example, is row 1, second value view.
     */
    private static TextView slot(CashWithdrawItems items, int i) {
        int[] ids = {R.id.itemValue1, R.id.itemValue2, R.id.itemValue3};
        return items.getChildAt(i / 3).findViewById(ids[i % 3]);
    }

    @Test
    public void cashItemsMaskSkipClaimedAndReportTheSelection() {
        awaitStart();
        // With questionMarkNum at 1, this list shows ??? in place of the amounts in cells 0 and 4,
        // while cell 1 keeps its 0.3.
        ServiceManager.getService(InitConfigService.class).data().questionMarkNum = 1;
        List<WithdrawItemV3> told = new ArrayList<>();
        CashWithdrawItems items = new CashWithdrawItems(RuntimeEnvironment.getApplication(), told::add);
        // Five items fill two rows of three, so the sixth cell is invisible; the first item has
        // residue 0 and the second residue 1.
        List<WithdrawItemV3> list = Arrays.asList(item(6, 1, 0, "0.5"), item(1, 1, 1, "0.3"),
                item(2, 2, 99, "1"), item(3, 2, 99, "2"), item(4, 2, 99, "20"));
        items.updateItems(list);

        assertEquals(2, items.getChildCount());
        assertEquals(View.INVISIBLE, items.getChildAt(1).findViewById(R.id.item3).getVisibility());
        assertEquals("???元", text(items, R.id.itemValue1));
        assertEquals("0.3元", slot(items, 1).getText().toString());
        assertEquals("???元", slot(items, 4).getText().toString());
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.itemStatus2).getVisibility());
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.itemStatus3).getVisibility());
        // updateItems selects the first item with residue left, index 1, and reports it once; the
        // residue-0 item at index 0 is passed over.
        assertEquals(Arrays.asList(list.get(1)), told);
        assertTrue(slot(items, 1).isSelected());

        // Clicking the claimed cell shows a toast, leaves the cell unselected and reports nothing,
        // so told still has one entry.
        slot(items, 0).performClick();
        assertEquals("已领取该福利", ShadowToast.getTextOfLatestToast());
        assertFalse(slot(items, 0).isSelected());
        assertEquals(1, told.size());

        // A click on another cell moves the selection there and reports that item last.
        slot(items, 2).performClick();
        assertTrue(slot(items, 2).isSelected());
        assertFalse(slot(items, 1).isSelected());
        assertEquals(list.get(2), told.get(told.size() - 1));

        // With questionMarkNum back at 0, three items build one row that shows every amount; the
        // item chosen earlier, now in cell 1, stays selected and is what getSelectedItem returns.
        ServiceManager.getService(InitConfigService.class).data().questionMarkNum = 0;
        items.updateItems(list.subList(1, 4));
        assertEquals(1, items.getChildCount());
        assertEquals("1元", slot(items, 1).getText().toString());
        assertTrue(slot(items, 1).isSelected());
        assertEquals(list.get(2), items.getSelectedItem());
    }
}

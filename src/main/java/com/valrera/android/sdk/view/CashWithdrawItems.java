/*
 * Shows withdrawal options as a vertical stack of rows with three cells each and tracks which
 * option is selected. updateItems binds each item to a cell, reuses row views cached by row index
 * across calls, and records cells by item id in itemIdView. It then calls setSelected, which
 * highlights the item whose id is selectedId, or else the first item that is not a used-up
 * one-time option (type 1, residue 0). Taps change selectedId and rerun setSelected. The
 * ActionHandler from the constructor receives the selected item and is not called when nothing is
 * selected.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

public class CashWithdrawItems extends LinearLayout {

    /**
     * Holds the running press animation so the next tap can cancel it first.
     */
    AnimatorSet animatorSet;

    public interface ActionHandler{
        void showItemTip(WithdrawItemV3 item);
    }

    /**
     * Must not be null: showItemTip calls it without a check.
     */
    private  ActionHandler mHandler;

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        mHandler = handler;
        init();
    }

    /**
     * Row views keyed by row index. They stay cached even when a later list needs fewer rows,
     * because removeAllViews only detaches them.
     */
    private SparseArray<View> withdrawItemViewCache = new SparseArray<>();

    public void init() {
        setOrientation(VERTICAL);
    }

    private List<WithdrawItemV3> mWithdrawItems;


    /**
     * A null or empty list is ignored, which keeps the previous views and selection on screen.
     */
    public void updateItems(List<WithdrawItemV3> items) {
        if (items == null || items.isEmpty()) return;
        mWithdrawItems = items;
        removeAllViews();
        // Cleared so cells bound to ids from the previous list cannot be selected.
        itemIdView.clear();

        // i counts items in list order; row = i / 3 and cell = i % 3. Example: the fifth item (i =
        // 4) goes to row 1, cell 1.
        int i = 0;
        for (final WithdrawItemV3 item : items) {
            View rowView = withdrawItemViewCache.get(i / 3);

            ViewHolder vHolder;
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.manman_item_withdraw_layout, null);
                vHolder = new ViewHolder(rowView);
                rowView.setTag(vHolder);

                withdrawItemViewCache.put(i / 3, rowView);
            } else {
                vHolder = (ViewHolder) rowView.getTag();
            }

            // At a row's first cell, all three cells are hidden with INVISIBLE and the row is
            // attached once with a 4dp top margin. A short last row therefore keeps the space of
            // its unused cells. Example: 5 items fill row 0 plus cells 0 and 1 of row 1, and cell
            // 2 stays invisible.
            if (i % 3 == 0) {
                vHolder.clearView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = Utils.dip2px(getContext(), 4);
                addView(vHolder.itemView, params);
            }

            View[] vs = vHolder.item[i % 3];

            final View itemView = vs[ViewHolder.INDEX_ITEMVIEW];
            final TextView tvAmount = (TextView)vs[ViewHolder.INDEX_TVAMOUNT];
            ImageView ivStatus = (ImageView)vs[ViewHolder.INDEX_IVSTATUS];

            // Highlight is cleared here and reapplied by setSelected after every cell is bound.
            tvAmount.setSelected(false);

            tvAmount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScaleAnim(itemView);
                    // A used-up one-time item only gets a toast. Any other tap moves the selection
                    // if needed and then shows the tip for the current selection, even when the
                    // same item is tapped again.
                    if (item.type == 1 && item.residue == 0) {
                        SafeToast.show(getContext(), "已领取该福利", Toast.LENGTH_SHORT);
                    } else {
                        if (item.id != selectedId) {
                            selectedId = item.id;
                            setSelected();
                        }

                        showItemTip(getSelectedItem());
                    }
                }
            });

            //update ui
            itemView.setVisibility(VISIBLE);
            // Keyed by item id; if two items share an id, the later item's cell replaces the
            // earlier one here.
            itemIdView.put(item.id, vs);

            // The amount is masked unless the balance is the literal string "0.3" or the
            // question-mark count is not above the success count. Example: a count of 3 with 1
            // success shows "???元"; with 3 successes the real balance shows.
            if(!"0.3".equals(item.balance) && XSBusiSdk.getQuestionMarkNum() > XSBusiSdk.getSUCCCount()) {
                tvAmount.setText("???元");
            } else {
                tvAmount.setText(item.balance + "元");
            }

            // Only "0.3" items get the corner badge; residue above 0 picks the available icon, and
            // otherwise the claimed icon is used.
            if("0.3".equals(item.balance)) {
                ivStatus.setVisibility(VISIBLE);
                if(item.residue > 0) {
                    ivStatus.setImageResource(R.mipmap.manman_ic_coner_withdraw_item);
                } else {
                    ivStatus.setImageResource(R.mipmap.manman_ic_coner_withdraw_item_hasdraw);
                }
            } else {
                ivStatus.setVisibility(GONE);
            }

            // Only a used-up one-time item gets a fixed grey text and the claimed background.
            // Every other item uses selectors, so the selected state set by setSelected drives its
            // look.
            if (item.type == 1) {
                if (item.residue > 0) {
                    tvAmount.setTextColor(getResources().getColorStateList(R.drawable.manman_withdraw_text2_selector));
                    tvAmount.setBackgroundResource(R.drawable.manman_withdraw_btn1_selector);
                } else {
                    tvAmount.setTextColor(Color.parseColor("#898989"));
                    tvAmount.setBackgroundResource(R.mipmap.manman_ic_withdrawitem_hasdraw);
                }
            } else {
                tvAmount.setTextColor(getResources().getColorStateList(R.drawable.manman_withdraw_text2_selector));
                tvAmount.setBackgroundResource(R.drawable.manman_withdraw_btn1_selector);
            }

            i++;
        }

        // selectedId persists across updates, so a previous choice stays selected when its id is
        // still in the new list.
        setSelected();
    }

    /**
     * The cell is set to 1.1 scale and eased back to 1 over 200 ms on both axes. Any earlier
     * animation is cancelled first so two animators never drive the same scale at once.
     */
    private void showScaleAnim(View itemView) {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(itemView, "scaleX", 1.1f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(itemView, "scaleY", 1.1f, 1f);
        anim1.setRepeatMode(ObjectAnimator.REVERSE);
        anim2.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(anim1).with(anim2);
        animatorSet.start();
    }

    /**
     * Wraps one inflated row. item[k] is the triple [container, amount text, status image] of cell
     * k, indexed by the INDEX_ constants.
     */
    class ViewHolder {
        public final static int INDEX_ITEMVIEW=0; //liearlayout
        public final static int INDEX_TVAMOUNT=1; //textview
        public final static int INDEX_IVSTATUS=2; //imageview

        public View[] item1;
        public View[] item2;
        public View[] item3;


        public View itemView1;
        public View itemView2;
        public View itemView3;


        public TextView tvAmount1;
        public TextView tvAmount2;
        public TextView tvAmount3;

        public ImageView ivStatus1;
        public ImageView ivStatus2;
        public ImageView ivStatus3;

        public View itemView;

        public View[][] item;


        public ViewHolder(View contentView) {
            itemView = contentView;

            itemView1 = contentView.findViewById(R.id.item1);
            itemView2 = contentView.findViewById(R.id.item2);
            itemView3 = contentView.findViewById(R.id.item3);

            tvAmount1 = contentView.findViewById(R.id.itemValue1);
            tvAmount1.getPaint().setFakeBoldText(true);
            tvAmount2 = contentView.findViewById(R.id.itemValue2);
            tvAmount2.getPaint().setFakeBoldText(true);
            tvAmount3 = contentView.findViewById(R.id.itemValue3);
            tvAmount3.getPaint().setFakeBoldText(true);

            ivStatus1 = contentView.findViewById(R.id.itemStatus1);
            ivStatus2 = contentView.findViewById(R.id.itemStatus2);
            ivStatus3 = contentView.findViewById(R.id.itemStatus3);

            item1 = new View[] { itemView1, tvAmount1, ivStatus1};
            item2 = new View[] { itemView2, tvAmount2, ivStatus2};
            item3 = new View[] { itemView3, tvAmount3, ivStatus3};

            item = new View[][] { item1, item2, item3 };

        }

        /**
         * Hides all three cells without collapsing them; updateItems shows only the cells it
         * binds.
         */
        public void clearView() {
            itemView1.setVisibility(INVISIBLE);
            itemView2.setVisibility(INVISIBLE);
            itemView3.setVisibility(INVISIBLE);
        }
    }



    /**
     * Maps item id to that item's cell views; rebuilt on each non-empty updateItems.
     */
    private SparseArray<View[]> itemIdView = new SparseArray<>();
    /**
     * -1 means nothing selected. The starting 0 selects an item with id 0 if one exists; otherwise
     * the fallback in setSelected picks an item.
     */
    private int selectedId = 0;


    /**
     * Once selectedId is -1, this goes straight to no selection and skips the fallback; only a tap
     * sets a real id again.
     */
    private void setSelected() {
        if (selectedId == -1 || itemIdView.size() == 0 || mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            onNoItemSelected();
        } else {
            boolean findSelected = false;
            for (int pos = 0; pos < itemIdView.size(); pos++) {
                View[] item = itemIdView.valueAt(pos);
                TextView tvAmount = (TextView) item[ViewHolder.INDEX_TVAMOUNT];

                // A matching id that belongs to a used-up one-time item stays unhighlighted and
                // counts as not found, so the fallback below replaces it.
                if (itemIdView.keyAt(pos) == selectedId) {
                    WithdrawItemV3 selectedItem = getSelectedItem();
                    if (selectedItem.type == 1 && selectedItem.residue == 0) {
                        tvAmount.setSelected(false);
                    } else {
                        tvAmount.setSelected(true);

                        onItemSelected(selectedItem);
                        findSelected = true;

                    }
                } else {
                    tvAmount.setSelected(false);
                }
            }

            if (!findSelected) {
                // 选中第一个可领取的条目
                for (WithdrawItemV3 v : mWithdrawItems) {
                    // Only the first item that is not used up is tried, since the break ends the
                    // loop whether or not its cell exists. Example: ids 5 (type 1, residue 0), 6
                    // and 7 with no match skip 5 and select 6.
                    if (v.type == 1 && v.residue == 0) continue;

                    View[] item = itemIdView.get(v.id);
                    if (item != null) {
                        selectedId = v.id;
                        TextView tvAmount = (TextView) item[ViewHolder.INDEX_TVAMOUNT];
                        tvAmount.setSelected(true);

                        onItemSelected(v);
                        findSelected = true;
                    }
                    break;
                }
            }

            if (!findSelected) {
                onNoItemSelected();
            }
        }
    }

    /**
     * The handler is not told about the empty selection, because showItemTip drops null.
     */
    private void onNoItemSelected() {
        selectedId = -1;

        showItemTip(null);
    }

    private void onItemSelected(WithdrawItemV3 item) {
        showItemTip(item);
    }

    private void showItemTip(WithdrawItemV3 item) {
        if (item == null) return;

        mHandler.showItemTip(item);
    }

    /**
     * Linear scan that returns the first item whose id equals selectedId; null when the list is
     * unset or empty or no id matches.
     */
    public WithdrawItemV3 getSelectedItem() {
        WithdrawItemV3 selectedItem = null;
        if (mWithdrawItems != null && !mWithdrawItems.isEmpty()) {
            for (WithdrawItemV3 item : mWithdrawItems) {
                if (item.id == selectedId) {
                    selectedItem = item;
                    break;
                }
            }
        }

        return selectedItem;
    }
}

/*
 * Builds a full-width popup that lists text rows, one per PopItem, and ends with a cancel row, all
 * stacked in an inflated vertical LinearLayout. Tapping a row reports its PopItem, or a cancel, to
 * the OnItemClickListener and then dismisses. Building the popup dims the host activity's window
 * through its alpha attribute, and the dismiss override restores it. Dimming and its undo are
 * therefore tied to construction and dismissal, not to showing.
 */
package com.solbedor.rebarcount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class ItemPopWindow extends PopupWindow {

    private LinearLayout mView;

    public ItemPopWindow(final Activity activity, final OnItemClickListener onItemClickListener, List<PopItem> items) {
        // A selection of -1 matches no row index, so no row is highlighted.
        this(activity, onItemClickListener, items, -1);
    }

    public ItemPopWindow(final Activity activity, final OnItemClickListener onItemClickListener, List<PopItem> items, int selected) {
        this(activity, onItemClickListener, items, selected, activity.getResources().getColor(R.color.text_main));
    }

    public ItemPopWindow(final Activity activity, final OnItemClickListener onItemClickListener, List<PopItem> items, int selected, int defaultColor) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (LinearLayout) inflater.inflate(R.layout.item_pop_window_root, null);
        // One shared set of full-width, 1-pixel-high params is used for every blank spacer view
        // added below rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < items.size(); i++) {
            PopItem popItem = items.get(i);
            TextView view = (TextView) inflater.inflate(R.layout.item_pop_window_item, mView, false);
            view.setText(popItem.getName());
            // Only the row whose index equals selected gets the highlight colour; every other row
            // uses defaultColor.
            if (selected == i) {
                view.setTextColor(Color.parseColor("#ff0000"));
            } else {
                view.setTextColor(defaultColor);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so the popup is still showing and the
                    // window is still dimmed while it executes.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(popItem);
                    }
                    dismiss();
                }
            });
            mView.addView(view);
            View divider = new View(activity);
            divider.setLayoutParams(params);
            mView.addView(divider);
            // A divider layout and another spacer go between rows but not after the last one. For
            // example, three items give row, spacer, divider, spacer for the first two, then the
            // third row and its spacer.
            if (i != items.size() - 1) {
                mView.addView(inflater.inflate(R.layout.pop_divider, mView, false));
                divider = new View(activity);
                divider.setLayoutParams(params);
                mView.addView(divider);
            }
        }


        // The cancel row always follows the items, even when the list is empty, and reports
        // onCancel instead of an item.
        TextView cancel = (TextView) inflater.inflate(R.layout.item_pop_window_item_cancel, mView, false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancel();
                }
                dismiss();
            }
        });
        mView.addView(cancel);
        View divider = new View(activity);
        divider.setLayoutParams(params);
        mView.addView(divider);
        setContentView(mView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.BottomDialog);
        setBackgroundDrawable(new ColorDrawable(0xffeef0f3));
        // Dims the activity as soon as the popup is built, before any show call.
        backgroundAlpha(0.5f);
    }

    @Override
    public void dismiss() {
        // Any call to dismiss(), including both click handlers, restores full window opacity after
        // the popup closes.
        super.dismiss();
        backgroundAlpha(1f);
    }

    private void backgroundAlpha(float alpha) {
        final Context context = mView.getContext();
        // If the content view's context is not an Activity, the alpha change is skipped.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * The popup displays only name, while position travels with the item to onItemClick.
     */
    public static class PopItem {
        private int position;
        private String name;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * onItemClick receives the tapped row's PopItem and onCancel is called for the cancel row,
     * each just before the popup dismisses.
     */
    public interface OnItemClickListener {
        void onItemClick(PopItem item);

        void onCancel();
    }
}

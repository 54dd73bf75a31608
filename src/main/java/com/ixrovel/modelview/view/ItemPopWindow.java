/*
 * Bottom popup menu built from a list of PopItem. Each item becomes a clickable TextView row. Rows
 * are separated by a divider layout and 1-pixel spacer views, and a cancel row closes the list. A
 * click on any row notifies the listener and then dismisses the popup. The constructor dims the
 * host window to 0.5 alpha, and dismiss restores it to 1. An optional position highlights one row
 * in red.
 */
package com.ixrovel.modelview.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrovel.modelview.R;

import java.util.List;

public class ItemPopWindow extends PopupWindow {
    private static final String TAG = "FinishProjectPopupWindows";
    private LinearLayout mView;
    public Button btnSaveProject;
    public Button btnAbandonProject;
    public Button btnCancelProject;


    public ItemPopWindow(Activity context, OnItemClickListener onItemClickListener, List<PopItem> listItems) {
        // -1 never equals a list index, so no row is highlighted.
        this(context, onItemClickListener, listItems, -1);
    }

    public ItemPopWindow(Activity context, OnItemClickListener onItemClickListener, List<PopItem> listItems, int position) {
        // Rows that are not highlighted default to the R.color.text_main color.
        this(context, onItemClickListener, listItems, position, context.getResources().getColor(R.color.text_main));
    }

    public ItemPopWindow(Activity context, OnItemClickListener onItemClickListener, List<PopItem> listItems, int position, int color) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (LinearLayout) inflater.inflate(
                R.layout.item_pop_window_root, null);

        // One params object is shared by every spacer: full width, 1 pixel high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        Resources resources = context.getResources();

        for (int i = 0; i < listItems.size(); i++) {
            PopItem popItem = listItems.get(i);
            TextView textView = (TextView) inflater.inflate(
                    R.layout.item_pop_window_item, mView, false);
            textView.setText(popItem.getName());
            // For example, with three items and position 1, the second row is red and the other
            // two use color.
            if (position == i) {
                textView.setTextColor(Color.parseColor("#ff0000"));
            } else {
                textView.setTextColor(color);
            }
            // Each listener captures its own popItem, so a row always reports the item it was
            // built from.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(popItem);
                    }
                    // Dismissing after the listener runs also restores the window alpha through
                    // the overridden dismiss.
                    dismiss();
                }
            });
            mView.addView(textView);
            View view = new View(context);
            view.setLayoutParams(layoutParams);
            mView.addView(view);

            // The divider and its extra spacer go only between rows. For three items the order is
            // row, spacer, divider, spacer, repeated twice, then the last row and its spacer, then
            // the cancel row.
            if (i != listItems.size() - 1) {

                mView.addView(inflater.inflate(
                        R.layout.pop_divider, mView, false));

                View view1 = new View(context);
                view1.setLayoutParams(layoutParams);
                mView.addView(view1);
            }

        }

        TextView textView = (TextView) inflater.inflate(
                R.layout.item_pop_window_item_cancel, mView, false);
        // The cancel row calls onCancel instead of onItemClick, and it is added after all item
        // rows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancel();
                }
                dismiss();
            }
        });

        mView.addView(textView);
        View view = new View(context);
        view.setLayoutParams(layoutParams);
        mView.addView(view);

        // The width fills the screen and the height wraps the rows, so the popup is as tall as its
        // item count requires.
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // 引用动画
        setAnimationStyle(R.style.BottomDialog);
        setBackgroundDrawable(new ColorDrawable(0xffeef0f3));
        // Dims the whole activity window behind the popup; this stays in effect until dismiss
        // resets it.
        backgroundAlpha(0.5f);
    }

    /**
     * Holds a row's label, which is used as the row text, and a position value that this class
     * never reads.
     */
    public static class PopItem {
        private String name;
        private int position;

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
     * Each call is followed by dismiss, so a listener does not need to close the popup itself.
     */
    public interface OnItemClickListener {
        void onItemClick(PopItem popItem);

        void onCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Running after super.dismiss covers every way the popup closes, not only row clicks.
        backgroundAlpha(1f);
    }

    /**
     * 设置背景灰色程度
     */
    private void backgroundAlpha(float bgAlpha) {
        Context context = mView.getContext();
        // Only an Activity has a window whose alpha can be changed; any other context leaves the
        // alpha as it is.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}

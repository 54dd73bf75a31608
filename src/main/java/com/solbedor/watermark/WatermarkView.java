/*
 * A frame that the user drags with one finger inside a parent area whose size comes from
 * setParentWH. onLayout caches the view's own size. The touch handler moves the view by the
 * finger's raw-coordinate step, clamps it to the parent, and reports each new box to the listener.
 * A quick tap without movement becomes a click. setLayout places the view from code and pulls it
 * back when it would pass the right or bottom edge; all clamping uses parentW and parentH, which
 * stay zero until setParentWH is called.
 */
package com.solbedor.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @description 可拖动的view
 */
public class WatermarkView extends FrameLayout {

    /**
     * Raw screen position of the previous event, so each move applies only the step made since
     * that event.
     */
    private int lastX;
    private int lastY;
    /**
     * Position at touch-down, compared on release to tell a tap from a drag.
     */
    private int startX;
    private int startY;
    /**
     * Own size, cached in onLayout and reused so the view keeps its size when it is repositioned.
     */
    private int width;
    private int height;
    private int parentW;
    private int parentH;
    /**
     * Touch-down time in milliseconds, used for the 500 ms tap limit.
     */
    private long time;
    private OnPositionChangeListener listener;

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.listener = onPositionChangeListener;
    }

    public WatermarkView(Context context) {
        super(context);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        height = bottom - top;
    }

    public void setParentWH(int w, int h) {
        parentW = w;
        parentH = h;
    }

    /**
     * Example: parentW 1000, width 300, l 800 gives 1100 > 1000, so l becomes 700 and r becomes
     * 1000. Only overflow past the right or bottom edge is corrected here; negative l or t is
     * passed through.
     */
    public void setLayout(int l, int t) {
        int r;
        int b;
        if (l + width > parentW) {
            r = parentW;
            l = parentW - width;
        } else {
            r = l + width;
        }

        if (t + height > parentH) {
            b = parentH;
            t = parentH - height;
        } else {
            b = t + height;
        }
        layout(l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because this view moves while it is dragged, so
        // coordinates relative to the view would shift after every layout.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = rawX;
                startX = rawX;
                lastY = rawY;
                startY = rawY;
                time = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int offsetX = rawX - lastX;
                int offsetY = rawY - lastY;

                lastX = rawX;
                lastY = rawY;

                int l = getLeft() + offsetX;
                int t = getTop() + offsetY;

                // keep the view inside the parent bounds
                if (l < 0) {
                    l = 0;
                }
                if (t < 0) {
                    t = 0;
                }
                // Example: parentW 1000 and width 300 cap l at 700, so the right edge stops at the
                // parent's edge.
                if (l > parentW - width) {
                    l = parentW - width;
                }
                if (t > parentH - height) {
                    t = parentH - height;
                }
                // The listener receives the same clamped box that was just laid out.
                layout(l, t, l + width, t + height);
                listener.change(l, t, l + width, t + height);

                break;
            }

            case MotionEvent.ACTION_UP: {
                // a short tap without movement counts as a click
                if (startY == rawY && startX == rawX && System.currentTimeMillis() - time <= 500) {
                    performClick();
                }
                break;
            }
        }
        // super.dispatchTouchEvent is never called, so child views receive no touches; returning
        // true for every event claims the whole gesture.
        return true;
    }
}

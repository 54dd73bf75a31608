/*
 * Base for item content views. The constructor stores the bean, then runs loadView, handleData and
 * display in that order; update swaps the bean and repeats the last two. These hooks run inside
 * the base constructor, before any subclass field initializer or constructor body.
 */
package com.solbedor.watermark.item;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class WatermarkContentView extends LinearLayout {
    protected WatermarkBean bean;
    /**
     * Assigned in init before loadView, because the hooks inflate with it.
     */
    protected Context context;

    public WatermarkContentView(Context context, WatermarkBean bean) {
        super(context);
        this.bean = bean;
        init(context);
    }

    protected abstract void loadView();

    protected abstract void display();

    protected abstract void handleData();

    public void update(WatermarkBean bean) {
        this.bean = bean;
        handleData();
        display();
    }

    private void init(Context context) {
        this.context = context;
        loadView();
        handleData();
        display();
    }

    protected abstract void onClick();
}

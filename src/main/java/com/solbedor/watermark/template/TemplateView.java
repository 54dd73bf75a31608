/*
 * A LinearLayout host that inflates a layout with a FrameLayout container and shows one watermark
 * view that WatermarkFactory builds from a TemplateBean. setViews replaces the child with a
 * freshly built view, and updateViews pushes new bean data into the existing child and reruns its
 * update and display steps.
 */
package com.solbedor.watermark.template;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solbedor.watermark.factory.WatermarkFactory;

import me.bzcoder.mediapicker.R;

public class TemplateView extends LinearLayout {

    private Activity context;
    private FrameLayout container;
    private WatermarkTemplateView itemView;
    private TemplateBean bean;

    public TemplateView(Context context) {
        super(context);
        initView(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // The cast throws ClassCastException unless the view is created with an Activity context.
        this.context = (Activity) context;
        View inflate = View.inflate(context, R.layout.template, this);
        findViews(inflate);
    }

    private void findViews(View view) {
        container = view.findViewById(R.id.container);

    }


    public void setViews(TemplateBean bean) {
        this.bean = bean;
        setDisplay();
    }

    /**
     * setViews must have run first, or itemView is still null; the new bean is passed on to the
     * child but not stored in this.bean.
     */
    public void updateViews(TemplateBean bean) {
        itemView.updateData(bean);
        itemView.updateView();
        itemView.display();
    }


    private void setDisplay() {
        // Clears the old child first so only one template view is ever inside the container.
        container.removeAllViews();
        itemView = WatermarkFactory.createView(context, bean);
        container.addView(itemView);
    }


}

/*
 * Base class for the template views. The constructor copies list, weather and scale from the bean,
 * then calls loadView, updateView and display in that order, so subclasses bind their views before
 * sizing and filling them. updateData only replaces those fields; the caller must then call
 * updateView and display itself, as TemplateView does.
 */
package com.solbedor.watermark.template;

import android.content.Context;
import android.widget.LinearLayout;

import com.solbedor.watermark.item.WatermarkBean;

import java.util.List;

public abstract class WatermarkTemplateView extends LinearLayout {

    protected Context context;
    protected List<WatermarkBean> list;
    protected Weather weather;
    protected float scale;

    /**
     * The hooks run inside this constructor, before any subclass field initializers, so subclasses
     * set up their state in loadView.
     */
    public WatermarkTemplateView(Context context, TemplateBean bean) {
        super(context);
        this.list = bean.getList();
        this.weather = bean.getWeather();
        this.scale = bean.getScale();
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        loadView();
        // scale is read here, so sizing needs updateData first whenever the bean changes.
        updateView();
        display();
    }

    protected abstract void loadView();

    protected abstract void updateView();

    protected abstract void display();

    protected abstract void onClick();

    public void updateData(TemplateBean bean){
        this.list = bean.getList();
        this.weather = bean.getWeather();
        this.scale = bean.getScale();
    }

}

/*
 * Maps beans to views. Every content bean gets a SimpleItem. A template bean's type picks the
 * template view: 0 gives the project view, 1 the weather view, and any other value, including
 * negatives, the custom view. Callers see only the abstract base types.
 */
package com.solbedor.watermark.factory;

import android.content.Context;

import com.solbedor.watermark.item.SimpleItem;
import com.solbedor.watermark.item.WatermarkBean;
import com.solbedor.watermark.item.WatermarkContentView;
import com.solbedor.watermark.template.TemplateBean;
import com.solbedor.watermark.template.WatermarkCustomView;
import com.solbedor.watermark.template.WatermarkProjectView;
import com.solbedor.watermark.template.WatermarkTemplateView;
import com.solbedor.watermark.template.WatermarkWeatherView;

public class WatermarkFactory {
    public static WatermarkContentView createItemView(Context context, WatermarkBean bean) {
        return new SimpleItem(context, bean);
    }

    public static WatermarkTemplateView createView(Context context, TemplateBean bean) {
        if (bean.getType() == 0) {
            return new WatermarkProjectView(context, bean);
        } else if (bean.getType() == 1) {
            return new WatermarkWeatherView(context, bean);
        } else {
            return new WatermarkCustomView(context, bean);
        }
    }
}

/*
 * A template that shows a project card: a heading from the first item, four optional rows from
 * items 1 to 4, and an address row whose text comes from the weather object. loadView binds the
 * views, updateView scales the box width and every text size, and display fills in the text and
 * shows or hides each row by its item's show flag. The list must hold at least six items in this
 * fixed order; a shorter list throws IndexOutOfBoundsException in display.
 */
package com.solbedor.watermark.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.solbedor.watermark.DensityUtil;
import com.solbedor.watermark.WrapTextView;

import me.bzcoder.mediapicker.R;

public class WatermarkProjectView extends WatermarkTemplateView {

    private LinearLayout outRect;
    private AppCompatTextView project_name;
    private AppCompatTextView build_company;
    private AppCompatTextView supervisor_company;
    private AppCompatTextView construction_company;
    private AppCompatTextView construction_area;
    private LinearLayout ll_build;
    private LinearLayout ll_supervisor;
    private LinearLayout ll_construction;
    private LinearLayout ll_construction_area;
    /**
     * Row labels; this class only scales their text size and never sets their text.
     */
    private WrapTextView wtv1;
    private WrapTextView wtv2;
    private WrapTextView wtv3;
    private WrapTextView wtv4;
    private WrapTextView wtv5;
    private AppCompatTextView address;
    private LinearLayout ll_address;

    public WatermarkProjectView(Context context, TemplateBean bean) {
        super(context, bean);

    }

    @Override
    protected void loadView() {
        View inflate = View.inflate(context, R.layout.template_project, this);
        outRect = inflate.findViewById(R.id.outRect);
        project_name = inflate.findViewById(R.id.project_name);
        wtv1 = inflate.findViewById(R.id.wtv1);
        wtv2 = inflate.findViewById(R.id.wtv2);
        wtv3 = inflate.findViewById(R.id.wtv3);
        wtv4 = inflate.findViewById(R.id.wtv4);
        wtv5 = inflate.findViewById(R.id.wtv5);
        build_company = inflate.findViewById(R.id.build_company);
        supervisor_company = inflate.findViewById(R.id.supervisor_company);
        construction_company = inflate.findViewById(R.id.construction_company);
        construction_area = inflate.findViewById(R.id.construction_area);
        address = inflate.findViewById(R.id.address);
        ll_build = inflate.findViewById(R.id.ll_build);
        ll_supervisor = inflate.findViewById(R.id.ll_supervisor);
        ll_construction = inflate.findViewById(R.id.ll_construction);
        ll_construction_area = inflate.findViewById(R.id.ll_construction_area);
        ll_address = inflate.findViewById(R.id.ll_address);
    }

    @Override
    protected void updateView() {
        // The cast needs outRect's parent in the template_project layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) outRect.getLayoutParams();
        outRect.getMeasuredWidth();
        // Width is 240 dp through DensityUtil.dip2px, times scale, truncated to int.
        layoutParams.width = (int) (DensityUtil.dip2px(context, 240) * scale);
        outRect.setLayoutParams(layoutParams);
        // The heading is 18 sp and every other text 15 sp at scale 1; at scale 2 they become 36
        // and 30 sp.
        project_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        wtv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        wtv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        wtv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        wtv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        wtv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        build_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        supervisor_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        construction_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        construction_area.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
    }

    @Override
    protected void display() {
        // list positions: 0 project name, 1 build, 2 supervisor, 3 construction, 4 area, 5 address
        if (TextUtils.isEmpty(list.get(0).getContent())) {
            // Null or empty content falls back to the title string resource; the heading is always
            // shown, whatever item 0's show flag is.
            project_name.setText(R.string.title);
        } else {
            project_name.setText(list.get(0).getContent());
        }
        // Hidden rows use GONE so they take no space and the card shrinks; shown rows get that
        // item's content.
        if (list.get(1).isShow()) {
            ll_build.setVisibility(VISIBLE);
            build_company.setText(list.get(1).getContent());
        } else {
            ll_build.setVisibility(GONE);
        }
        if (list.get(2).isShow()) {
            ll_supervisor.setVisibility(VISIBLE);
            supervisor_company.setText(list.get(2).getContent());
        } else {
            ll_supervisor.setVisibility(GONE);
        }
        if (list.get(3).isShow()) {
            ll_construction.setVisibility(VISIBLE);
            construction_company.setText(list.get(3).getContent());
        } else {
            ll_construction.setVisibility(GONE);
        }
        if (list.get(4).isShow()) {
            ll_construction_area.setVisibility(VISIBLE);
            construction_area.setText(list.get(4).getContent());
        } else {
            ll_construction_area.setVisibility(GONE);
        }
        // Visibility follows item 5's show flag, but the text comes from weather.getAddress(), not
        // from item 5's content.
        if (list.get(5).isShow()) {
            ll_address.setVisibility(VISIBLE);
            address.setText(weather.getAddress());
        } else {
            ll_address.setVisibility(GONE);
        }
    }

    @Override
    protected void onClick() {

    }
}

/*
 * A template that lists the watermark items marked as shown, as title and content rows in a
 * RecyclerView, inside a box whose width follows the template scale. loadView inflates the layout
 * and creates the filtered list, updateView sets the box width, and display refills the list and
 * sets a fresh adapter. All row text is scale times 15 sp.
 */
package com.solbedor.watermark.template;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.watermark.DensityUtil;
import com.solbedor.watermark.RVAdapter;
import com.solbedor.watermark.WrapTextView;
import com.solbedor.watermark.item.WatermarkBean;

import java.util.ArrayList;
import java.util.List;

import me.bzcoder.mediapicker.R;

public class WatermarkCustomView extends WatermarkTemplateView {

    private LinearLayout outRect;
    private RecyclerView recyclerView;
    /**
     * Created in loadView rather than by an initializer: loadView runs inside the superclass
     * constructor, and an initializer would run afterwards and replace the list the adapter
     * already holds.
     */
    private List<WatermarkBean> watermarkBeanList;

    public WatermarkCustomView(Context context, TemplateBean bean) {
        super(context, bean);

    }

    @Override
    protected void loadView() {
        View inflate = View.inflate(context, R.layout.template_custom, this);
        outRect = inflate.findViewById(R.id.outRect);
        recyclerView = inflate.findViewById(R.id.recyclerView);
        watermarkBeanList = new ArrayList<>();

    }

    @Override
    protected void updateView() {
        // The cast needs outRect's parent in the template_custom layout to be a LinearLayout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) outRect.getLayoutParams();
        outRect.getMeasuredWidth();
        // The width is 240 dp converted by DensityUtil.dip2px, times scale, then truncated to int;
        // at scale 1.5 the box is one and a half times the base width.
        layoutParams.width = (int) (DensityUtil.dip2px(context, 240) * scale);
        outRect.setLayoutParams(layoutParams);

    }

    @Override
    protected void display() {
        // only the items marked as shown are listed
        watermarkBeanList.clear();
        for (WatermarkBean watermarkBean : list) {
            if (watermarkBean.isShow()) {
                watermarkBeanList.add(watermarkBean);
            }
        }

        // A new layout manager and adapter are set on every display, so each updateViews call
        // rebinds every row from the current list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the filtered list, not the full one, so hidden items take no rows.
        RVAdapter adapter = new RVAdapter<WatermarkBean>(watermarkBeanList) {
            @Override
            public void bindDataToView(RVHolder holder, int position, WatermarkBean watermarkBean, boolean isSelected) {
                WrapTextView    title = (WrapTextView) holder.getView(R.id.title);
                AppCompatTextView content = (AppCompatTextView) holder.getView(R.id.content);
                // Title and content share one size; for example, scale 2 gives 30 sp.
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, WatermarkCustomView.this.scale * 15);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, WatermarkCustomView.this.scale * 15);
                title.setText(watermarkBean.getTitle());
                content.setText(watermarkBean.getContent());
            }

            @Override
            public int getItemLayoutID(int position) {
                return R.layout.item_custom;
            }

            @Override
            public int getHeadItemLayoutID(int position) {
                return 0;
            }

            @Override
            public int getFootItemLayoutID(int position) {
                return 0;
            }

            @Override
            public void onItemClick(int position, WatermarkBean watermarkBean) {

            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onClick() {

    }
}

/*
 * A row that pairs a show/hide switch with a content view built by the factory. setViews binds a
 * bean: it syncs the switch, replaces the container's child, then attaches listeners. Toggling the
 * switch writes show into the bean and refreshes the content. Clicking the content opens a bottom
 * popup editor for editable beans, and its result writes title and content back. The bean is
 * modified in place, so any other holder of it sees these edits.
 */
package com.solbedor.watermark.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lxj.xpopup.XPopup;
import com.solbedor.watermark.CustomEditTextBottomPopup;
import com.solbedor.watermark.OnItemChange;
import com.solbedor.watermark.SwitchButton;
import com.solbedor.watermark.factory.WatermarkFactory;

import me.bzcoder.mediapicker.R;

public class WatermarkItemView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private WatermarkBean bean;
    private Context context;

    /**
     * Recreated on every setViews call.
     */
    private WatermarkContentView itemView;

    private SwitchButton switchBtn;
    private FrameLayout container;

    public WatermarkItemView(Context context) {
        super(context);
        initView(context);
    }

    public WatermarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WatermarkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View rootView = View.inflate(context, R.layout.watermark_item, this);
        findViews(rootView);
    }

    private void findViews(View rootView) {
        switchBtn = rootView.findViewById(R.id.switchBtn);
        container = rootView.findViewById(R.id.container);
    }

    public void setViews(WatermarkBean bean) {
        this.bean = bean;
        // The display step runs before listeners are attached, so syncing the switch for a new
        // bean cannot fire onCheckedChanged.
        setDisplay();
        setListeners();
    }

    private void setDisplay() {
        // Required items always appear switched on, and their switch is locked. The listener is
        // cleared first, so this does not write back to the bean or open the editor.
        switchBtn.setOnCheckedChangeListener(null);
        switchBtn.setChecked(bean.isShow() || bean.isRequired());
        switchBtn.setEnabled(!bean.isRequired());
        // Clearing first keeps repeated setViews calls from stacking old content views.
        container.removeAllViews();
        itemView = WatermarkFactory.createItemView(context, bean);
        container.addView(itemView);
    }

    private void setListeners() {
        switchBtn.setOnCheckedChangeListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        bean.setShow(isChecked);
        itemView.update(bean);
        // Switching on an item whose content is empty clicks the content view. That runs onClick
        // below and opens the editor if the bean is editable.
        if (isChecked && TextUtils.isEmpty(bean.getContent())) {
            itemView.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (bean.isEditable()) {
            // The callback writes the edited title and content into the bean and refreshes the
            // content view. The last argument lets the popup allow or block title editing.
            CustomEditTextBottomPopup bottom = new CustomEditTextBottomPopup(getContext(), bean, new OnItemChange() {
                @Override
                public void send(String title, String content) {
                    bean.setTitle(title);
                    bean.setContent(content);
                    itemView.update(bean);
                }
            }, bean.isTitleEditable());
            // Opens the popup with the soft keyboard raised automatically.
            new XPopup.Builder(getContext()).autoOpenSoftInput(true).asCustom(bottom).show();
        }
    }
}

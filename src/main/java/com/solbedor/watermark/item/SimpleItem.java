/*
 * Content view for one watermark entry: a title, a content text and an edit indicator, filled from
 * the bean each time the base class calls display. handleData does nothing, and onClick shows a
 * toast only for editable beans.
 */
package com.solbedor.watermark.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import me.bzcoder.mediapicker.R;

public class SimpleItem extends WatermarkContentView {
    private TextView title;
    private TextView content;
    private ImageView editable;

    public SimpleItem(Context context, WatermarkBean bean) {
        super(context, bean);
    }

    @Override
    protected void loadView() {
        // Runs from the base constructor before display, so these fields are set before they are
        // used. Giving them initializers would reset them to null after that constructor returns.
        View rootView = View.inflate(context, R.layout.item_simple, this);
        title = rootView.findViewById(R.id.title);
        content = rootView.findViewById(R.id.content);
        editable = rootView.findViewById(R.id.editable);
    }

    @Override
    protected void display() {
        title.setText(bean.getTitle());
        // Hidden beans show a fixed placeholder instead of their content. INVISIBLE keeps the
        // indicator's space, so the row does not shift.
        content.setText(bean.isShow() ? bean.getContent() : "已隐藏");
        editable.setVisibility(bean.isEditable() ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void handleData() {

    }
    @Override
    protected void onClick() {
        if (bean.isEditable()) {
            Toast.makeText(context, "可以编辑", Toast.LENGTH_LONG).show();
        }
    }
}

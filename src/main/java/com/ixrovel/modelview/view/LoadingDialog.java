/*
 * Loading dialog on a transparent window that shows R.layout.dialog_loading. It also tries to hide
 * the framework title divider. setMessage sets the text view and returns the dialog so calls can
 * be chained. Touches outside the dialog do not cancel it.
 */
package com.ixrovel.modelview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.modelview.R;

public class LoadingDialog extends Dialog {

    private TextView mTvText;

    public LoadingDialog(Context context) {
        super(context);
        try {
            // The lookup is inside try, so a failure only prints a stack trace and construction
            // continues.
            int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        // This must follow setContentView; before that the view is not in the window, and
        // setMessage would then dereference null.
        mTvText = findViewById(R.id.tv_text);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setMessage(String text) {
        mTvText.setText(text);
        return this;
    }

}

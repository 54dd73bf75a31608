// Small replacement of the XPopup library (com.lxj.xpopup, not served by any registry): a popup
// that shows its getImplLayoutId() layout in a Dialog at the bottom of the screen.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends FrameLayout {
    private Dialog dialog;
    private boolean autoOpenSoftInput;

    public BottomPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /**
     * Runs once, after the layout is inflated into this view.
     */
    protected void onCreate() {
    }

    /**
     * Runs each time the popup is shown.
     */
    protected void onShow() {
    }

    /**
     * Runs when the popup has closed.
     */
    protected void onDismiss() {
    }

    public void setAutoOpenSoftInput(boolean autoOpenSoftInput) {
        this.autoOpenSoftInput = autoOpenSoftInput;
    }

    public BottomPopupView show() {
        if (dialog == null) {
            inflate(getContext(), getImplLayoutId(), this);
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (autoOpenSoftInput) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    BottomPopupView.this.onDismiss();
                }
            });
        }
        dialog.show();
        onShow();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

// Small replacement of the XPopup library (com.lxj.xpopup, not served by any registry): a builder
// that hands a popup its settings; the popup shows itself (see core.BottomPopupView).
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;

public class XPopup {

    public static class Builder {
        private boolean autoOpenSoftInput;

        public Builder(Context context) {
        }

        /**
         * Whether the soft keyboard opens with the popup.
         */
        public Builder autoOpenSoftInput(boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        public BottomPopupView asCustom(BottomPopupView popup) {
            popup.setAutoOpenSoftInput(autoOpenSoftInput);
            return popup;
        }
    }
}

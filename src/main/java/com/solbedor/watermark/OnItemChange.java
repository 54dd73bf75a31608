package com.solbedor.watermark;

/**
 * Receives the title and content confirmed in CustomEditTextBottomPopup.
 */
public interface OnItemChange {
    void send(String title, String content);
}

package com.solbedor.watermark;

/**
 * Told the new bounds of a dragged WatermarkView on every move.
 */
public interface OnPositionChangeListener {
    void change(int l, int t, int r, int b);
}

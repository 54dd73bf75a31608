/*
 * Callbacks for a tapped or long-pressed row, given its position and its view.
 */
package com.solbedor.watermark;

import android.view.View;

public interface OnItemClickListener {
    void OnItemClick(int position, View v);

    boolean OnItemLongClick(int position, View v);
}

/*
 * Declares only the two-argument constructor, so it is built by inflating layout XML with
 * attributes.
 */
package com.solbedor.watermark;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of a watermark row.
 */
public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

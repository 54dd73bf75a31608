/*
 * A text view that replaces default drawing and spreads its text across the full measured width
 * with letter spacing. It can also draw an extra string, read from the extra XML attribute,
 * against the right edge. onDraw measures both strings and derives a per-character gap in ems. It
 * draws with Paint letter spacing on API 21 and later, or character by character on older
 * versions. When both strings together are too wide, the extra is appended to the text once, and
 * the setText call leads to a fresh draw.
 */
package com.solbedor.watermark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import me.bzcoder.mediapicker.R;

public class WrapTextView extends AppCompatTextView {


    /**
     * Never null after construction: a missing attribute is replaced by an empty string.
     */
    private String mTextExtra = "";

    public WrapTextView(Context context) {
        this(context, null);
    }

    public WrapTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(attrs);
    }

    private void initAttributeSet(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WrapTextView);
            mTextExtra = ta.getString(R.styleable.WrapTextView_extra);
            ta.recycle();
            mTextExtra = mTextExtra == null ? "" : mTextExtra;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
        paint.setAntiAlias(true);

        // Baseline that centres the text vertically: half the height, minus the midpoint of ascent
        // (negative) and descent.
        float dy = getHeight() / 2.0F - (paint.descent() + paint.ascent()) / 2.0F;
        float right = getMeasuredWidth();
        float textTotalWidth = paint.measureText(text);
        // letter spacing (in ems) that stretches the text over the full width
        float gap = 0;
        if (!TextUtils.isEmpty(getText()) && getText().length() > 1) {
            // Example: width 300, a 5-character text 200 px wide and an extra 40 px wide give
            // (300-200-40)/4 = 15 px, which divided by text size 20 is 0.75 em. Texts of zero or
            // one characters keep gap 0, which avoids dividing by zero.
            gap = (right - textTotalWidth - paint.measureText(mTextExtra)) /
                    (text.length() - 1) / paint.getTextSize();
        }
        // If the text does not fit, the extra is merged into the text and cleared, and nothing is
        // drawn in this pass. Since the extra is now empty, this happens only once; later passes
        // draw with the negative gap, which squeezes the text into the width.
        if (gap < 0 && !TextUtils.isEmpty(mTextExtra)) {
            setText(text + mTextExtra);
            mTextExtra = "";
            return;
        }
        float x = 0;
        float y = dy;
        float extraX = right - paint.measureText(mTextExtra);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shifts the canvas left by half of one gap in pixels before drawing the spaced text.
            // The shift is reversed before the extra is drawn at extraX, right-aligned to the
            // width.
            canvas.translate(-gap * getTextSize() / 2, 0);
            paint.setLetterSpacing(gap);
            canvas.drawText(text, x, y, paint);
            if (!TextUtils.isEmpty(mTextExtra)) {
                paint.setLetterSpacing(0);
                canvas.translate(gap * getTextSize() / 2, 0);
                canvas.drawText(mTextExtra, extraX, y, paint);
            }
        } else {
            // drawKernedText leaves the canvas at the end of the text plus one trailing gap.
            // Moving back one gap puts the extra directly after the last character, so text, gaps
            // and extra fill the width exactly.
            drawKernedText(canvas, text, x, y, paint, gap);
            if (!TextUtils.isEmpty(mTextExtra)) {
                canvas.translate(-getTextSize() * gap, 0);
                canvas.drawText(mTextExtra, x, y, paint);
            }
        }
    }

    /**
     * Draws one character at a time, moving the canvas by that character's width plus gap times
     * text size. The canvas stays translated afterwards, and onDraw relies on that offset.
     */
    private void drawKernedText(Canvas canvas, String text, float x, float y, Paint paint, float gap) {
        for (int i = 0; i < text.length(); i++) {
            if (canvas != null) {
                String _char = String.valueOf(text.charAt(i));
                canvas.drawText(_char, x, y, paint);
                canvas.translate(paint.measureText(_char), 0);
                canvas.translate(getTextSize() * gap, 0);
            }
        }
    }
}

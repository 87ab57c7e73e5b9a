/*
 * Span that applies one Typeface to the text it covers. Setting the font in both the draw and the
 * measure callbacks keeps the measured width matching the drawn glyphs.
 */
package com.valbefen.textutils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class EditTextErrorTypeFace extends MetricAffectingSpan {
    private final Typeface mNewFont;

    public EditTextErrorTypeFace(Typeface newFont) {
        mNewFont = newFont;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(mNewFont);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(mNewFont);
    }
}

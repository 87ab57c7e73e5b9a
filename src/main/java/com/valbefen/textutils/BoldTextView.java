package com.valbefen.textutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valbefen.R;

/**
 * A TextView whose typeface comes from the asset path in R.string.font_bold. Like MediumTextView,
 * each instance loads the font from assets again and the layout editor preview keeps the default
 * font.
 */
public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    public BoldTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_bold)));
    }
}

/*
 * TextView that draws in the font asset named by the font_medium string resource. Each constructor
 * applies the font after super, except when isInEditMode is true, so layout previews keep the
 * default font. Each instance loads the Typeface from assets again.
 */
package com.valbefen.textutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valbefen.R;

public class MediumTextView extends AppCompatTextView {

    public MediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    public MediumTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setType(context);
        }
    }

    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_medium)));
    }
}

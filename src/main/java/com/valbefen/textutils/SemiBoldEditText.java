/*
 * EditText that draws in the font asset named by the font_semibold string resource. Every
 * constructor applies it after super, with no isInEditMode check, so layout previews load the
 * asset too; each instance loads it again.
 */
package com.valbefen.textutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.valbefen.R;

public class SemiBoldEditText extends AppCompatEditText {
    public SemiBoldEditText(Context context) {
        super(context);
        setType(context);
    }

    public SemiBoldEditText(Context context, AttributeSet attr) {
        super(context, attr);
        setType(context);
    }

    public SemiBoldEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setType(context);
    }

    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semibold)));
    }
}

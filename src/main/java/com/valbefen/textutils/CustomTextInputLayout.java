package com.valbefen.textutils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valbefen.R;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

/**
 * Applies the medium font to the inner EditText, the floating hint and any error text.
 */
public class CustomTextInputLayout extends TextInputLayout {
    public CustomTextInputLayout(Context context) {
        super(context);
        initFont(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // An EditText inflated from XML is added here, after the constructor. It gets the medium
        // font before the library passes the EditText's typeface on to the floating hint.
        if (child instanceof EditText) {
            ((EditText) child).setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.font_medium)));
        }
        super.addView(child, index, params);
    }

    @Override
    public void setError(CharSequence errorText) {
        // Non-null error text is wrapped in a span carrying the medium font. Null passes straight
        // through, so the error can still be cleared.
        if (errorText != null) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.font_medium));
            SpannableString spannableString = new SpannableString(errorText);
            spannableString.setSpan(new EditTextErrorTypeFace(font), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            super.setError(spannableString);
        } else {
            super.setError(errorText);
        }
    }

    private void initFont(Context context) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_medium));
        // Only an EditText already attached at construction gets the font here. One added later,
        // as from XML, gets it in addView.
        EditText editText = getEditText();
        if (editText != null) {
            editText.setTypeface(font);
        }
        try {

            // Reaches private library fields by name to set the hint font. If a field is missing,
            // the lookup throws, the exception is caught, and the hint keeps the default font.
            // Adding an EditText later replaces this with the EditText's (medium) font.
            Field fCollapsingTextHelper = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
            fCollapsingTextHelper.setAccessible(true);
            Object collapsingTextHelper = fCollapsingTextHelper.get(this);

            Field fTextPaint = collapsingTextHelper.getClass().getDeclaredField("textPaint");
            fTextPaint.setAccessible(true);

            TextPaint textPaint = (TextPaint) fTextPaint.get(collapsingTextHelper);
            textPaint.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

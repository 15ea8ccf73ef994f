/*
 * A NumberPicker that sets the text of each EditText child to 12 scaled pixels as it is added. All
 * three addView overloads add through the parent first and then apply the size, so children added
 * by any of them get the smaller text.
 */
package com.minevan.bassengineer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    int mode=0;
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applySmallText(View view) {
        if (view instanceof EditText)
            ((EditText) view).setTextSize(12);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applySmallText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applySmallText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applySmallText(child);
    }

}

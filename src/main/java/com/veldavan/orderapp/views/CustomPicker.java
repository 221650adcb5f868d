/*
 * Recolors the text of the NumberPicker's EditText child to the app's primary color as that child
 * is added.
 */
package com.veldavan.orderapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.veldavan.orderapp.R;

public class CustomPicker extends NumberPicker {

    public CustomPicker(Context context) {
        super(context);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both addView overloads are overridden because a child can arrive through either one, and
     * each path must recolor it.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * Only EditText children are recolored, so the picker's other children keep their own colors.
     */
    private void updateView(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(getResources().getColor(R.color.ColorPrimary));
        }
    }
}

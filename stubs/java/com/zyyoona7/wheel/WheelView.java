// Stand-in for com.zyyoona7.wheel.WheelView (a wheel picker library): a NumberPicker showing each
// item's toString(); the selected position is the picker's value. Uses the API 29 NumberPicker
// text setters.
package com.zyyoona7.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView<T> extends NumberPicker {
    private Integer selectedColor;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<T> data) {
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(names.length - 1, 0));
        // An empty list still leaves one position, 0, which this stub shows as the number 0
        // because no names are set, unlike the library, whose wheel draws no items for empty data.
        setDisplayedValues(names.length > 0 ? names : null);
    }

    public int getSelectedItemPosition() {
        return getValue();
    }

    public void setTextSize(float textSize, boolean isSp) {
        setTextSize(isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()) : textSize);
    }

    /** The selected item is the picker's middle text field. */
    public void setSelectedItemTextColorRes(int colorRes) {
        selectedColor = getContext().getColor(colorRes);
        selectedText().setTextColor(selectedColor);
    }

    public void setNormalItemTextColorRes(int colorRes) {
        setTextColor(getContext().getColor(colorRes));
        if (selectedColor != null) {
            selectedText().setTextColor(selectedColor);
        }
    }

    private EditText selectedText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}

/*
 * Sets the grid's column count on each measure pass by fitting as many columnWidth-wide columns as
 * the padded width allows. If no width is set, or the measured width is zero, it falls back to the
 * framework columnCount attribute.
 */
package com.veldavan.orderapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.veldavan.orderapp.R;

/**
 * GridLayout with calculated columnCount depending on device's width
 */
public class AutoGridLayout extends GridLayout {
    /**
     * Measured in pixels. When the attribute is absent it is 0, and automatic column fitting is
     * turned off.
     */
    private int columnWidth;
    /**
     * Taken from android:columnCount, defaulting to 10 when that attribute is not set.
     */
    private int defaultColumnCount;

    public AutoGridLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads both values from the same attrs and defStyle, so XML and style settings apply to each
     * of them.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                        attrs, R.styleable.AutoGridLayout, 0, defStyle);

        try {
            columnWidth = a.getDimensionPixelSize(R.styleable.AutoGridLayout_columnWidth, 0);

            // recycle, then reobtain the array for the framework's columnCount attribute
            a.recycle();
            final int[] columnCountAttrs = new int[] { android.R.attr.columnCount };
            a = getContext().obtainStyledAttributes(attrs, columnCountAttrs, 0, defStyle);
            defaultColumnCount = a.getInt(0, 10);
        } finally {
            a.recycle();
        }
        // The grid starts with one column until the first measure pass sets the real count.
        setColumnCount(1);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (columnWidth > 0 && measuredWidthSize > 0) {
            int paddings = getPaddingRight() + getPaddingLeft();
            // For example, width 1080 with padding 40 and columnWidth 250 gives 1040 / 250 = 4
            // columns; max keeps at least one column when a column is wider than the space.
            int spanCount = Math.max(1, (measuredWidthSize - paddings) / columnWidth);
            setColumnCount(spanCount);
        } else {
            setColumnCount(defaultColumnCount);
        }
    }
}

/*
 * A ScrollView that forwards every scroll position change to a single registered
 * OnScrollViewListener, passing itself with the new and old horizontal and vertical offsets before
 * the normal ScrollView handling runs.
 */
package com.veldavan.orderapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewHelper extends ScrollView {

    private OnScrollViewListener mOnScrollViewListener;

    public ScrollViewHelper(Context context)
    {
        super(context);
    }

    public ScrollViewHelper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollViewHelper(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollViewListener l)
    {
        mOnScrollViewListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The listener is called without a null check, so setOnScrollViewListener must be called
        // before the view can scroll.
        mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public static interface OnScrollViewListener
    {
        public void onScrollChanged(ScrollViewHelper v, int l, int t, int oldl, int oldt);
    }
}

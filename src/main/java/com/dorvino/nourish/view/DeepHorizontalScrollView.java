package com.dorvino.nourish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal tab bar that sits deep inside a view which also swipes sideways (a pager). While a
 * finger is on it and it has room to scroll, it keeps the sideways drag for itself, so the parent
 * does not turn the drag into a page change.
 */
public class DeepHorizontalScrollView extends HorizontalScrollView {

    public DeepHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null
                && (canScrollHorizontally(1) || canScrollHorizontally(-1)))
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}

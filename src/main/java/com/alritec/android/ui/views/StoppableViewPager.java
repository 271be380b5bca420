/*
 * A ViewPager whose swiping can be switched off: while disabled, both touch handlers return false
 * without calling the parent, so the pager neither claims nor handles gestures.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StoppableViewPager extends ViewPager {

    /**
     * Starts true, so the pager pages normally until setPagingEnabled(false) is called.
     */
    private boolean isPagingEnabled = true;

    public StoppableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}

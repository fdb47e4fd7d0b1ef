/*
 * Both touch hooks return false, so ViewPager's drag handling never runs.
 */
package me.belrora.yoc.app.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager the user cannot swipe; its pages change only through setCurrentItem.
 */
public class NonPagingViewPager extends ViewPager {

    public NonPagingViewPager(Context context) {
        super(context);
    }

    public NonPagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Not intercepting leaves touches to the views inside the current page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Declining touches that reach the pager itself lets its parent handle them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

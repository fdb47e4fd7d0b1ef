/*
 * An abstract LinearLayout whose constructors all chain to the three-argument form, which passes
 * context, attributes and default style straight to LinearLayout; it adds no behaviour of its own.
 */
package me.belrora.yoc.support.view.flexview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A flex layout with two state
 */
public abstract class BaseFlexLayout extends LinearLayout {
    public BaseFlexLayout(Context context) {
        this(context, null);
    }

    public BaseFlexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFlexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}

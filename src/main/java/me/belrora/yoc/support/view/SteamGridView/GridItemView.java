/*
 * Base for grid item views: a RelativeLayout that also accepts its data through bind, which
 * BaseGridAdapter calls once per created view.
 */
package me.belrora.yoc.support.view.SteamGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 继承自此类实现自己的子布局
 */
public abstract class GridItemView<D> extends RelativeLayout implements DataBinder<D> {

    public GridItemView(Context context) {
        super(context);
    }

    /**
     * Used when inflating from XML.
     */
    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Presents one app entry as text with an icon above it; every constructor ends in initView, which
 * fixes text size, color, gravity, width and background, and setIcon and setName fill in the
 * content afterwards.
 */
package me.belrora.yoc.document.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import me.belrora.yoc.R;

public class AppItemView
        extends TextView {

    public AppItemView(Context context) {
        this(context, null);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    /**
     * Only usable from API 21, where the four-argument TextView constructor exists.
     */
    @TargetApi(21)
    public AppItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The unit-less setTextSize is in scaled pixels, while the drawable padding below is in
        // raw pixels.
        setTextSize(16);
        setTextColor(ContextCompat.getColor(context, R.color.gray_word));
        setCompoundDrawablePadding(5);
        setGravity(Gravity.CENTER);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.doc_app_list_item_size));
        setBackgroundResource(R.drawable.app_item_backgournd);
    }

    /**
     * The drawable must be non-null; bounds are set explicitly because setCompoundDrawables draws
     * with the drawable's own bounds, here a square of the icon dimension.
     */
    public void setIcon(Drawable drawable) {
        drawable.setBounds(0,
                           0,
                           getResources().getDimensionPixelSize(R.dimen.doc_app_list_icon_size),
                           getResources().getDimensionPixelSize(R.dimen.doc_app_list_icon_size));
        setCompoundDrawables(null, drawable, null, null);
    }

    public void setName(String name) {
        setText(name);
    }
}

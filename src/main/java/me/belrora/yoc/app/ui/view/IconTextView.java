/*
 * A TextView that draws an icon above its text, with a fixed gap between the two. Every
 * constructor ends by setting that gap, and the resource-id setIcon loads the drawable and hands
 * it to the Drawable overload, which places it in the top compound slot.
 */
package me.belrora.yoc.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import me.belrora.yoc.support.util.AppUtils;

public class IconTextView extends TextView {
    /**
     * Gap between icon and text in dp, converted to pixels for the current screen density by
     * applyPadding.
     */
    private static final int paddingDp = 4;

    public IconTextView(Context context) {
        super(context);
        applyPadding();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPadding();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyPadding();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyPadding();
    }

    private void applyPadding() {
        setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), paddingDp));
    }

    public void setIcon(int resourceId) {
        setIcon(getContext().getResources().getDrawable(resourceId));
    }

    public void setIcon(Drawable icon) {
        // Only the top slot is filled, so left, right and bottom drawables are cleared; a null
        // icon removes the top one too. Each drawable keeps its own intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        invalidate();
    }
}

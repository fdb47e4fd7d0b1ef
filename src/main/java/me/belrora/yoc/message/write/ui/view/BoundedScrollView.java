/*
 * Horizontal scroll view whose width is capped at half the screen once its children would be wider
 * than that.
 */
package me.belrora.yoc.message.write.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppUtils;

public class BoundedScrollView extends HorizontalScrollView {

    public BoundedScrollView(Context context) {
        super(context);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Estimates the row width as the child count times a per-child width taken from a dimension
     * resource. When that exceeds half the screen width, the width spec becomes half the screen,
     * keeping the original mode. Example: on a 1080 px screen, 10 children at 60 px give 600,
     * which is over 540, so the spec becomes 540. The first child must be a LinearLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        int avatarCount = linearLayout.getChildCount();
        final int size = AppUtils.getScreenWidth(getContext());
        int childWidth = AppUtils.dpToPx(getContext(),
                AppUtils.dpToPx(getContext(), getResources().getDimension(R.dimen.entirety_micro_padding_margin)));
        if (avatarCount * childWidth > size / 2) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size / 2, widthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

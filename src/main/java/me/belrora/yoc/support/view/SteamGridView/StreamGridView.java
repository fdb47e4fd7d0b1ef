/*
 * onMeasure takes the width from its spec and gets the height from getParentViewHeight, which
 * repeats onLayout's wrapping walk over the children's measured sizes, so both agree on where rows
 * break. A child wraps when its width plus the horizontal spacing would pass the measured width.
 */
package me.belrora.yoc.support.view.SteamGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.belrora.yoc.support.util.AppLog;

/**
 * 流布局容器
 *
 * 子View依次横向排列，一行放不下时换行；间距通过setSpacing设置。
 */
public class StreamGridView extends RelativeLayout {

    /**
     * Spacings are added to int positions, so any fraction is dropped at each step.
     */
    private float horizontalSpacing = 0.0f;

    private float verticalSpacing = 0.0f;

    public StreamGridView(Context context) {
        super(context);
    }

    public StreamGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StreamGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置间隔
     */
    public void setSpacing(float horizontalSpacing, float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Sets the width first so getParentViewHeight, which reads getMeasuredWidth, wraps against
        // this pass's width.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                getParentViewHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int count = getChildCount();
        int xPos = 0;
        int yPos = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // E.g. width 300, children 100 wide, spacing 10: the first two sit at x 0 and 110, and
            // the third wraps since 220 + 100 + 10 > 300. The row step uses the wrapping child's
            // height.
            if (xPos + childWidth + horizontalSpacing > width) {
                xPos = 0;
                yPos += (childHeight + verticalSpacing);
            }

            AppLog.debug("StreamGridView", "x: " + xPos + " y: " + yPos);
            child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);

            xPos += (childWidth + horizontalSpacing);
        }
    }

    public int getParentViewHeight() {
        int width = getMeasuredWidth();
        final int count = getChildCount();
        int xPos = 0;
        int yPos = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (i == 0) {
                yPos = (int) (childHeight + verticalSpacing);
            }
            if (xPos + childWidth + horizontalSpacing > width) {
                xPos = 0;
                yPos += (childHeight + verticalSpacing);
            }
            xPos += (childWidth + horizontalSpacing);
        }

        // Drops the trailing spacing: two rows 50 high with spacing 10 give 60, then 120,
        // returning 110. With no children it returns the negated vertical spacing.
        return (int) (yPos - verticalSpacing);
    }
}

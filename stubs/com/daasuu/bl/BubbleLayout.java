// Stand-in for BubbleLayout (com.daasuu:BubbleLayout was on jcenter/jitpack only; not served by
// any registry): a FrameLayout drawn as a speech bubble, a rounded rectangle with an arrow on its
// top edge pointing up at the anchor. Padding leaves room for the arrow and the corners, so the
// children sit inside the bubble.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float arrowWidth;
    private float arrowHeight;
    private float arrowPosition;
    private float cornersRadius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        arrowPosition = 12 * density;
        cornersRadius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1f, density));
        strokePaint.setColor(Color.LTGRAY);
        setWillNotDraw(false);
        int inset = (int) Math.ceil(cornersRadius / 2 + strokePaint.getStrokeWidth());
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset + (int) Math.ceil(arrowHeight),
                getPaddingRight() + inset, getPaddingBottom() + inset);
    }

    public void setBubbleColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** Distance from the left edge to the arrow's left side, in pixels. */
    public void setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokePaint.getStrokeWidth() / 2f;
        RectF body = new RectF(half, arrowHeight + half, getWidth() - half, getHeight() - half);
        if (body.width() <= 0 || body.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        float arrowLeft = Math.max(body.left + cornersRadius,
                Math.min(arrowPosition, body.right - cornersRadius - arrowWidth));
        float r = Math.min(cornersRadius, Math.min(body.width(), body.height()) / 2f);
        // One outline, clockwise from the top-left corner, with the arrow on the top edge.
        path.reset();
        path.moveTo(body.left + r, body.top);
        path.lineTo(arrowLeft, body.top);
        path.lineTo(arrowLeft + arrowWidth / 2f, half);
        path.lineTo(arrowLeft + arrowWidth, body.top);
        path.lineTo(body.right - r, body.top);
        path.arcTo(new RectF(body.right - 2 * r, body.top, body.right, body.top + 2 * r), 270, 90, false);
        path.lineTo(body.right, body.bottom - r);
        path.arcTo(new RectF(body.right - 2 * r, body.bottom - 2 * r, body.right, body.bottom), 0, 90, false);
        path.lineTo(body.left + r, body.bottom);
        path.arcTo(new RectF(body.left, body.bottom - 2 * r, body.left + 2 * r, body.bottom), 90, 90, false);
        path.lineTo(body.left, body.top + r);
        path.arcTo(new RectF(body.left, body.top, body.left + 2 * r, body.top + 2 * r), 180, 90, false);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        super.onDraw(canvas);
    }
}

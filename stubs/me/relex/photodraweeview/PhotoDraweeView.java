// Stand-in for PhotoDraweeView (me.relex:photodraweeview was on jcenter only; not served by any
// registry): a Fresco SimpleDraweeView that shows the image fit-centred and lets the user zoom it
// (pinch, double tap) and pan the zoomed image; a confirmed single tap goes to the
// OnViewTapListener. update(width, height) tells the view the decoded image size, which bounds
// panning to the image.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    private final Matrix zoomMatrix = new Matrix();
    private int imageWidth;
    private int imageHeight;
    private float scale = MIN_SCALE;
    private float translateX;
    private float translateY;
    private OnViewTapListener viewTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (hasHierarchy()) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE && !scaleDetector.isInProgress()) {
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap here only toggles between MID_SCALE and MIN_SCALE, and the change is
                // immediate. The library's double tap instead steps from minimum to medium to
                // maximum and back, animating each change.
                zoomTo(scale < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Sets the decoded image size and shows the whole image again. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = Math.max(0, imageWidth);
        this.imageHeight = Math.max(0, imageHeight);
        scale = MIN_SCALE;
        translateX = 0f;
        translateY = 0f;
        invalidate();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public float getScale() {
        return scale;
    }

    /** Zooms to newScale (clamped to MIN_SCALE..MAX_SCALE), keeping the view point (focusX, focusY) still. */
    public void zoomTo(float newScale, float focusX, float focusY) {
        // A pinch is clamped hard to MIN_SCALE..MAX_SCALE and applied without animation. The
        // library lets a pinch shrink the image below the minimum scale and animates it back when
        // the fingers lift.
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        float ratio = clamped / scale;
        translateX = focusX - (focusX - translateX) * ratio;
        translateY = focusY - (focusY - translateY) * ratio;
        scale = clamped;
        clampTranslation();
        invalidate();
    }

    private void panBy(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        clampTranslation();
        // Whenever the image is zoomed, this stub keeps the parent from intercepting for the whole
        // pan. The library does otherwise: by default it gives the drag back to the parent once
        // the image reaches its edge in the drag direction.
        ViewParent parent = getParent();
        if (parent != null) {
            // While the image can still move, the parent (e.g. a pager) must not take the gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    /** The image's rectangle in view coordinates when not zoomed (fit-centre in the padded area). */
    private RectF baseImageRect() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
            return new RectF(left, top, left + Math.max(0, width), top + Math.max(0, height));
        }
        float fit = Math.min(width / imageWidth, height / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        float l = left + (width - w) / 2f;
        float t = top + (height - h) / 2f;
        return new RectF(l, t, l + w, t + h);
    }

    private void clampTranslation() {
        if (scale <= MIN_SCALE) {
            translateX = 0f;
            translateY = 0f;
            return;
        }
        RectF base = baseImageRect();
        translateX = clampAxis(translateX, base.left * scale, base.right * scale, getWidth());
        translateY = clampAxis(translateY, base.top * scale, base.bottom * scale, getHeight());
    }

    /** Centres a side shorter than the view, otherwise keeps the view covered edge to edge. */
    private static float clampAxis(float translate, float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        float min = viewSize - end;
        float max = -start;
        return Math.max(min, Math.min(max, translate));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampTranslation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        zoomMatrix.reset();
        zoomMatrix.postScale(scale, scale);
        zoomMatrix.postTranslate(translateX, translateY);
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}

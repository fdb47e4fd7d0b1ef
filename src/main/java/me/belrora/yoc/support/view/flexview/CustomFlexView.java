/*
 * Shows a header view above a body view that expands and collapses by rewriting the body's layout
 * height frame by frame. setUpFlexView inserts the header at index 0 and makes its clicks call
 * toggle. toggle measures the body, uses realHeight instead when that is non-zero, and runs either
 * the show or the hide animation. Both animations keep scaling at 1 and only change the body's
 * height; on their last frame they notify the motion listener and clear the animating flag. The
 * body is looked up in onFinishInflate, so toggle, expand, collapse and setDownViewShown need
 * inflation to have finished first.
 */
package me.belrora.yoc.support.view.flexview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppLog;

/**
 * A list item layout with two states: the up view is always shown, the down view can be expanded or collapsed
 */
public class CustomFlexView extends LinearLayout implements FlexHeightRefresher{
    private transient View upFlexView;
    private transient View downView;
    /**
     * Tells toggle which way to go: false means the next toggle expands, true means it animates a
     * collapse.
     */
    private transient boolean expanded;
    /**
     * Target body height in pixels for both animations, recomputed by toggle, expand and
     * refreshHeight.
     */
    private transient int contentHeight;
    private transient int downViewId;
    private transient int extraHeight;
    /**
     * Set while an animation runs; header clicks are ignored until the animation's final frame
     * clears it.
     */
    private transient boolean animating;
    /**
     * Height in pixels that collapse gives the body, including just before the show animation
     * starts growing it.
     */
    private static final int COLLAPSED_HEIGHT = 1;
    private static final int ANIMATION_DURATION = 200;

    /**
     * When non-zero this replaces the body's measured height as the expand target.
     */
    private int realHeight;
    public void setRealHeight(int mHeight){
        realHeight = mHeight;
    }
    private OnFlexViewMotionListener motionListener;
    /**
     * Sets the expanded flag alone, without touching the body's visibility or height, so it only
     * changes which direction the next toggle takes.
     */
    public void setmGetmUnfoldButtonIsClick(boolean isClick) {
        expanded = isClick;
    }

    public interface OnFlexViewMotionListener {
        void onExpandStart();
        void onExpanded();
        void onCollapseStart();
        void onCollapsed();
    }

    public CustomFlexView(Context context) {
        this(context, null);
    }

    public CustomFlexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFlexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Flex);

        // Reads the body view's id from index 1 of the Flex styleable, defaulting to 0;
        // onFinishInflate uses it to find the body.
        downViewId = a.getResourceId(1,0);

    }

    public void setmIOnFlexViewMotionListener(OnFlexViewMotionListener mListener){
        motionListener = mListener;
    }

    public void setUpFlexView(View upView) {
        upFlexView = upView;
        // Index 0 puts the header above the inflated children, including the body.
        addView(upView, 0);

        // A header that itself implements the listener replaces any listener set earlier.
        if (upView instanceof OnFlexViewMotionListener){
            setmIOnFlexViewMotionListener(((OnFlexViewMotionListener)upView));
        }
        upFlexView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dropping clicks mid-animation keeps two animations from writing the body's
                // height at the same time.
                if (animating) {
                    return;
                }

                toggle();
            }
        });
    }

    public View getDownFlexView(){return downView;}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The body must carry the id read in the constructor; it then starts visible and marked
        // expanded.
        downView = findViewById(downViewId);
        setDownViewShown(true);
    }

    /**
     * sets down flexView visibility state
     * @param downViewShown
     */
    public void setDownViewShown(boolean downViewShown) {
        downView.setVisibility(downViewShown ? View.VISIBLE : View.GONE);
        // Hiding also sets the body's layout height to COLLAPSED_HEIGHT.
        if (!downViewShown){
            collapse();
        }

        expanded = downViewShown;
    }

    /**
     * If the down curView is expanded,collapse it.Otherwise expand it
     */
    public void toggle() {

        // measure(0,0) passes an unspecified spec of size 0, so the body reports its natural
        // content height; e.g. a measured 240 with realHeight 0 gives contentHeight 240.
        downView.measure(0,0);
        contentHeight = (realHeight == 0
                ? downView.getMeasuredHeight()
                : realHeight);
        if (!expanded){
            expand();
        }else {
            animateCollapse();
        }
    }

    /**
     *Expands the down curView
     */
    public void expand() {
        animating = true;
        expanded = true;
        downView.setVisibility(View.VISIBLE);

        downView.measure(0, 0);

        contentHeight = (realHeight == 0) ?
                downView.getMeasuredHeight() :
                realHeight;

        // All scale factors are 1, so the ScaleAnimation supplies only timing while the show
        // animation grows the body's height from 0 to contentHeight over 200 ms.
        Animation animation
                = new FlightListItemShowAnimations(1.0F,1.0F,1.0F,1.0F,.5F,.0F,
                downView,contentHeight);

        animation.setDuration(200);
        // Sets the body's height to COLLAPSED_HEIGHT so it starts near zero before the first
        // animated frame.
        collapse();
        if (null!=motionListener){
            motionListener.onExpandStart();
        }
        downView.setVisibility(VISIBLE);
        downView.startAnimation(animation);

        // Requires at least three ancestors above this view, the third being a View; that ancestor
        // is invalidated so it redraws.
        View baseView= (View) getParent().getParent().getParent();
        baseView.invalidate();
    }

    /**
     * 复位
     */
    public void collapse() {
        // The body must be a direct child of this layout: its params are cast to LinearLayout
        // params and updateViewLayout acts on this layout's own children.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) downView.getLayoutParams();
        layoutParams.height = COLLAPSED_HEIGHT;

        downView.setLayoutParams(layoutParams);

        updateViewLayout(downView,layoutParams);
    }

    /**
     * 不依靠复位而动起来
     */
    public void animateCollapse() {
        expanded = false;
        animating = true;
        Animation animation = new FlightListItemHideAnimations(1.0F,1.0F,1.0F,1.0F,.5F,.0F,
                downView,contentHeight);
        // With a 1 ms duration the collapse finishes almost at once.
        animation.setDuration(1);
        if (null != motionListener) motionListener.onCollapseStart();
        downView.startAnimation(animation);
    }

    @Override
    public void refreshHeight() {

        // Logs the previous target height, before it is recomputed below.
        System.out.println("height:"+contentHeight);
        downView.measure(0, 0);

        contentHeight = (realHeight == 0) ?
                downView.getMeasuredHeight() :
                realHeight;

        // Unlike expand, this applies the new height directly, with no animation, and leaves
        // visibility and the expanded flag unchanged.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) downView.getLayoutParams();
        layoutParams.height = contentHeight;

        downView.setLayoutParams(layoutParams);
    }

    /**
     * 这个动画就只做位复的
     */
    public class FlightListItemHideAnimations extends ScaleAnimation{
        private transient View targetView;
        private transient int fullHeight;
        private transient int startHeight;
        public FlightListItemHideAnimations(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, View targetView, int fullHeight) {
            super(fromX, toX, fromY, toY, pivotX, pivotY);
            this.targetView = targetView;
            this.fullHeight = fullHeight;
            startHeight = fullHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Frame 0 leaves the height untouched; every later frame sets it from the elapsed
            // fraction.
            if (interpolatedTime != 0.0) {

                super.applyTransformation(interpolatedTime, t);
                LayoutParams param = (LayoutParams) targetView.getLayoutParams();
                // startHeight equals fullHeight, so with 240 the height at time 0.5 is 240 - 120 =
                // 120 and reaches 0 at time 1.
                param.height = (int) (startHeight-fullHeight * interpolatedTime);
                targetView.setLayoutParams(param);
                targetView.getParent().requestLayout();

            }

            // Only the final frame hides the body, reports onCollapsed and lets header clicks
            // through again.
            if (interpolatedTime == 1.0) {
                downView.setVisibility(View.GONE);
                if (null!=motionListener){
                    motionListener.onCollapsed();
                }

                animating = false;
            }
        }
    }

    /**
     * 这个动画做起来高度
     */
    public class FlightListItemShowAnimations extends ScaleAnimation{
        /**
         * Never assigned, so it stays 0 and the height grows from 0.
         */
        private transient int baseHeight;
        private transient View targetView;
        private transient int fullHeight;
        public FlightListItemShowAnimations(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, View targetView, int fullHeight) {
            super(fromX, toX, fromY, toY, pivotX, pivotY);
            this.targetView = targetView;
            this.fullHeight = fullHeight;
            // Requests layout on the target's parent as soon as the animation is built.
            targetView.getParent().requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            if (interpolatedTime != 0.0) {

                super.applyTransformation(interpolatedTime, t);
                LayoutParams param = (LayoutParams) targetView.getLayoutParams();
                // E.g. fullHeight 240 at time 0.25 gives 0 + 60 = 60 pixels; time 1 gives the full
                // 240.
                param.height = (int) (baseHeight+fullHeight * interpolatedTime);
                targetView.setLayoutParams(param);
                AppLog.debug("","Time:"+interpolatedTime+" wanna:"+(baseHeight+fullHeight * interpolatedTime)+" realHeight:"+ targetView.getHeight());
                targetView.getParent().requestLayout();

            }

            // On the final frame the listener gets onExpanded and header clicks are accepted
            // again; the body stays visible.
            if (interpolatedTime == 1.0) {
                if (null!=motionListener){
                    motionListener.onExpanded();
                }
                animating = false;
            }
        }
    }
}

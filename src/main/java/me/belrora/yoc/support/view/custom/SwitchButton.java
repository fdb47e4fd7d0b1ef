/*
 * Draws an on/off switch from two scaled track bitmaps and a thumb bitmap, keeping its own checked
 * flag separate from CheckBox's. A touch either counts as a tap, which toggles, or as a drag,
 * which moves the thumb and then animates it to whichever end it is nearer on release. The
 * animation moves thumbX in steps through Handler messages every 16 ms. When the thumb reaches an
 * end, setCheckedDelayed commits the state and notifies the listener. switchRunning is set when a
 * release starts an animation and is cleared when the state is committed, and touches are ignored
 * in between.
 */
package me.belrora.yoc.support.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppLog;

/**
 * 开关按钮
 */
public class SwitchButton extends CheckBox {
    // 绘制中间的帧率时延
    public static final int FRAME_DELAY = 16;

    /**
     * Runs the Runnable carried by each MESSAGE_RUN message on the looper of the thread that built
     * the view. This is the timer that drives SwitchAnimation.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_RUN:
                    if (msg.obj != null) {
                        Runnable run = (Runnable) msg.obj;
                        run.run();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The other constructors chain here with checkboxStyle, so initView runs exactly once per
     * instance.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);

    }

    /**
     * the switch status change interface
     * @param listen
     */
    public void setSwitchCheckListen(SwitchCheckListen listen ){
		checkListener = listen;
	}


    /**
     * 开关状态改变回调
     */
    public interface  SwitchCheckListen{
		void onCheckChanged(boolean checkState, SwitchButton sb);
	}

    /**
     * switch freeze interface
     * 停止开关操作回调
     */
    public  interface SwitchFreeze{
        void	onFreezeChanged(boolean freeze);
    }

    /**
     * 停止开关操作监听
     * @param listen
     */
    public void setSwitchFreeze(SwitchFreeze listen){
        freezeListener = listen;
    }

    public SwitchFreeze getSwitchFreeze(){
        return freezeListener;
    }

    public boolean isFrozen(){
        return frozen;
    }

    /**
     * While frozen, completing a switch calls freezeListener without a null check and delays the
     * commit to 400 ms, so a listener must be set before freezing.
     */
    public void setFreezeThis(boolean freeze){
        frozen = freeze;
    }

    public boolean isSwitchRunning(){
        return switchRunning;
    }

    /**
     * Setting this to true makes onTouchEvent ignore all input until setSwitchChecked or
     * setCheckedSilently clears it.
     */
    public void setSwitchRunning(boolean running){
        this.switchRunning = running;
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        Resources resources = context.getResources();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Attribute indexes 0 and 1 of the styleable are read as the requested width and height in
        // pixels.
        int onWidth = array.getDimensionPixelSize(0, 0);
        int onHeight = array.getDimensionPixelSize(1, 0);

        array.recycle();

        if (onWidth > 0 && onHeight > 0) {
            // Forces a 2.2:1 shape by shrinking the too-large side. For example, 132×50 gives r =
            // 2.64, so the width becomes 110. 110×60 gives r ≈ 1.83, so the height becomes 50.
            float r = (float) onWidth / (float) onHeight;
            if (r > 2.2f) {
                onWidth = (int) (2.2f * onHeight);
            } else if (r < 2.2f) {
                onHeight = (int) (onWidth / 2.2f);
            }
        } else {
            // The 110×50 pixel defaults already have the 2.2 ratio, so they skip the clamp.
            onWidth = defaultWidth;
            onHeight = defaultHeight;
        }

        // A release inside this many milliseconds, with little movement, counts as a tap.
        pressTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        onBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_btn_swithon_bg);
        offBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_btn_swithoff_bg);
        thumbNormal = BitmapFactory.decodeResource(resources,
                R.drawable.ic_btn_swithon_circle);
        thumbPressed = BitmapFactory.decodeResource(resources,
                R.drawable.ic_btn_swithon_circle);

        onBitmap = Bitmap.createScaledBitmap(onBitmap, onWidth, onHeight, true);
        offBitmap = Bitmap.createScaledBitmap(offBitmap, onWidth, onHeight, true);
        // The thumb is scaled to a square as tall as the track, so its travel is the width minus
        // the height.
        thumbNormal = Bitmap.createScaledBitmap(thumbNormal, onHeight, onHeight, true);
        thumbPressed = Bitmap.createScaledBitmap(thumbPressed, onHeight, onHeight, true);

        thumb = thumbNormal;
        // checked is still false here, so every instance starts off, with the thumb at minX.
        currentBitmap = checked ? onBitmap : offBitmap;

        width = onBitmap.getWidth();
        height = onBitmap.getHeight();
        thumbWidth = thumbNormal.getWidth();
        minX = 0;
        maxX = width - thumbWidth;
        thumbX = checked ? maxX : minX;
        // Converts 350 dp/s into px/s, rounded. At density 2.0 the speed is 700 px/s.
        speed = (int) (speedDp * resources.getDisplayMetrics().density + 0.5f);

        bounds = new RectF(0, 0, width, height);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled switch draws at alpha 85 (255 / 3) through the saveLayerAlpha call in onDraw.
        alpha = enabled ? maxAlpha : maxAlpha / 3;

        super.setEnabled(enabled);
    }

    public boolean isSwitchChecked() {
        return checked;
    }

    /**
     * The state is committed in a posted Runnable, 10 ms later, or 400 ms later when frozen. The
     * freeze callback fires first with the target value.
     */
    private void setCheckedDelayed(final boolean value) {
        if (frozen) {
            freezeListener.onFreezeChanged(value);
        }
        postDelayed(new Runnable() {
            public void run() {
                setSwitchChecked(value);
            }
        }, frozen ? 400 : 10);
    }

    public void setSwitchChecked(boolean value) {
        // Clears switchRunning even when the value is unchanged, so an animation that lands on the
        // current state still re-enables touch.
        switchRunning = false;
        AppLog.debug("", "setSwitchChecked!!!!!!!!!");
        if (checked != value) {
            checked = value;
            thumbX = checked ? maxX : minX;
            currentBitmap = checked ? onBitmap : offBitmap;
            invalidate();
            // The notifying flag stops a listener that sets the state again from triggering a
            // nested callback.
            if (!notifying) {
                notifying = true;
                if (checkListener != null) {
                    checkListener.onCheckChanged(checked, this);
                }
                notifying = false;
            }
        }
    }

    /**
     * Same state update as setSwitchChecked, but checkListener is never called.
     */
    public void setCheckedSilently(boolean value) {
        switchRunning = false;
        if (checked != value) {
            checked = value;
            thumbX = checked ? maxX : minX;
            currentBitmap = checked ? onBitmap : offBitmap;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        // Touches are rejected while an animation or commit is pending.
        if(switchRunning)
        {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // This stops a scrolling parent from taking over the gesture once the drag
                    // moves sideways.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                downX = x;
                downY = y;
                thumb = thumbPressed;
                // The drag starts from the settled end position rather than from the thumb's
                // current pixel position.
                startX = checked ? maxX : minX;

                break;
            case MotionEvent.ACTION_MOVE:
                float eventTime = event.getEventTime() - event.getDownTime();
                // The thumb follows the finger's horizontal offset from the down point and is
                // clamped to the range [minX, maxX].
                thumbX = startX + event.getX() - downX;

                if (thumbX >= maxX) {
                    thumbX = maxX;
                }
                if (thumbX <= minX) {
                    thumbX = minX;
                }

                // With width 110 and thumbWidth 50, the threshold is 30. A thumb released at x =
                // 31 animates on, and one at x = 30 animates off.
                pastHalf = thumbX > (width / 2 - thumbWidth / 2);
                break;

            case MotionEvent.ACTION_UP:
                thumb = thumbNormal;
                float time = event.getEventTime() - event.getDownTime();
                // dx and dy are measured from the down point. A release within touchSlop on both
                // axes and under pressTimeout is treated as a tap.
                if (dy < touchSlop && dx < touchSlop && time < pressTimeout) {
                    if (clickAction == null) {
                        clickAction = new PerformClick();
                    }
                    switchRunning = true;
                    // post returns false when the view has no attached looper. In that case the
                    // toggle runs right away.
                    if (!post(clickAction)) {
                        toggleSwitch();
                    }

                } else {
                    switchRunning = true;
                    // pastHalf keeps its value from the last ACTION_MOVE. A long press with no
                    // move reuses the previous gesture's value.
                    animateTo(pastHalf);
                }
                break;
            default:
                break;
        }
        invalidate();
        // A disabled switch still runs the logic above, but returns false so later events in the
        // gesture are not delivered to it.
        return isEnabled();
    }

    private class PerformClick implements Runnable {
        public void run() {
            toggleSwitch();
        }
    }

    public boolean toggleSwitch() {
        boolean newCheck = !checked;
        animateTo(newCheck);
        return true;
    }

    protected void onDraw(Canvas canvas) {
        // Everything drawn inside this layer is composited at the current alpha, which dims the
        // whole control when it is disabled.
        canvas.saveLayerAlpha(bounds, alpha, 0x1F);
        canvas.drawBitmap(currentBitmap, 0, 0, paint);
        canvas.drawBitmap(thumb, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the size is always the scaled track bitmap's size.
        setMeasuredDimension((int) width, (int) height);
    }

    public void animateTo(final boolean checkState) {

        animating = true;
        // The sign of the velocity picks the direction: positive moves toward maxX (on), negative
        // toward minX (off).
        velocity = checkState ? speed : -speed;
        animPosition = thumbX;
        // The first step runs synchronously, and later steps are queued through
        // postDelayedRunnable.
        new SwitchAnimation().run();

    }

    private void stopAnimation() {
        animating = false;
    }

    private void animateStep() {
        // Moves by one frame's worth of speed. At 700 px/s, each 16 ms step moves 11.2 px.
        animPosition += velocity * FRAME_DELAY / 1000;
        // Reaching either end stops the loop, snaps the thumb to that end and schedules the commit
        // for that state.
        if (animPosition <= minX) {
            stopAnimation();
            animPosition = minX;
            setCheckedDelayed(false);
        } else if (animPosition >= maxX) {
            stopAnimation();
            animPosition = maxX;
            setCheckedDelayed(true);
        }

        thumbX = animPosition;
        invalidate();
    }

    private boolean frozen;
    private static final int MESSAGE_RUN = 1000;

    private Bitmap offBitmap;
    private Bitmap currentBitmap;
    private Bitmap onBitmap;

    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private Bitmap thumb;

    private boolean checked;
    private boolean animating;
    private boolean notifying;

    private Paint paint;

    private float velocity;
    private float thumbWidth;
    /**
     * Thumb travel speed in dp per second, converted to px in initView.
     */
    private final float speedDp = 350;
    private float speed;

    private float width;
    private float height;
    private float minX;
    private float maxX;
    private float thumbX;
    private final int defaultWidth = 110;
    private final int defaultHeight = 50;

    private SwitchFreeze freezeListener;
    private float animPosition;
    private float downX, downY, startX;

    private final int maxAlpha = 255;
    private int alpha = maxAlpha;
    private int pressTimeout;
    private int touchSlop;
    private RectF bounds;
    private PerformClick clickAction;
    private boolean pastHalf;// Is the thumb already past the center part of the button

    private SwitchCheckListen checkListener;


    private final class SwitchAnimation implements Runnable {
        /**
         * Re-posts itself every 16 ms until animateStep clears animating at an end.
         */
        public void run() {
            if (animating) {
                animateStep();
                postDelayedRunnable(this);
            }
        }
    }

    public void postDelayedRunnable(Runnable r) {
        Message msg = new Message();
        msg.what = MESSAGE_RUN;
        msg.obj = r;

        // The 16 ms delay matches FRAME_DELAY, which animateStep uses as the step length.
        handler.sendMessageDelayed(msg, 16);

    }

    /**
     * Set on release and cleared by setSwitchChecked or setCheckedSilently. It gates onTouchEvent.
     */
    private boolean switchRunning;

}

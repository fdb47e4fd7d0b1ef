/*
 * ListView that ignores the rest of a gesture once markLongPress has been called during it. Move
 * and up or cancel events are swallowed, so the list does not take them as a scroll or click. On
 * release LongPressTimer restarts, and for the next 150 ms no touch event at all reaches the list.
 * The timer is made in onFinishInflate, so the view is meant to be inflated from a layout.
 */
package me.belrora.yoc.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class LongClickListView
        extends ListView
{
    private LongPressTimer pressTimer;
    /**
     * Set by markLongPress and cleared on each ACTION_DOWN.
     */
    private boolean longPressed;

    public LongClickListView(Context context)
    {
        super(context);
    }

    public LongClickListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LongClickListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void markLongPress()
    {
        this.longPressed = true;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.pressTimer = new LongPressTimer();
        // Returns false, so the item long click is reported as not handled.
        setOnItemLongClickListener(new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Starts true so swallowed events are reported as consumed.
        boolean handled = true;
        // touches are swallowed until the delay after a long press has passed
        if (this.pressTimer.hasDelayElapsed())
        {
            switch (event.getAction())
            {
                // ACTION_DOWN starts a fresh gesture with no long press recorded.
                case 0:
                    this.longPressed = false;
                    break;
                // ACTION_UP and ACTION_CANCEL end the gesture; after a long press they start the
                // quiet period.
                case 1:
                case 3:
                    if (this.longPressed)
                    {
                        // Released at t=1000 ms, all events are swallowed up to t=1150; dispatch
                        // resumes from t=1151.
                        this.pressTimer.restart();
                        return handled;
                    }
                    break;
                // ACTION_MOVE after a long press is swallowed so the list does not scroll.
                case 2:
                    if (this.longPressed) {
                        return handled;
                    }
                    break;
                default:
                    break;
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    public class LongPressTimer
    {
        /**
         * hasDelayElapsed compares with the literal 150, which must stay equal to this value.
         */
        public static final long LONG_PRESS_DELAY_MS = 150L;
        private long lastTouchTime = 0L;

        public void restart()
        {
            this.lastTouchTime = System.currentTimeMillis();
        }

        public boolean hasDelayElapsed()
        {
            // lastTouchTime starts at 0, so the first gesture always passes.
            return System.currentTimeMillis() - this.lastTouchTime > 150L;
        }
    }
}

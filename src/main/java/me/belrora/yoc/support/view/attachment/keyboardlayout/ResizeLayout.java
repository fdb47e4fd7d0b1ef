package me.belrora.yoc.support.view.attachment.keyboardlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard comes or goes, judged by the window resizing it: a
 * shrink by more than a quarter of its height means the keyboard opened, growing back means it
 * closed.
 */
public class ResizeLayout extends RelativeLayout {

    public interface OnResizeListener {
        void onKeyboardShown(int w);

        void onKeyboardHidden(int w);
    }

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener == null || oldh == 0) {
            return;
        }
        if (oldh - h > oldh / 4) {
            onResizeListener.onKeyboardShown(w);
        } else if (h - oldh > h / 4) {
            onResizeListener.onKeyboardHidden(w);
        }
    }
}

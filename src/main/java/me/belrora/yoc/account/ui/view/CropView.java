/*
 * A LinearLayout holding a clipping image view and done and cancel buttons. The views are bound
 * once inflation finishes and are exposed through getters, and getCroppedImage asks the clip view
 * for its clipped bitmap.
 */
package me.belrora.yoc.account.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.crop.ClipImageView;

public class CropView extends LinearLayout {

    @Bind(R.id.cropClipImageView)
    ClipImageView _clipImageView;

    @Bind(R.id.CropDoneButton)
    Button _doneButton;

    @Bind(R.id.cropCancelButton)
    Button _cancelButton;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here and not in the constructors because the child views exist only
        // after inflation, so every getter returns null before this runs.
        ButterKnife.bind(this);
    }

    public Button getCancelButton() {
        return _cancelButton;
    }

    public Button getDoneButton() {
        return _doneButton;
    }

    public ClipImageView getClipImageView() {
        return _clipImageView;
    }

    /**
     * Returns null when getClippedBitmap throws any exception, so callers must check the result
     * for null.
     */
    public Bitmap getCroppedImage() {
        Bitmap result;
        try {
            result = _clipImageView.getClippedBitmap();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}

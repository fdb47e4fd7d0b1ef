/*
 * A layout row for one attachment. It exposes its name, size, icon and download mask views, and it
 * draws download progress by shrinking the mask over the icon. The child views are attached in
 * onFinishInflate, so the getters and setProgress only work on an instance inflated from XML.
 * Until then every field is null.
 */
package me.belrora.yoc.message.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.belrora.yoc.R;

public class AttachmentItemView extends RelativeLayout {
    @Bind(R.id.attachment_name)
    TextView _nameView;

    @Bind(R.id.attachment_size)
    TextView _sizeView;

    @Bind(R.id.attachment_icon)
    SimpleDraweeView _iconView;

    @Bind(R.id.attachment_download_mask)
    View _maskView;

    public AttachmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AttachmentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes after super.onFinishInflate so that the inflated children already exist
        // when they are looked up.
        ButterKnife.bind(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttachmentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getNameView() {
        return _nameView;
    }

    public TextView getSizeView() {
        return _sizeView;
    }

    public SimpleDraweeView getIconView() {
        return _iconView;
    }

    public View getMaskView() {
        return _maskView;
    }

    /**
     * progress is a percentage, where 0 is a full mask and 100 is an empty one; -1 also gives a
     * full mask. With a 48px icon and progress 25, the height is 48 - 48*25/100 = 36. Multiplying
     * before dividing keeps small percentages from being truncated to zero.
     */
    public void setProgress(int progress) {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.attachment_icon_size);
        RelativeLayout.LayoutParams params = (LayoutParams) _maskView.getLayoutParams();
        // If the mask has never been laid out, new icon-sized params are created so the height can
        // still be set.
        if (params == null) {
            params = new LayoutParams(iconSize, iconSize);
        }
        params.height = progress == -1 ? iconSize : iconSize - iconSize * progress / 100;
        _maskView.setLayoutParams(params);
        // invalidate redraws the row so the new mask height shows at once.
        invalidate();
    }
}

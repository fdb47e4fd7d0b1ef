/*
 * One grid cell: a drawee showing the image, with a cover image that is visible while the item is
 * selected. Fields are bound in `onFinishInflate`, so the setters work only on cells inflated from
 * a layout containing both ids. The adapter calls `setUri` and `setViewSelected` when binding and
 * toggling.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.ImageUtils;

public class ImagePickItemView extends RelativeLayout {

    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView _simpleDraweeView;
    @Bind(R.id.imageCoverView)
    ImageView _imageCoverView;

    public ImagePickItemView(Context context) {
        super(context);
    }

    public ImagePickItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setBitmap(Bitmap bitmap) {
        _simpleDraweeView.setImageBitmap(bitmap);
    }

    public void setUri(Uri uri) {
        // The cast applies before the division, so a dimension of 201.6px becomes 201 and then
        // 100. The image is decoded at half the cell size in each direction.
        int imageSize = (int) getContext().getResources().getDimension(R.dimen.attachment_image_pick_image_size) / 2;
        ImageUtils.showResizedImage(_simpleDraweeView, uri, imageSize, imageSize);
    }

    public void setViewSelected(Boolean isSelected) {
        // `INVISIBLE` rather than `GONE` keeps the cover's layout space, so toggling does not
        // shift the cell.
        _imageCoverView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }
}

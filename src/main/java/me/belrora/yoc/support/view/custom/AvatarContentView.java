/*
 * Shows a circular avatar area: the constructor inflates a layout into this view, finds the inner
 * RelativeLayout and paints it with a circle drawable, and setAvatar later replaces that
 * background with a bitmap.
 */
package me.belrora.yoc.support.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import me.belrora.yoc.R;

public class AvatarContentView extends RelativeLayout {
    private final RelativeLayout contentView;
    public AvatarContentView(Context context) {
        this(context, null);
    }
    public AvatarContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns this view itself, so the lookup below
        // searches the freshly added children.
        View view = inflater.inflate(R.layout.custom_view_avatar_view_content, this, true);

        contentView = (RelativeLayout) view.findViewById(R.id.avatarContentView);

        Resources rs = getResources();
        Drawable d = rs.getDrawable(R.drawable.ic_stt_avatar_circle);
        contentView.setBackgroundDrawable(d);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Replaces the circle background entirely, so the bitmap is stretched over the whole inner
     * layout instead of being drawn inside the circle.
     */
    public void setAvatar(Bitmap bitmap){
        Drawable d = new BitmapDrawable(bitmap);
        contentView.setBackgroundDrawable(d);
    }
}

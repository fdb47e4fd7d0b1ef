/*
 * A single tab made of an icon, a label, a new-version warning image and an unread marker, all
 * inflated from one layout into this RelativeLayout. Every constructor chains to init, so the
 * bound views exist once construction returns. The icon and name setters pass straight to those
 * views, while the warning and unread views are handed out through getters for callers to show,
 * hide or fill.
 */
package me.belrora.yoc.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class TabItem extends RelativeLayout {
    @Bind(R.id.tab_item_icon)
    ImageView _itemIconView;
    @Bind(R.id.tab_item_name)
    TextView _itemTextView;
    @Bind(R.id.newVersionWarnImageView)
    ImageView _warnImageView;
    @Bind(R.id.unread)
    TextView _unreadView;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this as the root attaches the layout's children here. bind must come
        // after it, because the ids can only be found once the children exist.
        inflate(context, R.layout.custom_view_tab_bar_item, this);
        ButterKnife.bind(this);
    }

    public void setIcon(int resId) {
        _itemIconView.setImageResource(resId);
    }

    public void setIcon(Bitmap bitmap) {
        _itemIconView.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        _itemIconView.setImageDrawable(drawable);
    }

    public void setName(int resId) {
        _itemTextView.setText(resId);
    }

    public void setName(String name) {
        _itemTextView.setText(name);
    }

    public ImageView getWarnImageView() {
        return _warnImageView;
    }

    public TextView getUnreadView() {
        return _unreadView;
    }
}

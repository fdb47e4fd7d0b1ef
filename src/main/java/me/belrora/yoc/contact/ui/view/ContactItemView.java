/*
 * Contact row that ContactListAdapter2 fills with an avatar, a name and a subtitle; it also holds
 * a selection mark. ButterKnife.bind fills the fields once inflation ends. setMarkView then
 * switches the mark and the row background together.
 */
package me.belrora.yoc.contact.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class ContactItemView extends RelativeLayout {

    public ContactItemView(Context context) {
        super(context);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The fields stay null until here, so the getters and setMarkView need inflation to have
        // finished.
        ButterKnife.bind(this);
    }

    @Bind(R.id.contactAvatar)
    ContactAvatarView _avatarView;

    @Bind(R.id.contactAvatarSelectedGreen)
    ImageView _markView;

    @Bind(R.id.name)
    TextView _nameView;

    @Bind(R.id.subtitle)
    TextView _subtitleView;

    @Bind(R.id.itemView)
    RelativeLayout _itemView;

    public ContactAvatarView getAvatarView() {
        return _avatarView;
    }

    public ImageView getMarkView() {
        return _markView;
    }

    /**
     * true shows the mark on a gray background; false hides the mark, frees its space through GONE
     * and restores the white background.
     */
    public void setMarkView(boolean mark) {
        _markView.setVisibility(mark?VISIBLE:GONE);
        _itemView.setBackgroundResource(mark?R.color.gray_bg:R.color.white);
    }
	
    public TextView getNameView() {
        return _nameView;
    }

    public TextView getSubtitleView() {
        return _subtitleView;
    }
}

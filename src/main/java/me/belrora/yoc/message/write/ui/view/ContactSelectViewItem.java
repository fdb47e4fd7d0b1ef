/*
 * List row for choosing a contact, showing an avatar, a name, an email and a selection mark over a
 * row background. The views are bound only in onFinishInflate, so they exist only for instances
 * inflated from a layout. The accessors return null before that binding.
 */
package me.belrora.yoc.message.write.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class ContactSelectViewItem extends LinearLayout {

    @Bind(R.id.messageWriteSearchAvatar)
    ContactAvatarView _avatarView;

    @Bind(R.id.messageWriteSearchName)
    TextView _name;

    @Bind(R.id.messageWriteSearchEmail)
    TextView _email;

    @Bind(R.id.messageWriteSearchItem)
    LinearLayout _itemView;

    @Bind(R.id.messageWriteSearchAvatarSelectedGreen)
    ImageView _selectedView;


    public ContactSelectViewItem(Context context) {
        super(context);
    }

    public ContactSelectViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds after super.onFinishInflate, once the inflated children exist.
        ButterKnife.bind(this);
    }

    public ContactAvatarView getAvatarView() {
        return _avatarView;
    }

    public TextView getName() {
        return _name;
    }

    public TextView getEmail() {
        return _email;
    }

    /**
     * Selected rows get the gray background and a visible mark; unselected rows get white, with
     * the mark removed from layout as GONE.
     */
    public void setItemSelected(boolean isSelected) {
        _itemView.setBackgroundResource(isSelected ? R.color.gray_bg : R.color.white);
        _selectedView.setVisibility(isSelected ? VISIBLE : GONE);
    }

    /**
     * Always shows the mark; the green drawable is chosen only when first equals last, and the
     * white one otherwise.
     */
    void setSelectedIcon(String email, int first, int last) {
        _selectedView.setVisibility(VISIBLE);
        _selectedView.setBackgroundResource(last == first ? R.drawable.ic_msg_write_icon_selected_green
                : R.drawable.ic_msg_write_icon_selected_white);
    }
}

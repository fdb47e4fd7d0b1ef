/*
 * Row layout for picking a contact to invite: an avatar, a name, a subtitle and a checkbox image.
 * Once inflation ends, ButterKnife.bind fills the fields, and only then is the checkbox given its
 * selected background.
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

public class ContactInvitationItemView extends RelativeLayout {
    @Bind(R.id.contactAvatar)
    ContactAvatarView _avatarView;

    @Bind(R.id.name)
    TextView _nameView;

    @Bind(R.id.subtitle)
    TextView _subtitleView;

    @Bind(R.id.checkbox)
    ImageView _checkboxImageView;

    public ContactInvitationItemView(Context context) {
        super(context);
    }

    public ContactInvitationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactInvitationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The fields stay null until this call, so the getters return null before inflation
        // finishes.
        ButterKnife.bind(this);
        _checkboxImageView.setBackgroundResource(R.drawable.contact_btn_selecotr_selected);
        // Stores the same drawable id as the view's tag, so the state image in use can be read
        // back through getTag.
        _checkboxImageView.setTag(R.drawable.contact_btn_selecotr_selected);
    }

    public ContactAvatarView getAvatarView() {
        return _avatarView;
    }

    public TextView getNameView() {
        return _nameView;
    }

    public TextView getSubtitleView() {
        return _subtitleView;
    }

    public ImageView getCheckboxImageView() {
        return _checkboxImageView;
    }
}

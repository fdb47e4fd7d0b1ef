/*
 * A LinearLayout holding an avatar image and a name field. Both are bound after inflation and
 * exposed through getters, and setAvatar hands a URI to the Fresco drawee view, which loads the
 * picture.
 */
package me.belrora.yoc.account.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.belrora.yoc.R;

public class RegisterView extends LinearLayout {

    @Bind(R.id.registerAvatarVoidImageView)
    SimpleDraweeView _avatarImageView;

    @Bind(R.id.registerNameEditText)
    EditText _nameEditText;

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields stay null until this runs, so the getters and setAvatar only work once
        // inflation has finished.
        ButterKnife.bind(this);
    }

    /**
     * Returns the Fresco view typed as an ImageView.
     */
    public ImageView getAvatarImageView() {
        return _avatarImageView;
    }

    public EditText getNameEditText() {
        return _nameEditText;
    }

    public void setAvatar(Uri uri) {
        _avatarImageView.setImageURI(uri);
    }
}

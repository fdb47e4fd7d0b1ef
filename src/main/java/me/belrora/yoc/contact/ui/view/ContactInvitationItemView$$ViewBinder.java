/*
 * Fills the four child-view fields of an invitation row by resource id, and clears them again.
 * bind fetches each view with findRequiredView, then castView converts it to the field's type. The
 * quoted field names appear in the errors that are raised when an id is missing or a view has
 * another type. unbind sets every field back to null, so the row drops its view references.
 */
package me.belrora.yoc.contact.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactInvitationItemView$$ViewBinder<T extends ContactInvitationItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.contactAvatar, "field '_avatarView'");
        target._avatarView = finder.castView(view, R.id.contactAvatar, "field '_avatarView'");
        view = finder.findRequiredView(source, R.id.name, "field '_nameView'");
        target._nameView = finder.castView(view, R.id.name, "field '_nameView'");
        view = finder.findRequiredView(source, R.id.subtitle, "field '_subtitleView'");
        target._subtitleView = finder.castView(view, R.id.subtitle, "field '_subtitleView'");
        view = finder.findRequiredView(source, R.id.checkbox, "field '_checkboxImageView'");
        target._checkboxImageView = finder.castView(view, R.id.checkbox, "field '_checkboxImageView'");
    }

    @Override
    public void unbind(T target) {
        target._avatarView = null;
        target._nameView = null;
        target._subtitleView = null;
        target._checkboxImageView = null;
    }
}

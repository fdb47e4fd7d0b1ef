/*
 * Fills five child-view fields of a contact row by resource id: avatar, name, subtitle, selection
 * mark and the row container. Each view is fetched with findRequiredView and cast with castView;
 * both fail with the quoted field name when the id is absent or the type does not match. unbind
 * sets all five fields back to null.
 */
package me.belrora.yoc.contact.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactItemView$$ViewBinder<T extends ContactItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.contactAvatar, "field '_avatarView'");
        target._avatarView = finder.castView(view, R.id.contactAvatar, "field '_avatarView'");
        view = finder.findRequiredView(source, R.id.name, "field '_nameView'");
        target._nameView = finder.castView(view, R.id.name, "field '_nameView'");
        view = finder.findRequiredView(source, R.id.subtitle, "field '_subtitleView'");
        target._subtitleView = finder.castView(view, R.id.subtitle, "field '_subtitleView'");
        view = finder.findRequiredView(source, R.id.contactAvatarSelectedGreen, "field '_markView'");
        target._markView = finder.castView(view, R.id.contactAvatarSelectedGreen, "field '_markView'");
        // The container whose background setMarkView switches.
        view = finder.findRequiredView(source, R.id.itemView, "field '_itemView'");
        target._itemView = finder.castView(view, R.id.itemView, "field '_itemView'");
    }

    @Override
    public void unbind(T target) {
        target._avatarView = null;
        target._nameView = null;
        target._subtitleView = null;
        target._markView = null;
        target._itemView = null;
    }
}

/*
 * Binds the five views of ContactSelectViewItem by resource id into its package-visible fields,
 * and clears them again in unbind.
 */
package me.belrora.yoc.message.write.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactSelectViewItem$$ViewBinder<T extends ContactSelectViewItem> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails when the id is absent from the source, and the quoted text names
        // the field in that failure. castView then checks the found view against the field's type.
        target._avatarView = finder.castView((View) finder.findRequiredView(source, R.id.messageWriteSearchAvatar, "field '_avatarView'"), R.id.messageWriteSearchAvatar, "field '_avatarView'");
        target._selectedView = finder.castView((View) finder.findRequiredView(source, R.id.messageWriteSearchAvatarSelectedGreen, "field '_selectedView'"), R.id.messageWriteSearchAvatarSelectedGreen, "field '_selectedView'");
        target._name = finder.castView((View) finder.findRequiredView(source, R.id.messageWriteSearchName, "field '_name'"), R.id.messageWriteSearchName, "field '_name'");
        target._email = finder.castView((View) finder.findRequiredView(source, R.id.messageWriteSearchEmail, "field '_email'"), R.id.messageWriteSearchEmail, "field '_email'");
        target._itemView = finder.castView((View) finder.findRequiredView(source, R.id.messageWriteSearchItem, "field '_itemView'"), R.id.messageWriteSearchItem, "field '_itemView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the view references, so the item must be bound again before its
        // accessors or setters are used.
        target._avatarView = null;
        target._selectedView = null;
        target._name = null;
        target._email = null;
        target._itemView = null;
    }
}
